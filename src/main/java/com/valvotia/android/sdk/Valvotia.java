package com.valvotia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.MediaController;

import java.util.UUID;

/**
 * <code>Valvotia</code> is the operation point of the SDK.
 */
public final class Valvotia {

    /**
     * Returns null instead of throwing when the package cannot be found, so the Builder
     * constructor can treat a missing lookup as having no manifest data.
     */
    private static ApplicationInfo helpGetApplicationInfo(PackageManager pm,
                                                          String packageName,
                                                          int flags) {
        try {
            return pm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Same null-on-missing contract as helpGetApplicationInfo. Callers must check for null before
     * reading versionCode or versionName.
     */
    private static PackageInfo helpGetPackageInfo(PackageManager pm,
                                                  String packageName, int flags) {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * The request classes read these package-private fields directly when they build API calls.
     * All of them are fixed once the constructor finishes.
     */
    final RequestSpec requestSpec;
    final ApiClient apiClient;
    final String userId;
    /**
     * clientAppId is the license string itself. It is null when neither a manifest key nor
     * setLicense supplied one.
     */
    final String clientAppId;
    /**
     * Every SongListParser created by the request classes receives this value.
     */
    final String deviceFingerprint;

    private final AnimationFacade animationController;

    /**
     * Each Valvotia instance has its own observable. SearchRequest clears it and then pushes
     * the first song's lyrics into it.
     */
    private final Observable<Lyrics> lyricsObservable;

    /**
     * <code>Valvotia.Builder</code> builds <code>Valvotia</code> object.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Builder {

        private String endpoint;
        private String license;
        private String proxy;
        private String test;
        private String userId;
        private String deviceFingerprint;

        /**
         * Create instance.
         *
         * @param context The context of application
         */
        @SuppressWarnings("ConstantConditions")
        public Builder(Context context) {
            // Preconditions.checkNotNull rejects a null context before getApplicationContext is
            // called. Only the application context is used for the lookups below.
            context = Preconditions.checkNotNull(context, "context is null").getApplicationContext();
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            // License and test mode come from the manifest meta-data; the legacy keys are used as a fallback.
            ApplicationInfo applicationInfo = helpGetApplicationInfo(pm, packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. In that case both lookups
            // are skipped, and the license and test flag keep their null defaults.
            if (applicationInfo != null && applicationInfo.metaData != null) {
                Bundle metaData = applicationInfo.metaData;
                // If both keys are present, the new key wins over the legacy one. Both values pass
                // through setLicense, so a malformed manifest license makes this constructor throw
                // IllegalArgumentException.
                if (metaData.containsKey("com.valvotia.android.sdk.license")) {
                    setLicense(applicationInfo.metaData.getString("com.valvotia.android.sdk.license"));
                } else if (metaData.containsKey("jp.welmerex.sdk.AppCode")) {
                    setLicense(applicationInfo.metaData.getString("jp.welmerex.sdk.AppCode"));
                }
                // The test flag uses the same precedence. Bundle.getBoolean yields false when the
                // value is not a boolean, which turns test mode off.
                if (metaData.containsKey("com.valvotia.android.sdk.test")) {
                    setTest(applicationInfo.metaData.getBoolean("com.valvotia.android.sdk.test"));
                } else if (metaData.containsKey("jp.welmerex.sdk.TestMode")) {
                    setTest(applicationInfo.metaData.getBoolean("jp.welmerex.sdk.TestMode"));
                }
            }

            // The user id persists across launches in this private preferences file. A missing,
            // null or empty "uuid" entry gets a fresh random UUID.
            SharedPreferences sharedPreferences = context.getSharedPreferences("jp.welmerex.sdk.prefs", Context.MODE_PRIVATE);
            String userId = null;
            if (sharedPreferences.contains("uuid")) {
                userId = sharedPreferences.getString("uuid", null);
            }
            if (userId == null || userId.length() == 0) {
                userId = UUID.randomUUID().toString();
                // apply() writes asynchronously. If the process dies before the write lands, the
                // next launch generates a different id.
                sharedPreferences.edit().putString("uuid", userId).apply();
            }
            setUserId(userId);

            // Flags 0 are enough because only the version fields are read. packageInfo is null if
            // the lookup fails, and then both version parts become null.
            PackageInfo packageInfo = helpGetPackageInfo(pm, packageName, 0);
            String androidId = null;
            // Any failure while reading ANDROID_ID is swallowed and leaves androidId null.
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
            CharSequence appLabel = pm.getApplicationLabel(applicationInfo);
            String versionCode = packageInfo != null? String.valueOf(packageInfo.versionCode) : null;
            String versionName = packageInfo != null? packageInfo.versionName : null;
            // The parts are concatenated with no separator, and null parts turn into the text
            // "null". For example, androidId null and versionName "1.0" contribute "null" and
            // "1.0" side by side.
            deviceFingerprint = Build.SERIAL + Build.FINGERPRINT + androidId + appLabel + packageName + versionCode + versionName;
        }

        /**
         * Stores the raw flag: "t" means test mode and null means normal mode. The constructor
         * passes this value unchanged to ApiServerAddress.
         */
        Builder setTestFlag(String test) {
            this.test = test;
            return this;
        }

        /**
         * Package-private setter. The constructor always calls it with the stored or newly
         * generated id.
         */
        Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Build <code>Valvotia</code> instance.
         *
         * @return <code>Valvotia</code> instance.
         * @see #setLicense(String)
         */
        public Valvotia build() {
            // Each call creates a separate instance with its own observable and
            // AnimationFacade. Observers registered on one instance are never notified by
            // another.
            return new Valvotia(this);
        }

        /**
         * See {@link Valvotia#search()}.
         */
        @SuppressWarnings("unused")
        public SearchRequest.Builder search() {
            // The shortcut methods below each build a new Valvotia. That instance can then be
            // reached only through the returned request builder.
            return build().search();
        }

        /**
         * See {@link Valvotia#load(Lyrics.Type)}.
         */
        @SuppressWarnings("UnusedDeclaration")
        public SearchRequest.Builder load(Lyrics.Type type) throws IllegalArgumentException {
            return build().load(type);
        }

        /**
         * See {@link Valvotia#artistSearch()}.
         */
        @SuppressWarnings({"unused", "WeakerAccess"})
        public ArtistSearchRequest.Builder artistSearch() {
            return build().artistSearch();
        }

        /**
         * See {@link Valvotia#ranking()}.
         */
        @SuppressWarnings("unused")
        public RankingRequest.Builder ranking() {
            return build().ranking();
        }

        /**
         * See {@link Valvotia#prerelease()}.
         */
        @SuppressWarnings("unused")
        public PrereleaseRequest.Builder prerelease() {
            return build().prerelease();
        }

        /**
         * See {@link Valvotia#recent()}.
         */
        @SuppressWarnings("unused")
        public RecentRequest.Builder recent() {
            return build().recent();
        }

        /**
         * Set the license key string to the builder.
         *
         * @param license The license key string
         * @return this
         */
        public Builder setLicense(String license) {
            // null clears the license without any check. A non-null value must be exactly 80
            // characters long and accepted by LyricsUtils.parseKey. Otherwise
            // IllegalArgumentException is thrown and the previous value stays.
            if (license != null) {
                if (license.length() != 80) {
                    throw new IllegalArgumentException("license is 80 characters long but the given length is: "
                                                       + license.length());
                }
                if (LyricsUtils.parseKey(license) == null) {
                    throw new IllegalArgumentException("the given license is invalid");
                }
            }
            this.license = license;
            return this;
        }

        /**
         * Set to the <code>Builder</code> instance to work test mode.
         *
         * @param test Specify true to work in test mode; otherwise false.
         * @return this
         */
        public Builder setTest(boolean test) {
            // false stores null rather than a separate "off" value, so the flag is either "t" or
            // absent.
            return setTestFlag(test? "t" : null);
        }
    }

    private Valvotia(Builder builder) {
        // Endpoint, license and test flag are captured here. Later changes to the Builder do not
        // affect this instance.
        requestSpec = new ApiServerAddress(builder.endpoint, builder.license, builder.test);
        apiClient = new ApiClient(builder.proxy);
        userId = builder.userId;
        clientAppId = builder.license;
        // Reads only what the Builder constructor computed, so a fingerprint built from failed
        // lookups still contains its "null" parts.
        this.deviceFingerprint = builder.deviceFingerprint;
        this.lyricsObservable = new MainThreadObservable<>(LyricsUtils.getMainHandler());
        // AnimationFacade receives this instance before the constructor returns. All fields
        // above are already assigned by that point.
        this.animationController = new AnimationFacade(this);
    }

    AnimationFacade animationController() {
        return animationController;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public ArtistSearchRequest.Builder artistSearch() {
        return new ArtistSearchRequest.Builder(this);
    }

    /**
     * Each call runs the Builder constructor again, which re-reads the manifest, the preferences
     * and the package info.
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Get the {@link AnimationFacade} instance of the object.
     *
     * @return The {@link AnimationFacade} instance.
     */
    public AnimationControl getAnimationControl() {
        // Always returns the same controller created in the constructor.
        return animationController();
    }

    /**
     * Get the {@link Observable} instance which emits lyrics.
     *
     * @return The {@link Observable} instance.
     */
    public Observable<Lyrics> getLyricsObservable() {
        return lyricsObservable;
    }

    /**
     * Get the {@link MediaController.MediaPlayerControl} instance if it had been set.
     *
     * @return The {@link MediaController.MediaPlayerControl} instance. null if not exist one.
     */
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        // This getter and the setter below go through the same controller that
        // SearchRequest.Builder.into updates.
        return getAnimationControl().getMediaPlayerControl();
    }

    /**
     * Search lyrics of the given type.
     * <p>
     * This method returns a builder object that can be used to configure the request. Use one of the setters
     * to configure the request and then call {@link SearchRequest.Builder#build()} to obtain the {@link SearchRequest} object.
     * Alternatively, use one of the `execute` methods to complete the request in one call.
     *
     * @param type the type of lyrics to load. One of {@link Lyrics.Type#TEXT}, {@link Lyrics.Type#WORD} or {@link Lyrics.Type#LINE}.
     * @return the builder for the request.
     */
    public SearchRequest.Builder load(Lyrics.Type type) throws IllegalArgumentException {
        return search().load(type);
    }

    /**
     * Get the list of pre-released songs.
     * <p>
     * This method returns a builder object that can be used to configure the request. Use one of the setters
     * to configure the request and then call {@link PrereleaseRequest.Builder#build()} to obtain the {@link PrereleaseRequest} object.
     * Alternatively, use one of the `execute` methods to complete the request in one call.
     *
     * @return the builder for the request.
     */
    public PrereleaseRequest.Builder prerelease() {
        return new PrereleaseRequest.Builder(this);
    }

    /**
     * Get a list of songs by ranking.
     * <p>
     * This method returns a builder object that can be used to configure the request. Use one of the setters
     * to configure the request and then call {@link RankingRequest.Builder#build()} to obtain the {@link RankingRequest} object.
     * Alternatively, use one of the `execute` methods to complete the request in one call.
     *
     * @return the builder for the request.
     */
    public RankingRequest.Builder ranking() {
        return new RankingRequest.Builder(this);
    }

    /**
     * Get recently added lyrics.
     * <p>
     * This method returns a builder object that can be used to configure the request. Use one of the setters
     * to configure the request and then call {@link RecentRequest.Builder#build()} to obtain the {@link RecentRequest} object.
     * Alternatively, use one of the `execute` methods to complete the request in one call.
     *
     * @return the builder for the request.
     */
    public RecentRequest.Builder recent() {
        return new RecentRequest.Builder(this);
    }

    /**
     * Register an observer to receive changed lyrics.
     *
     * @param observer An observer to receive lyrics.
     */
    public void registerLyricsObserver(Observer<Lyrics> observer) {
        getLyricsObservable().registerObserver(observer);
    }

    /**
     * Search lyrics.
     * <p>
     * This method returns a builder object that can be used to configure the request. Use one of the setters
     * to configure the request and then call {@link SearchRequest.Builder#build()} to obtain the {@link SearchRequest} object.
     * Alternatively, use one of the `execute` methods to complete the request in one call.
     *
     * @return the builder for the request.
     */
    public SearchRequest.Builder search() {
        return new SearchRequest.Builder(this);
    }

    /**
     * Set {@link MediaController.MediaPlayerControl} instance.
     *
     * @param mediaPlayerControl The {@link MediaController.MediaPlayerControl} instance.
     */
    public void setMediaPlayerControl(MediaController.MediaPlayerControl mediaPlayerControl) {
        getAnimationControl().setMediaPlayerControl(mediaPlayerControl);
    }

    /**
     * Start the animation.
     */
    public void startAnimation() {
        getAnimationControl().start();
    }

    /**
     * Stop the animation.
     */
    public void stopAnimation() {
        getAnimationControl().stop();
    }

    /**
     * Unregister the given observer.
     *
     * @param observer The observer instance of the observer to unregister.
     */
    public void unregisterLyricsObserver(Observer<Lyrics> observer) {
        getLyricsObservable().unregisterObserver(observer);
    }

    /**
     * Handler for the callback event when the observed value changes.
     *
     * @param <T> The type which the {@link Observable} is managing.
     */
    public interface Observer<T> {

        /**
         * Called when the data is changed.
         *
         * @param value The reference of a changed data.
         */
        void onChanged(T value);
    }

    /**
     * An observable generic interface.
     *
     * @param <T> The type which the {@link Observable} is managing.
     */
    public interface Observable<T> {

        /**
         * Change the managing data and notify that.
         *
         * @param value The data which change to.
         */
        void change(T value);

        /**
         * Return the current managing data.
         *
         * @return The data which under management.
         */
        T get();

        /**
         * Return true if there's one or more observers to observe this observable.
         *
         * @return true if there is one or more observers to observe this observable; otherwise false.
         */
        boolean hasObservers();

        /**
         * Register the given observer to observe this observable.
         *
         * @param observer The observer object to observe this observable.
         */
        void registerObserver(Observer<T> observer);

        /**
         * Unregister the given observer from observing this observable.
         *
         * @param observer The observer object to unregister from observing this observable.
         */
        void unregisterObserver(Observer<T> observer);
    }
}
