/*
 * Builds the navigation drawer content: a header showing the user's name with a sign-in or
 * sign-out button, then a column of menu rows drawn by DrawerItem. DrawerScreen reads auth and
 * setting state from the Store. Each row's click launches a suspend block, built from drawerState
 * and either the context or the theme-dialog state, in a coroutine scope tied to the composition.
 * Two remembered flags control the sign-out confirmation and theme dialogs, which are drawn after
 * the column. Confirming a sign-out sends an ACTION_VIEW intent, and picking a theme submits a
 * SettingAction.Save to the SettingReactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer

import androidx.compose.material.DrawerValue
import androidx.compose.material.rememberDrawerState
import jp.co.ixmevo.watermelon.ui.component.Text
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.DrawerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.authState
import jp.co.ixmevo.watermelon.common.settingState
import jp.co.ixmevo.watermelon.sonocalib.common.Urls
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme
import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.dialog.ConfirmDialog
import jp.co.ixmevo.watermelon.ui.screen.drawer.component.SkinThemeDialog
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun DrawerScreen(
    modifier: Modifier = Modifier,
    drawerState: DrawerState,
    authState: AuthState = Store.authState(),
    settingState: SettingState = Store.settingState(),
    settingReactor: SettingReactor? = remember {
        // Resolved once from the Koin root scope, and remember keeps that instance across
        // recompositions. The parameter is nullable, so a caller can pass null; theme changes are
        // then neither saved nor submitted.
        GlobalContext.get().scopeRegistry.rootScope.get()
    }
) {
    val context = LocalContext.current
    // Blocks launched here are cancelled when DrawerScreen leaves the composition, so a pending
    // drawer block does not outlive the screen.
    val coroutineScope = rememberCoroutineScope()

    val (showSignOutConfirm, setShowSignOutConfirm) = remember { mutableStateOf(false) }
    // The MutableState is kept as an object, not only destructured, because
    // closeDrawerThenShowThemeDialog receives it and can set it from inside the launched block.
    val themeDialogState = remember { mutableStateOf(false) }
    val (showThemeDialog, setShowThemeDialog) = themeDialogState

    Column(
        modifier = modifier
    ) {
        // The sign-in and sign-out URLs open through ACTION_VIEW intents. Sign-out only raises the
        // confirmation flag, and the URL is opened later from the dialog's onConfirm.
        DrawerHeader(
            userProfile = authState.userProfile,
            onClickSignIn = {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(Urls.SIGN_IN))
                )
            },
            onClickSignOut = {
                setShowSignOutConfirm(true)
            }
        )
        Divider(
            modifier = Modifier.padding(vertical = 8.dp)
        )
        DrawerItem(
            text = stringResource(R.string.download),
            icon = painterResource(R.drawable.menu_download),
            onClick = {
                coroutineScope.launch(block = closeDrawerThenOpenDownloads(drawerState, context))
            }
        )
        Divider(
            modifier = Modifier.padding(vertical = 8.dp)
        )
        Column {
            DrawerItem(
                text = stringResource(R.string.theme),
                onClick = {
                    coroutineScope.launch(block = closeDrawerThenShowThemeDialog(drawerState, themeDialogState))
                }
            )
            // Uses the same test as DrawerHeader: a non-empty profile name counts as signed in, so
            // this row appears only when the header shows the sign-out button.
            if (authState.userProfile.name.isNotEmpty()) {
            DrawerItem(
                text = stringResource(id = R.string.manage_contents),
                onClick = {
                    coroutineScope.launch(block = closeDrawerThenOpenContentManagement(drawerState, context))
                })
            }
            DrawerItem(
                text = stringResource(R.string.user_guide),
                onClick = {
                    coroutineScope.launch(block = closeDrawerThenOpenUserGuide(drawerState, context))
                }
            )
            DrawerItem(
                text = stringResource(R.string.contact),
                onClick = {
                    coroutineScope.launch(block = closeDrawerThenOpenContact(drawerState, context))
                }
            )
            DrawerItem(
                text = stringResource(R.string.about),
                onClick = {
                    coroutineScope.launch(block = closeDrawerThenOpenAbout(drawerState, context))
                }
            )
        }
    }

    // Drawn after the Column so the dialog sits over the drawer content. Both dismiss and confirm
    // clear the flag first, so the dialog closes even while the browser intent is starting.
    if (showSignOutConfirm) {
        ConfirmDialog(
            title = stringResource(R.string.sign_out),
            text = stringResource(R.string.sign_out_confirmation),
            onDismiss = {
                setShowSignOutConfirm(false)
            },
            onConfirm = {
                setShowSignOutConfirm(false)
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(Urls.SIGN_OUT))
                )
            }
        )
    }
    if (showThemeDialog) {
        // Read on each recomposition while the dialog is open, so the highlighted theme follows
        // the saved setting.
        val skinTheme = settingState.setting.skinTheme
        SkinThemeDialog(
            currentTheme = skinTheme,
            onDismiss = {
                setShowThemeDialog(false)
            },
            onChangeSkinTheme = { theme ->
                val newSetting = settingState.setting.copy(
                    skinTheme = SkinTheme.valueOf(theme.name)
                )
                settingReactor?.submit(SettingAction.Save(newSetting))
                setShowThemeDialog(false)
                Analytics.log(
                    Analytics.Event.ChangeTheme(
                        SkinTheme.valueOf(theme.name)
                    )
                )
            }
        )
    }
}

@Composable
private fun DrawerHeader(
    userProfile: UserProfile,
    onClickSignIn: () -> Unit = {},
    onClickSignOut: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 36.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            modifier = Modifier.size(40.dp),
            painter = painterResource(R.drawable.icon_login_sonoca),
            contentDescription = null
        )
        // A profile with an empty name is shown as "--", and the same emptiness test picks which
        // button appears below it.
        val userName = if (userProfile.name.isEmpty()) {
            "--"
        } else userProfile.name
        Text(
            text = userName,
            modifier = Modifier.padding(0.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.subtitle1
        )
        if (userProfile.name.isEmpty()) {
            Button(onClick = onClickSignIn) {
                signInButtonLabel()
            }
        } else {
            Button(onClick = onClickSignOut) {
                signOutButtonLabel()
            }
        }
    }
}

/**
 * The Int argument selects the string-resource overload of Text rather than the androidx String
 * overload.
 */
@Composable
private fun RowScope.signInButtonLabel() = Text(R.string.sign_in)

@Composable
private fun RowScope.signOutButtonLabel() = Text(R.string.sign_out)

/**
 * Draws one drawer row: an optional tinted icon, a title with an optional caption, a trailing
 * control slot, and an overlay content slot. The row is clickable only when onClick is non-null.
 */
@Composable
fun DrawerItem(
    text: String,
    subText: String? = null,
    icon: Painter? = null,
    onClick: (() -> Unit)? = null,
    control: @Composable RowScope.() -> Unit = {},
    content: @Composable BoxScope.(modifier: Modifier) -> Unit = {},
) {
    Box(
        modifier = Modifier
            .height(
                if (subText != null) {
                    // The taller row leaves room for the second line. For example, subText = "x"
                    // gives 72dp, and subText = null gives 56dp.
                    72.dp
                } else {
                    56.dp
                }
            )
            .fillMaxSize()
            .clickable(
                enabled = onClick != null,
                onClick = { onClick?.invoke() }
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icon != null) {
                // The end padding adds to the Row's 16dp spacing, so the gap between the icon and
                // the title is 32dp, while the gap before the control is 16dp.
                Image(
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(24.dp),
                    painter = icon,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(MaterialTheme.colors.onSurface)
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = text,
                    color = MaterialTheme.colors.onSurface,
                    style = MaterialTheme.typography.subtitle1
                )
                if (subText != null) {
                    Text(
                        text = subText,
                        color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                        style = MaterialTheme.typography.caption
                    )
                }
            }
            control()
        }
        // content is drawn in the Box over the Row and receives a modifier that aligns it to the
        // row's vertical center at the end edge. That modifier only takes effect if content
        // applies it.
        content(Modifier.align(Alignment.CenterEnd))
    }
}

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun DrawerScreenPreview() {
    // The preview passes empty AuthState and SettingState with the drawer open. settingReactor
    // keeps its default, so it is still resolved from the Koin root scope.
    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme()
    ) {
        DrawerScreen(drawerState = rememberDrawerState(DrawerValue.Open), authState = AuthState(), settingState = SettingState())
    }
}
