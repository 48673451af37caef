/*
 * An immutable value that holds an artist's position, id and name. It can travel through an
 * Android Parcel and be compared by value. The nested Builder collects the same three fields,
 * either from scratch or copied from an existing Artist, and build() passes them to the private
 * constructor. equals and hashCode both use all three fields, so two Artists built with the same
 * values are interchangeable as map keys.
 */
package com.valvotia.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class Artist implements Parcelable {

    /**
     * createFromParcel relies on the private Parcel constructor, which must read fields in the
     * same order writeToParcel writes them: int order, then id, then name.
     */
    public static final Creator<Artist> CREATOR = new Creator() {

        @Override // android.os.Parcelable.Creator
        public Artist createFromParcel(Parcel parcel) {
            return new Artist(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public final String artistId;

    public final String artistName;

    public final int order;

    public Artist(int order, String artistId, String artistName) {
        this.order = order;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    /**
     * Changing this read order without changing writeToParcel to match would silently swap or
     * corrupt fields after unparcelling.
     */
    private Artist(Parcel parcel) {
        this.order = parcel.readInt();
        this.artistId = parcel.readString();
        this.artistName = parcel.readString();
    }

    private Artist(Artist.Builder builder) {
        this(builder.getOrder(), builder.getArtistId(), builder.getArtistName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Null ids or names count as equal only to null, so an Artist with a null name never
        // equals one with an empty name.
        if (o == this) {
            return true;
        }
        if (!(o instanceof Artist)) {
            return false;
        }
        Artist artist = (Artist) o;
        if (this.order != artist.order) {
            return false;
        }
        String artistId = this.artistId;
        String otherArtistId = artist.artistId;
        if (artistId == null) {
            if (otherArtistId != null) {
                return false;
            }
        } else if (!artistId.equals(otherArtistId)) {
            return false;
        }
        String artistName = this.artistName;
        String otherArtistName = artist.artistName;
        if (artistName == null) {
            if (otherArtistName != null) {
                return false;
            }
        } else if (!artistName.equals(otherArtistName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds order, id and name with multiplier 59, and uses 43 for a null string; for example
        // order 0 with both strings null gives 59*59 = 3481, then (43+3481)*59+43 = 207959.
        int result = (this.order + 59) * 59;
        String artistId = this.artistId;
        int hashCode = artistId == null ? 43 : artistId.hashCode();
        String artistName = this.artistName;
        return ((hashCode + result) * 59) + (artistName != null ? artistName.hashCode() : 43);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.order);
        parcel.writeString(this.artistId);
        parcel.writeString(this.artistName);
    }

    public static final class Builder {

        private String artistId;

        private String artistName;

        private int order;

        public Builder() {
        }

        /**
         * Copies the three fields so one value can be changed without touching the original
         * Artist; a null argument throws NullPointerException.
         */
        public Builder(Artist artist) {
            this.order = artist.order;
            this.artistId = artist.artistId;
            this.artistName = artist.artistName;
        }

        /**
         * Each call creates a new Artist from the current fields, so one builder can produce
         * several instances.
         */
        public Artist build() {
            return new Artist(this);
        }

        public String getArtistId() {
            return this.artistId;
        }

        public String getArtistName() {
            return this.artistName;
        }

        public int getOrder() {
            return this.order;
        }

        public Artist.Builder setArtistId(String artistId) {
            this.artistId = artistId;
            return this;
        }

        public Artist.Builder setArtistName(String artistName) {
            this.artistName = artistName;
            return this;
        }

        public Artist.Builder setOrder(int order) {
            this.order = order;
            return this;
        }
    }
}
