/*
 * Reads a dimension resource in a composable and reuses its number as a text size, so a 14dp
 * resource gives 14.sp.
 */
package jp.co.ixmevo.watermelon.ui.util

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun fontSizeResource(@DimenRes id: Int): TextUnit = dimensionResource(id = id).value.sp
