/*
 * Builds a greeting naming the running platform, e.g. "Hello, Android 33!" on API 33.
 */
package jp.co.ixmevo.watermelon.sonocalib

class Greeting {
    fun greeting(): String {
        return "Hello, ${Platform().platform}!"
    }
}
