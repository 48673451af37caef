/*
 * Drives the navigation drawer's extras: the skin theme, the links from User guide, Contact and
 * About, the About screen's rows, and the large file warning switch in content management. Colour
 * checks read one pixel of the drawn decor view, which needs NATIVE graphics mode so Robolectric
 * really renders. Link checks tap a row and read the next intent Robolectric recorded, since
 * external activities are not run. Preferences are read through Koin to show a choice is saved,
 * and a second launch shows it is applied again.
 */
package jp.co.ixmevo.watermelon.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.ui.screen.drawer.about.AboutActivity
import jp.co.ixmevo.watermelon.ui.screen.drawer.contents.ContentManagementActivity
import jp.co.ixmevo.watermelon.ui.theme.LukaBasic
import jp.co.ixmevo.watermelon.ui.theme.MikuBasic
import androidx.compose.ui.graphics.toArgb
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawerExtrasTest : AppTestBase() {
    /**
     * A getter, so each read uses the current Koin context.
     */
    private val preference get() = GlobalContext.get().get<Preference>()

    @Test
    fun aChosenSkinRecoloursTheAppAndStays() {
        val main = startPlayer()
        // The selected tab's icon is tinted with the skin's colour.
        assertEquals(MikuBasic.toArgb(), pixel(main, 32, 432))
        openDrawer()
        rule.onNodeWithText("Theme").performClick()
        awaitText("Luka")
        rule.onNodeWithText("Luka").performClick()
        // The recolouring is not immediate, so the pixel is polled until it matches.
        await("the new colour") { pixel(main, 32, 432) == LukaBasic.toArgb() }
        assertEquals(SkinTheme.LUKA, preference.skinTheme)
        main.close()
        // A new MainActivity, after the first is closed, must read the choice back from the saved
        // preference.
        val again = launch(jp.co.ixmevo.watermelon.ui.screen.MainActivity::class.java)
        awaitText("Albums")
        assertEquals(LukaBasic.toArgb(), pixel(again, 32, 432))
    }

    @Test
    fun userGuideContactAndAboutOpenFromTheDrawer() {
        startPlayer()
        openDrawer()
        rule.onNodeWithText("User guide").performClick()
        val guide = awaitStartedActivity()
        assertEquals(Intent.ACTION_VIEW, guide.action)
        assertEquals("https://app.example/guide", guide.dataString)
        openDrawer()
        rule.onNodeWithText("Contact").performClick()
        // Contact's link carries the app version and the API level as query parameters.
        assertEquals("https://app.example/contact?app_ver=4.1.10&android_api=35", awaitStartedActivity().dataString)
        openDrawer()
        rule.onNodeWithText("About").performClick()
        assertEquals(AboutActivity::class.java.name, awaitStartedActivity().component?.className)
    }

    @Test
    fun aboutListsItsRows() {
        launch(AboutActivity::class.java)
        awaitText("4.1.10")
        rule.onNodeWithText("Terms of use").performClick()
        assertEquals("https://app.example/terms", awaitStartedActivity().dataString)
        rule.onNodeWithText("Privacy policy").performClick()
        assertEquals("https://app.example/privacy", awaitStartedActivity().dataString)
        rule.onNodeWithText("Licences").performClick()
        val licences = awaitStartedActivity()
        // Licences opens the Play Services open-source licence activity, with its title passed as
        // an extra.
        assertEquals("com.google.android.gms.oss.licenses.OssLicensesMenuActivity", licences.component?.className)
        assertEquals("Licences", licences.getStringExtra("title"))
        rule.onNodeWithText("Powered by ValvoTia").performClick()
        // Its screen's title and its button both carry the name.
        await("the ValvoTia screen") { rule.onAllNodesWithText("Powered by ValvoTia").fetchSemanticsNodes().size == 2 }
        // Two nodes carry this text, and only the button has a click action, so the matcher picks
        // the button.
        rule.onNode(hasText("Powered by ValvoTia") and hasClickAction()).performClick()
        assertEquals("http://valvotia.com/", awaitStartedActivity().dataString)
    }

    @Test
    fun theLargeFileWarningSwitchIsSaved() {
        val first = launch(ContentManagementActivity::class.java)
        awaitText("Warn before large downloads")
        rule.onNodeWithText("Warn before large downloads").performClick()
        // The switch saves through the Store, so its state flow is awaited before the preference
        // is read.
        await("the saved switch") { Store.settingStateFlow.value.setting.warnLargeFile }
        assertEquals(true, preference.warnLargeFile)
        first.close()
        launch(ContentManagementActivity::class.java)
        awaitText("Warn before large downloads")
        // After the relaunch, the only toggleable node is the switch, and it must be on.
        rule.onNode(isToggleable()).assertIsOn()
    }
}
