/*
 * Shows the content-management settings screen: a switch for the large-file warning and two rows
 * that navigate to the backup and restore routes. Local toggle state is seeded from the given
 * setting state, and a Load action goes to the reactor once when the screen enters composition.
 * Each toggle change is saved back through the reactor only when it differs from the stored
 * setting. If the reactor is null, nothing is loaded or saved.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.contents

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.settingState
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.navigation.navigate
import jp.co.ixmevo.watermelon.ui.screen.drawer.DrawerItem
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import org.koin.androidx.compose.get

@Composable
fun ContentManagementScreen(
    navController: NavController,
    reactor: SettingReactor? = get(),
    state: SettingState = Store.settingState()
) {
    // remember has no key, so these values are read from state only on first composition; a later
    // change to state.setting does not flow back into them.
    var warnLargeFile by remember { mutableStateOf(state.setting.warnLargeFile) }
    var autoBackup by remember { mutableStateOf(state.setting.autoBackup) }

    // Keyed on Unit, so Load is submitted once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        reactor?.submit(SettingAction.Load)
    }
    // Persist the local toggles whenever they differ from the stored setting
    LaunchedEffect(warnLargeFile) {
        // On first composition the local value equals the stored one, so nothing is saved; if
        // stored false and the user switches on, Save gets a copy of the current setting with only
        // warnLargeFile set to true.
        if (state.setting.warnLargeFile != warnLargeFile) {
            reactor?.submit(
                SettingAction.Save(
                    state.setting.copy(
                        warnLargeFile = warnLargeFile
                    )
                )
            )
        }
    }
    // Works the same way as the warnLargeFile effect, but for autoBackup.
    LaunchedEffect(autoBackup) {
        if (state.setting.autoBackup != autoBackup) {
            reactor?.submit(
                SettingAction.Save(
                    state.setting.copy(
                        autoBackup = autoBackup
                    )
                )
            )
        }
    }

    EdgeToEdgeScaffold(
        topBar = {
            SONOCAPlayerDefaults.TopAppBar(
                title = R.string.manage_contents,
                navController = navController,
            )
        },
        content = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Tapping the row flips the value and the switch sets it directly; both change the
                // same state, which restarts the save effect above.
                DrawerItem(
                    text = stringResource(R.string.large_file_warning),
                    onClick = {
                        warnLargeFile = !warnLargeFile
                    },
                    control = {
                        Switch(
                            warnLargeFile,
                            onCheckedChange = { warnLargeFile = it },
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = MaterialTheme.colors.primary,
                                uncheckedThumbColor = Color.White.copy(alpha = ContentAlpha.high)
                                    .compositeOver(MaterialTheme.colors.onSurface)
                            )
                        )
                    }
                )
                // The backup and restore rows both navigate to their own route and show the same
                // sign-in image.
                DrawerItem(
                    text = stringResource(R.string.backup),
                    onClick = {
                        navController.navigate(NavRoute.Backup)
                    },
                    content = {
                        GoogleSignInImage()
                    }
                )
                DrawerItem(
                    text = stringResource(R.string.restore),
                    onClick = {
                        navController.navigate(NavRoute.Restore)
                    },
                    content = {
                        GoogleSignInImage()
                    }
                )
            }
        }
    )
}

@Composable
private fun GoogleSignInImage() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The image takes half the row width, padded by 16dp and aligned to the end, and
        // ContentScale.Fit keeps its aspect ratio; a null contentDescription leaves it out of
        // accessibility services.
        Image(
            bitmap = ImageBitmap.imageResource(id = R.drawable.google_signin),
            contentDescription = null,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxHeight()
                .fillMaxWidth(0.5f)
                .align(Alignment.CenterEnd),
            contentScale = ContentScale.Fit
        )
    }
}

@ExperimentalAnimationApi
@PreviewThemes
@Composable
private fun ManageScreenPreview() {
    // The preview renders only the theme with a default SettingState and no content.
    SONOCAPlayerTheme(SettingState()) {
    }
}
