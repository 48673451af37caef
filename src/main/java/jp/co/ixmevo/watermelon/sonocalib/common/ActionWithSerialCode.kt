/*
 * Adds a required serial code string to the `Action` marker interface.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

interface ActionWithSerialCode: Action {
    val serialCode: String
}
