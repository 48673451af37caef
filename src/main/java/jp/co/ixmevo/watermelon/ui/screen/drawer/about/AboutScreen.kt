/*
 * Builds the About screen: a top bar that navigates through the given controller, then a column of
 * items that show a fixed version string, open the terms-of-use and privacy-policy pages in an
 * external viewer, navigate to the powered-by route, and launch the open-source licenses list. A
 * preview renders it inside the app theme.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.about

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults
import jp.co.ixmevo.watermelon.ui.screen.drawer.DrawerItem
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.navigation.navigate

@Composable
fun AboutScreen(navController: NavController) {
    // The context is read once during composition, because the click lambdas run later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current

    EdgeToEdgeScaffold(
        topBar = {
            SONOCAPlayerDefaults.TopAppBar(
                title = R.string.about,
                navController = navController,
            )
        },
    ) { paddingValues ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The version is a literal, so it changes only when edited here.
            DrawerItem(
                text = stringResource(R.string.version),
                subText = "4.1.10",
            )
            // The URL comes from a string resource and is handed to whatever app handles
            // ACTION_VIEW for it.
            DrawerItem(
                text = stringResource(R.string.terms_of_use),
                onClick = {
                    val url = context.getString(R.string.terms_of_use_url)
                    val uri: Uri = Uri.parse(url)
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, uri),
                    )
                },
            )
            DrawerItem(
                text = stringResource(R.string.privacy_policy),
                onClick = {
                    val url = context.getString(R.string.privacy_policy_url)
                    val uri: Uri = Uri.parse(url)
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, uri),
                    )
                },
            )
            // This navigates within the same controller, so the back button in the top bar can
            // return here.
            DrawerItem(
                text = stringResource(R.string.powered_by_valvoTia),
                onClick = { navController.navigate(NavRoute.PoweredByValvoTia) },
            )
            // The title is resolved here, because stringResource is composable and cannot be
            // called inside onClick.
            val licenseTitle = stringResource(R.string.license)
            DrawerItem(
                text = licenseTitle,
                onClick = {
                    Intent(context, OssLicensesMenuActivity::class.java).apply {
                        putExtra("title", licenseTitle)
                        // The extra is put before the intent is started, so the licenses activity
                        // receives the localized title.
                        context.startActivity(this)
                    }
                },
            )
        }
    }
}

@ExperimentalAnimationApi
@PreviewThemes
@Composable
private fun AboutScreenPreview() {
    // The preview uses a default SettingState and a fresh controller with no graph.
    SONOCAPlayerTheme(SettingState()) {
        AboutScreen(navController = rememberNavController())
    }
}
