/*
 * Contract for a component that can be started and stopped.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

interface ServiceLauncher {
    fun start()
    fun stop()
}
