package de.garmemex.hitradioffh.audio

import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationsFromServerTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun serviceListsTheServersStationsAndQueuesTheStartStation() {
        Robolectric.buildService(AudioPlayerService::class.java).create()
        val repository = GlobalContext.get().get<MediaQueueRepository>()
        waitUntil { repository.stations.isNotEmpty() }

        assertEquals(listOf("Station One", "Station Two"), repository.stations.map { it.name })
        val head = repository.getQueue().single()
        assertEquals(0L, head.queueId)
        assertEquals("one", head.description.mediaId)
        assertEquals("#CC0000", head.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.start_color"))
    }
}
