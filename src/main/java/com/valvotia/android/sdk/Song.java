package com.valvotia.android.sdk;

/**
 * One song of a search result: what the server says of it, and its lyrics in the original script
 * and, when asked for, in translation and romanization.
 */
public final class Song {
    public final int order;
    public final String lyricsId;
    public final String title;
    public final String artistId;
    public final String artist;
    public final String album;
    public final String writer;
    public final String composer;
    public final String releaseDate;
    public final String jancode;
    public final String isrc;
    public final String isOfficial;
    public final String postUserId;
    public final String postUserName;
    public final String uploadDate;
    public final String copyright;
    public final String kashiMesse;
    public final String availableLyricsType;
    public final String preferredLyricsType;
    public final String lyricsType;
    public final long duration;
    public final int viewCount;
    public final String isPresing;
    public final String thumbnailUrl;
    public final String imageUrl;
    public final String affiliateUrl;
    public final String lfId;
    public final String lfWriter;
    public final String lfPublisher;
    public final String lfTerritory;
    public final String lfLicenseString;
    public final String lfShowRights;
    public final String presingData;
    public final KaraokeText original;
    public final KaraokeText translation;
    public final KaraokeText romanization;

    private Song(Builder builder) {
        order = builder.order;
        lyricsId = builder.lyricsId;
        title = builder.title;
        artistId = builder.artistId;
        artist = builder.artist;
        album = builder.album;
        writer = builder.writer;
        composer = builder.composer;
        releaseDate = builder.releaseDate;
        jancode = builder.jancode;
        isrc = builder.isrc;
        isOfficial = builder.isOfficial;
        postUserId = builder.postUserId;
        postUserName = builder.postUserName;
        uploadDate = builder.uploadDate;
        copyright = builder.copyright;
        kashiMesse = builder.kashiMesse;
        availableLyricsType = builder.availableLyricsType;
        preferredLyricsType = builder.preferredLyricsType;
        lyricsType = builder.lyricsType;
        duration = builder.duration;
        viewCount = builder.viewCount;
        isPresing = builder.isPresing;
        thumbnailUrl = builder.thumbnailUrl;
        imageUrl = builder.imageUrl;
        affiliateUrl = builder.affiliateUrl;
        lfId = builder.lfId;
        lfWriter = builder.lfWriter;
        lfPublisher = builder.lfPublisher;
        lfTerritory = builder.lfTerritory;
        lfLicenseString = builder.lfLicenseString;
        lfShowRights = builder.lfShowRights;
        presingData = builder.presingData;
        original = builder.original;
        translation = builder.translation;
        romanization = builder.romanization;
    }

    public static final class Builder {
        private int order = -1;
        private String lyricsId;
        private String title;
        private String artistId;
        private String artist;
        private String album;
        private String writer;
        private String composer;
        private String releaseDate;
        private String jancode;
        private String isrc;
        private String isOfficial;
        private String postUserId;
        private String postUserName;
        private String uploadDate;
        private String copyright;
        private String kashiMesse;
        private String availableLyricsType;
        private String preferredLyricsType;
        private String lyricsType;
        private long duration;
        private int viewCount;
        private String isPresing;
        private String thumbnailUrl;
        private String imageUrl;
        private String affiliateUrl;
        private String lfId;
        private String lfWriter;
        private String lfPublisher;
        private String lfTerritory;
        private String lfLicenseString;
        private String lfShowRights;
        private String presingData;
        private KaraokeText original;
        private KaraokeText translation;
        private KaraokeText romanization;

        public Builder() {
        }

        /** A copy of every value of the song. */
        public Builder(Song song) {
            order = song.order;
            lyricsId = song.lyricsId;
            title = song.title;
            artistId = song.artistId;
            artist = song.artist;
            album = song.album;
            writer = song.writer;
            composer = song.composer;
            releaseDate = song.releaseDate;
            jancode = song.jancode;
            isrc = song.isrc;
            isOfficial = song.isOfficial;
            postUserId = song.postUserId;
            postUserName = song.postUserName;
            uploadDate = song.uploadDate;
            copyright = song.copyright;
            kashiMesse = song.kashiMesse;
            availableLyricsType = song.availableLyricsType;
            preferredLyricsType = song.preferredLyricsType;
            lyricsType = song.lyricsType;
            duration = song.duration;
            viewCount = song.viewCount;
            isPresing = song.isPresing;
            thumbnailUrl = song.thumbnailUrl;
            imageUrl = song.imageUrl;
            affiliateUrl = song.affiliateUrl;
            lfId = song.lfId;
            lfWriter = song.lfWriter;
            lfPublisher = song.lfPublisher;
            lfTerritory = song.lfTerritory;
            lfLicenseString = song.lfLicenseString;
            lfShowRights = song.lfShowRights;
            presingData = song.presingData;
            original = song.original;
            translation = song.translation;
            romanization = song.romanization;
        }

        public Builder setOrder(int order) {
            this.order = order;
            return this;
        }

        public Builder setLyricsId(String lyricsId) {
            this.lyricsId = lyricsId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setArtistId(String artistId) {
            this.artistId = artistId;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setWriter(String writer) {
            this.writer = writer;
            return this;
        }

        public Builder setComposer(String composer) {
            this.composer = composer;
            return this;
        }

        public Builder setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
            return this;
        }

        public Builder setJancode(String jancode) {
            this.jancode = jancode;
            return this;
        }

        public Builder setIsrc(String isrc) {
            this.isrc = isrc;
            return this;
        }

        public Builder setIsOfficial(String isOfficial) {
            this.isOfficial = isOfficial;
            return this;
        }

        public Builder setPostUserId(String postUserId) {
            this.postUserId = postUserId;
            return this;
        }

        public Builder setPostUserName(String postUserName) {
            this.postUserName = postUserName;
            return this;
        }

        public Builder setUploadDate(String uploadDate) {
            this.uploadDate = uploadDate;
            return this;
        }

        public Builder setCopyright(String copyright) {
            this.copyright = copyright;
            return this;
        }

        public Builder setKashiMesse(String kashiMesse) {
            this.kashiMesse = kashiMesse;
            return this;
        }

        public Builder setAvailableLyricsType(String availableLyricsType) {
            this.availableLyricsType = availableLyricsType;
            return this;
        }

        public Builder setPreferredLyricsType(String preferredLyricsType) {
            this.preferredLyricsType = preferredLyricsType;
            return this;
        }

        public Builder setLyricsType(String lyricsType) {
            this.lyricsType = lyricsType;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setViewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        public Builder setIsPresing(String isPresing) {
            this.isPresing = isPresing;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setAffiliateUrl(String affiliateUrl) {
            this.affiliateUrl = affiliateUrl;
            return this;
        }

        public Builder setLfId(String lfId) {
            this.lfId = lfId;
            return this;
        }

        public Builder setLfWriter(String lfWriter) {
            this.lfWriter = lfWriter;
            return this;
        }

        public Builder setLfPublisher(String lfPublisher) {
            this.lfPublisher = lfPublisher;
            return this;
        }

        public Builder setLfTerritory(String lfTerritory) {
            this.lfTerritory = lfTerritory;
            return this;
        }

        public Builder setLfLicenseString(String lfLicenseString) {
            this.lfLicenseString = lfLicenseString;
            return this;
        }

        public Builder setLfShowRights(String lfShowRights) {
            this.lfShowRights = lfShowRights;
            return this;
        }

        public Builder setPresingData(String presingData) {
            this.presingData = presingData;
            return this;
        }

        public Builder setLyrics(KaraokeText original) {
            this.original = original;
            return this;
        }

        public Builder setTranslatedLyrics(KaraokeText translation) {
            this.translation = translation;
            return this;
        }

        public Builder setRomanizedLyrics(KaraokeText romanization) {
            this.romanization = romanization;
            return this;
        }

        public KaraokeText getLyrics() {
            return original;
        }

        public Song build() {
            return new Song(this);
        }
    }
}
