/*
 * Holds an error-dialog composable lambda whose body emits no UI.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.runtime.Composable

internal object ErrorDialogComposables {
    internal val errorDialogContent: @Composable () -> Unit = {}
}
