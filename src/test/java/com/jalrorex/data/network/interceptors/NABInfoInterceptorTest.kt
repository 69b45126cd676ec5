/*
 * Builds an OkHttp client with the app's NABInfoInterceptor from Koin, followed by a recording
 * interceptor that answers the call itself. The test posts a form body and compares the body the
 * recorder saw with the form encoding.
 */
package com.jalrorex.data.network.interceptors

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The app's info interceptor on a POST whose body is not JSON: the body goes on as it was. */
@RunWith(RobolectricTestRunner::class)
class NABInfoInterceptorTest {

    @Test
    fun aFormBodyIsSentOnUnchanged() {
        var sent: Request? = null
        // Application interceptors run in the order they are added, so the recorder sees the
        // request after NABInfoInterceptor. Its canned 200 means no connection to the address is
        // made.
        val client = OkHttpClient.Builder().addInterceptor(GlobalContext.get().get<NABInfoInterceptor>()).addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }.build()
        val form = FormBody.Builder().add("name", "Coffee").build()

        client.newCall(Request.Builder().url("http://127.0.0.1/items").post(form).build()).execute()

        // The form encodes as name=Coffee, and writing the recorded body into a buffer must give
        // exactly that.
        assertEquals("name=Coffee", Buffer().also { sent!!.body!!.writeTo(it) }.readUtf8())
    }
}
