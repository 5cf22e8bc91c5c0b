package de.garmemex.hitradioffh.menu

import android.preference.PreferenceManager

import de.garmemex.hitradioffh.login.api.LoginApi
import de.garmemex.hitradioffh.menu.api.MenuApiImpl
import de.garmemex.hitradioffh.testing.StationServerRule

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class MenuApiImplTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun menuIsParsedAndItsEtagSkipsAnUnchangedMenu() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val api = MenuApiImpl(context, LoginApi(context))

        val menu = api.fetchMenu()
        assertEquals(listOf("action_player", "action_news"), menu!!.tabs.map { it.tabKey })
        assertEquals(true, menu.tabs[1].enableAds)
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(context).getString("etagMenuJson", null))
        assertEquals("version=9.3.2", server.server().requests.last().query)

        // same ETag: the server answers 304 and there is nothing to parse
        assertNull(api.fetchMenu())
    }
}
