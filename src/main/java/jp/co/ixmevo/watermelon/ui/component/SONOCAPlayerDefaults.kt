/*
 * Supplies Compose defaults for the player UI: a top app bar with a back button, and a text button
 * with transparent colors. The resource-id TopAppBar resolves its string and hands it to the
 * String overload, so both share one layout. That overload wraps a Material TopAppBar in a Surface
 * that carries the elevation. The back button pops the NavController back stack when a previous
 * entry exists, and otherwise finishes the hosting Activity.
 */
package jp.co.ixmevo.watermelon.ui.component

import android.app.Activity
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

object SONOCAPlayerDefaults {

    @Composable
    fun TopAppBar(
        @StringRes title: Int,
        modifier: Modifier = Modifier,
        navController: NavController?,
    ) {
        // The named String argument selects the String overload below, so both overloads render
        // the same bar.
        TopAppBar(
            title = stringResource(id = title),
            modifier = modifier,
            navController = navController,
        )
    }

    @Composable
    fun TopAppBar(
        title: String,
        modifier: Modifier = Modifier,
        navController: NavController?,
    ) {
        val _context = LocalContext.current
        // The safe cast gives null when the context is not an Activity, for example a wrapped
        // context. The back button then does nothing if there is also no previous nav entry.
        val activity = _context as? Activity

        // The elevation is set here and the inner bar uses 0.dp, so the shadow comes only from
        // this Surface.
        Surface(
            modifier = modifier,
            elevation = AppBarDefaults.TopAppBarElevation,
        ) {
            // A composable lambda for title matches neither local overload, so this call resolves
            // to Material's TopAppBar.
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            // Go back within the nav graph if possible, otherwise close the screen
                            if (navController?.previousBackStackEntry?.destination != null) {
                                // navController is non-null here because the null-safe chain in
                                // the condition succeeded.
                                navController.popBackStack()
                            } else {
                                activity?.finish()
                            }
                        }
                    ) {
                        Icon(Icons.Filled.ArrowBack, "戻る")
                    }
                },
                backgroundColor = MaterialTheme.colors.surface,
                elevation = 0.dp,
            )
        }
    }

    @Composable
    fun TextButton(
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        content: @Composable RowScope.() -> Unit
    ) {
        // The background stays transparent in both enabled and disabled states, and the content is
        // tinted with primaryVariant.
        TextButton(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent,
                contentColor = MaterialTheme.colors.primaryVariant,
                disabledBackgroundColor = Color.Transparent,
            ),
            content = content,
        )
    }
}
