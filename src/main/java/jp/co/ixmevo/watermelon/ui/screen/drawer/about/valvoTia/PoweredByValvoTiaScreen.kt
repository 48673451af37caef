/*
 * Shows a full-screen page whose top bar carries a string-resource title, with a logo and a text
 * button centered beneath it. Tapping the button hands a web address to another app through an
 * ACTION_VIEW intent. The nav controller is used only by the top bar, and the context is captured
 * during composition for later use in the click handler.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.about.valvoTia

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults

@Composable
fun PoweredByValvoTiaScreen(navController: NavController) {
    // The context is read here, in composable scope, because the onClick lambda is not composable
    // and cannot read LocalContext itself.
    val context = LocalContext.current
    // The scaffold's innerPadding is applied to the Column so the centered content is not drawn
    // under the top bar.
    EdgeToEdgeScaffold(
        topBar = {
            SONOCAPlayerDefaults.TopAppBar(
                title = jp.co.ixmevo.watermelon.R.string.powered_by_valvoTia,
                navController = navController
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Padding comes after size, so it eats into the 80dp box: the bitmap gets 80dp by
            // 72dp.
            Image(
                bitmap = ImageBitmap.imageResource(id = (jp.co.ixmevo.watermelon.R.drawable.valvotia)),
                contentDescription = "",
                modifier = Modifier
                    .size(80.dp)
                    .padding(bottom = 8.dp)
            )
            // If no installed app handles the view intent, startActivity throws
            // ActivityNotFoundException, which nothing here catches.
            SONOCAPlayerDefaults.TextButton(
                onClick = {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://valvotia.com/")
                    )
                    context.startActivity(intent)
                }
            ) {
                // The button label reuses the same string resource as the top bar title.
                Text(text = stringResource(id = jp.co.ixmevo.watermelon.R.string.powered_by_valvoTia))
            }
        }
    }
}

/**
 * This opt-in marker is needed because the preview calls rememberAnimatedNavController.
 */
@ExperimentalAnimationApi
@Composable
internal fun PoweredByValvoTiaScreenPreview() {
    PoweredByValvoTiaScreen(rememberAnimatedNavController())
}
