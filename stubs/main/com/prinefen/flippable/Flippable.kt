/*
 * Stand-in for the Flippable library (no registry serves it): a two-sided card that a
 * FlippableController turns over with a rotation about the vertical axis. Only what the player calls.
 */
package com.prinefen.flippable

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/** Which side faces the user. */
class FlippableController {
    var isFront by mutableStateOf(true)
        private set

    fun flip() {
        isFront = !isFront
    }

    fun flipToFront() {
        isFront = true
    }

    fun flipToBack() {
        isFront = false
    }
}

/**
 * Shows frontSide, or backSide once the controller has flipped it; flipOnTouch lets a tap flip it too.
 */
@Composable
fun Flippable(
    frontSide: @Composable () -> Unit,
    backSide: @Composable () -> Unit,
    flipController: FlippableController,
    modifier: Modifier = Modifier,
    flipDurationMs: Int = 400,
    flipOnTouch: Boolean = true,
) {
    val rotation by animateFloatAsState(if (flipController.isFront) 0f else 180f, tween(flipDurationMs), label = "flip")
    Box(
        modifier = modifier
            .graphicsLayer { rotationY = rotation; cameraDistance = 12f * density }
            .then(if (flipOnTouch) Modifier.clickable { flipController.flip() } else Modifier),
    ) {
        if (rotation <= 90f) {
            frontSide()
        } else {
            Box(Modifier.graphicsLayer { rotationY = 180f }) { backSide() }
        }
    }
}
