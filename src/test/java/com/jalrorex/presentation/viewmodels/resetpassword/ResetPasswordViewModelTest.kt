/*
 * Checks ResetPasswordViewModel from the address check through the reset-link request and its
 * result. A hand-written ResetPasswordRetrofitApi records each address it is sent and returns
 * whatever the swappable answer produces. Dispatchers are Unconfined, and each send idles the main
 * looper before the test reads uiState and resentLinkResult.
 */
package com.jalrorex.presentation.viewmodels.resetpassword

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.data.network.retrofit.ResetPasswordRequest
import com.jalrorex.data.network.retrofit.ResetPasswordResponse
import com.jalrorex.data.network.retrofit.ResetPasswordRetrofitApi
import com.jalrorex.data.startTestKoin
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.resetpassword.ResetPasswordViewModel.ResetPasswordResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login screen's reset-password sheet: the address check, then the request and its answer. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordViewModelTest {

    /**
     * Holds the addresses that actually reached the api, so an empty list shows that validation
     * stopped the request.
     */
    private val sent = mutableListOf<String>()
    /**
     * Each test can swap this to return a failed response or to throw. The default answers data =
     * true.
     */
    private var answer: () -> ResetPasswordResponse = { ResetPasswordResponse(data = true) }
    /**
     * sendLink is suspending. With Unconfined dispatchers it runs within the send call and the
     * idle that follows.
     */
    private val api = object : ResetPasswordRetrofitApi {
        override suspend fun sendLink(request: ResetPasswordRequest): ResetPasswordResponse {
            sent += request.email
            return answer()
        }
    }
    private val dispatchers = object : CoroutineDispatchers {
        override val main = Dispatchers.Unconfined
        override val io = Dispatchers.Unconfined
        override val compute = Dispatchers.Unconfined
        override val printerSearch = Dispatchers.Unconfined
    }
    private val viewModel =
        ResetPasswordViewModel(api, ApplicationProvider.getApplicationContext<Context>(), dispatchers)

    @Before
    fun setUp() = startTestKoin() // a failed request is logged through NABLog

    /**
     * The view model may post its state updates to the main looper, so idling runs them before the
     * test inspects state.
     */
    private fun send(email: String) {
        viewModel.sendResetPasswordLink(email)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aBlankOrMalformedAddressOnlySetsTheFieldError() {
        // A blank address gives the add_email error.
        send(" ")
        assertEquals(stringRes(R.string.add_email), viewModel.uiState.value.emailAddressError)
        // A non-blank but malformed address gives invalid_email.
        send("not-an-address")
        assertEquals(stringRes(R.string.invalid_email), viewModel.uiState.value.emailAddressError)
        assertTrue(sent.isEmpty())
        assertFalse(viewModel.uiState.value.showProcessing)
    }

    @Test
    fun anAnsweredRequestShowsTheLinkSentAndItsResult() {
        // The malformed attempt first sets a field error. The valid send that follows must clear
        // it, as the assertNull checks.
        send("not-an-address")
        send("ada@example.com")
        val state = viewModel.uiState.value
        assertEquals(listOf("ada@example.com"), sent)
        assertNull(state.emailAddressError)
        assertTrue(state.displayResetLinkSent)
        assertTrue(state.dismissProcessingDialog)
        assertEquals(ResetPasswordResult.Success, viewModel.resentLinkResult)

        // A response with data = false counts as Failed, not as an error.
        answer = { ResetPasswordResponse(data = false) }
        send("ada@example.com")
        assertEquals(ResetPasswordResult.Failed, viewModel.resentLinkResult)
    }

    @Test
    fun aFailedRequestShowsTheGeneralError() {
        // A thrown IOException takes the general-error path rather than the field-error path.
        answer = { throw IOException("offline") }
        send("ada@example.com")
        val state = viewModel.uiState.value
        assertTrue(state.displayGeneralError)
        assertFalse(state.displayResetLinkSent)
        assertEquals(ResetPasswordResult.Failed, viewModel.resentLinkResult)

        viewModel.clearGeneralError()
        // The clear is also idled before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.uiState.value.displayGeneralError)
    }
}
