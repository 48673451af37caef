/*
 * Holds a point in time as a count of milliseconds.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

data class Epoch(val milliseconds: Long)
