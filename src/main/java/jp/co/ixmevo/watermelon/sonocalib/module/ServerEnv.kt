/*
 * Selects which backend the URL and API modules are built against.
 */
package jp.co.ixmevo.watermelon.sonocalib.module

enum class ServerEnv {
    PRODUCTION,
    STAGE,
    MOCK;

    companion object
}
