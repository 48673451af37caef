/*
 * Holds composable content as internal top-level values; all but lambda7 alias a themeLambda
 * value, and lambda7 wraps lambda6 in a FloatingActionButton.
 */
package jp.co.ixmevo.watermelon.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable

internal val lambda1: @Composable () -> Unit = themeLambda1

internal val lambda2: @Composable () -> Unit = themeLambda4

/**
 * The RowScope receiver means this runs only inside a Row-scoped content slot.
 */
internal val lambda3: @Composable RowScope.() -> Unit = themeLambda5

internal val lambda4: @Composable () -> Unit = themeLambda6

internal val lambda5: @Composable () -> Unit = themeLambda7

internal val lambda6: @Composable () -> Unit = themeLambda8

/**
 * lambda6 is read when this composes, after all file values are set.
 */
internal val lambda7: @Composable () -> Unit = {
    FloatingActionButton(onClick = themeLambda9Click, content = lambda6)
}

internal val lambda8: @Composable () -> Unit = themeLambda10

internal val lambda9: @Composable () -> Unit = themeLambda11

internal val lambda10: @Composable () -> Unit = themeLambda2

internal val lambda11: @Composable () -> Unit = themeLambda3
