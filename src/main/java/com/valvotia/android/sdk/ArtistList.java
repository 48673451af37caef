/*
 * A page of Artist results from a search. It adds optional descriptive fields (name, dates,
 * country code) to the matched and returned counts that BaseList tracks. The shorter constructors
 * pass null for every descriptive field, and the two static factories give fixed sentinel lists.
 */
package com.valvotia.android.sdk;

import java.util.Collections;
import java.util.List;

public final class ArtistList extends BaseList<Artist> {

    public final String countryCode;

    public final String date;

    public final String endDate;

    public final String name;

    public final String startDate;

    /**
     * No list is passed here, so BaseList creates its own modifiable list sized from
     * returnedCount.
     */
    public ArtistList(int matchedCount, int returnedCount) {
        this(matchedCount, returnedCount, null, null, null, null, null);
    }

    public ArtistList(int matchedCount, int returnedCount, String name, String date, String startDate, String endDate, String countryCode) {
        super(matchedCount, returnedCount);
        this.name = name;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        this.countryCode = countryCode;
    }

    public ArtistList(List<Artist> list, int matchedCount, int returnedCount) {
        this(list, matchedCount, returnedCount, null, null, null, null, null);
    }

    public ArtistList(List<Artist> list, int matchedCount, int returnedCount, String name, String date, String startDate, String endDate, String countryCode) {
        super(list, matchedCount, returnedCount);
        this.name = name;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        this.countryCode = countryCode;
    }

    /**
     * Counts of -1 mark "the response had no artist value", which sets it apart from empty(),
     * whose counts are 0; both wrap an immutable empty list, so calling add on either throws.
     */
    static ArtistList notFound() {
        return new ArtistList(Collections.emptyList(), -1, -1);
    }

    public static ArtistList empty() {
        return new ArtistList(Collections.emptyList(), 0, 0);
    }
}
