/*
 * Checks that the messaging service's onNewToken sends the token to the server under the signed-in
 * user.
 */
package pdb.app.notification

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

/** A new push token of the signed-in user reaches the push host (the stand-in server). */
class PushTokenTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @Test
    fun newTokenIsUploadedForTheSignedInUser() {
        val email = "ann@example.test"
        val session = Start.signIn(server, email)

        val service = Robolectric.buildService(PDBFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")

        var tries = 0
        // The upload may land after onNewToken returns, so the token is checked up to 100 times,
        // 30 ms apart, before the assertion.
        while (server.store.fcmTokens[session.user.userID] == null && tries++ < 100) Thread.sleep(30)
        assertEquals("token-1", server.store.fcmTokens[session.user.userID])
    }
}
