package com.valvotia.android.sdk;

import java.util.Collections;
import java.util.List;

/**
 * The songs of one search, with the counts and list information the server sent.
 */
public final class SongList extends BaseList<Song> {
    public final String name;
    public final String date;
    public final String startDate;
    public final String endDate;
    public final String countryCode;

    public SongList(List<Song> list, int matchedCount, int returnedCount, String name, String date,
                    String startDate, String endDate, String countryCode) {
        super(list, matchedCount, returnedCount);
        this.name = name;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        this.countryCode = countryCode;
    }

    public static SongList empty() {
        return new SongList(Collections.<Song>emptyList(), 0, 0, null, null, null, null, null);
    }
}
