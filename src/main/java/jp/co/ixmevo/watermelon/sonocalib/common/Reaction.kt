/*
 * A marker interface with no members, which Reactor uses as the bound for its reaction type.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

interface Reaction
