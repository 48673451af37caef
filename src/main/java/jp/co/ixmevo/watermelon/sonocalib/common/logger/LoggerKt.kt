/*
 * Extension functions that install Napier's base antilog for the Logger facade and turn an Action
 * into a log label.
 */
@file:JvmName("LoggerKt")

package jp.co.ixmevo.watermelon.sonocalib.common.logger

import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.common.ActionWithSerialCode
import jp.co.ixmevo.watermelon.sonocalib.common.simpleNameWithParent

/**
 * Utility functions.
 */
fun Logger.Companion.initialize(engine: LogEngine? = null) = run {
    // A null engine installs DebugAntilog, so release filtering applies only when an engine is
    // passed.
    engine?.let {
        Napier.base(engine.antilog)
    } ?: Napier.base(DebugAntilog())
}

/**
 * Null when simpleNameWithParent is null; serial-coded actions append the code, such as
 * Name(3).
 */
fun Action.toLogMessage(): String? {
    return this.simpleNameWithParent?.let {
        if (this is ActionWithSerialCode) {
            "$it($serialCode)"
        } else {
            it
        }
    }
}
