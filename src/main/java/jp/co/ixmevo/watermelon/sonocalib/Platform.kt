package jp.co.ixmevo.watermelon.sonocalib

import android.os.Build

class Platform {
    val platform: String = "Android ${Build.VERSION.SDK_INT}"

    companion object {
        val type: PlatformType = PlatformType.Android

        /**
         * Emulator alias for the host machine's loopback; physical devices cannot reach it. A run
         * may name another host (and port) with -Dwatermelon.server.host=127.0.0.1:8080.
         */
        val localhost: String = System.getProperty("watermelon.server.host", "10.0.2.2") // android emulator
    }
}

val IS_ANDROID = Platform.type == PlatformType.Android
/**
 * API 29 is Android Q.
 */
val LESS_THAN_ANDROID_Q = android.os.Build.VERSION.SDK_INT < 29
val IS_DEBUG = BuildConfig.DEBUG
val IS_IOS = Platform.type == PlatformType.iOS
