/*
 * An enum whose two values, SONOCA and OTHERS, classify media sources.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

enum class MediaSource { SONOCA, OTHERS }
