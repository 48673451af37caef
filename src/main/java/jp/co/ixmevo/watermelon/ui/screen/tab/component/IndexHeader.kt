/*
 * Draws a one-line section label as a full-width, 32dp-high strip on the theme surface colour,
 * with text centred vertically at the start.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun IndexHeader(text: String) {
  // Background is applied before padding, so the surface colour spans the whole strip including
  // the 16dp side insets, while only the text is inset.
  Box(
    modifier = Modifier
      .background(MaterialTheme.colors.surface)
      .fillMaxWidth()
      .height(32.dp)
      .padding(horizontal = 16.dp),
    contentAlignment = Alignment.CenterStart
  ) {
    Text(
      text = text,
      style = MaterialTheme.typography.subtitle1
    )
  }
}
