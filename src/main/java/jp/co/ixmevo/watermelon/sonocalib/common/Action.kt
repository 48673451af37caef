/*
 * Declares an empty marker interface that `ActionWithSerialCode` extends.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

interface Action {
}
