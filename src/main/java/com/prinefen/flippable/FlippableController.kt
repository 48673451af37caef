/*
 * Gives a composable one FlippableController, created on first composition and kept across
 * recompositions.
 */
package com.prinefen.flippable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberFlipController(): FlippableController {
    val controller = remember { FlippableController() }

    return controller
}
