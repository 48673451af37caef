/*
 * Works out first-launch status from the stored settings.
 */
@file:JvmName("SettingStateKt")

package jp.co.ixmevo.watermelon.sonocalib.store.state

/**
 * True only while lastLaunchVersion equals 0.
 */
val SettingState.firstLaunch: Boolean
    get() = setting.lastLaunchVersion == 0
