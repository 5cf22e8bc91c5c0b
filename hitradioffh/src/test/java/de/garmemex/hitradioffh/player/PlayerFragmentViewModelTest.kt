/*
 * Checks that PlayerFragmentViewModel, taken from Koin, drops the song metadata when another
 * station becomes current but keeps it when the same station is chosen again. The song is fed in
 * through MediaQueueRepository.updateMediaDescription.
 */
package de.garmemex.hitradioffh.player

import de.garmemex.hitradioffh.audio.api.playlistEvent.Dminfos
import de.garmemex.hitradioffh.audio.api.playlistEvent.PlaylistEvent
import de.garmemex.hitradioffh.audio.api.playlistEvent.PlaylistEventResponse
import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerFragmentViewModelTest {

    /**
     * Builds a station where only the key varies, e.g. "two" gives the name "Station two" and a
     * local two.mp3 URL; all other fields are fixed.
     */
    private fun station(key: String) = PlayerFragmentViewModel.Station(
        key, "Station $key", "", "", "", "#000000", "#FFFFFF", "", "http://127.0.0.1/$key.mp3", "#FFFFFF"
    )

    @Test
    fun anotherStationDropsTheSongOfThePreviousOne() {
        val viewModel = GlobalContext.get().get<PlayerFragmentViewModel>()
        val repository = GlobalContext.get().get<MediaQueueRepository>()
        // An empty observer keeps viewState active for the whole test.
        viewModel.viewState.observeForever { }

        // With null as the second argument, the first station of the list becomes current.
        viewModel.onStationsReceived(listOf(station("one"), station("two")), null)
        assertEquals("one", viewModel.viewState.value?.currentStation?.key)
        assertEquals("one", viewModel.stationsUpdate.value?.startStationKey)

        // The song for index 0 reaches the view state asynchronously, so the test waits for it.
        repository.updateMediaDescription(0, PlaylistEventResponse(PlaylistEvent("ev1", Dminfos(masterid = "m1", artist = "A", title = "T"))))
        waitUntil { viewModel.viewState.value?.currentEventMetadata?.songTitle == "T" }

        // Choosing the station that is already current leaves its song in place.
        viewModel.onChangeCurrentStation("one")
        assertEquals("T", viewModel.viewState.value?.currentEventMetadata?.songTitle)
        viewModel.onChangeCurrentStation("two")
        assertEquals("two", viewModel.viewState.value?.currentStation?.key)
        assertNull(viewModel.viewState.value?.currentEventMetadata)
    }
}
