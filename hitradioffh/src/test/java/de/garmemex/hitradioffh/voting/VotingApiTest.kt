package de.garmemex.hitradioffh.voting

import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VotingApiTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun voteIsSentAndSavedAndTheSongTakesOneVoteADay() {
        val api = VotingApi(RuntimeEnvironment.getApplication())
        var done = 0

        api.requestVote("like", "m1", "s1", "one", false) { done++ }
        waitUntil { done == 1 }

        val post = server.server().requests.single { it.method == "POST" }
        assertEquals("/app/voting/vote", post.path)
        assertEquals("like", post.fields["action"])
        assertEquals("m1", post.fields["masterid"])
        assertEquals("one", post.fields["station"])
        assertEquals("like", VotingApi.getSavedVotingActionForSongMasterId("m1"))

        api.requestVote("dislike", "m1", "s1", "one", false) { done++ }
        waitUntil { done == 2 }
        assertEquals(1, server.server().requests.count { it.method == "POST" })
        assertEquals("like", VotingApi.getSavedVotingActionForSongMasterId("m1"))
    }
}
