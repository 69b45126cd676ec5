/*
 * Sends the app's error reporting to Bugsnag through the BugTracker interface. Construction starts
 * Bugsnag from the configuration loaded from the context, with NDK crash capture turned off. It
 * then registers three error callbacks: a brand callback, the injected general API callback, and
 * one that attaches the reader serial. The overriding methods pass breadcrumbs, user identity and
 * reports to the Bugsnag client this constructor starts.
 */
package com.jalrorex.util

import android.content.Context
import android.os.Build
import android.os.StrictMode
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.jalrorex.core.log.BugTracker
import com.jalrorex.di.ReaderScope
import com.jalrorex.reader.core.UniversalReaderFactory

@Suppress("unused")
class PABugTracker(context: Context,
                   readerFactory: UniversalReaderFactory,
                   generalApiBugsnagErrorCallback: GeneralApiBugsnagErrorCallback)
    : BugTracker
{
    init {

        val c = Configuration.load(
                context
        )

        // This is set before Bugsnag.start because the configuration is read when the client
        // starts.
        c.enabledErrorTypes.setNdkCrashes(false)
        Bugsnag.start(context, c)

        Bugsnag.addOnError(BrandBugsnagErrorCallback())
        Bugsnag.addOnError(generalApiBugsnagErrorCallback)

        // The serial is attached only once a reader scope is set, and it is null if the factory
        // has no reader. Returning true keeps the event from being dropped.
        Bugsnag.addOnError {
            event ->
            if (readerFactory.currentScope != ReaderScope.NotSet)
                event.addMetadata("reader", "readerSerial", readerFactory.reader?.serialNumber)
            true
        }
    }

    // StrictMode VM checks for leaks and unsafe content/intent usage
    private fun enableVmPolicyDetections(builder: StrictMode.VmPolicy.Builder) {
        val sdkInt = Build.VERSION.SDK_INT

        builder.detectLeakedSqlLiteObjects()
        builder.detectActivityLeaks()
        builder.detectLeakedClosableObjects()
        builder.detectLeakedRegistrationObjects()
        builder.detectFileUriExposure()

        // Each further detection is added only from the API level where the builder provides it.
        if (sdkInt >= Build.VERSION_CODES.O) {
            builder.detectContentUriWithoutPermission()
        }

        if (sdkInt >= Build.VERSION_CODES.Q) {
            builder.detectCredentialProtectedWhileLocked()
        }

        if (sdkInt >= Build.VERSION_CODES.S) {
            builder.detectUnsafeIntentLaunch()
        }
    }

    override fun breadcrumb(msg: String) {
        Bugsnag.leaveBreadcrumb(msg)
    }

    override fun clearUser() {
        Bugsnag.setUser(null, null, null)
    }

    override fun getLogTrackerId(): String? = ""

    override fun report(tag: String, message: String, th: Throwable?, map: HashMap<String, String>?) {
        // A throwable with no map is sent as is, so tag and message are not attached in that case.
        if (th != null && map == null) {
            Bugsnag.notify(th)
            return
        }
        // When there is no throwable, a generic exception is created. Map entries are added after
        // tag and message, so a map key "tag" overwrites the tag in the "custom" tab.
        Bugsnag.notify(th ?: Exception("Non-Fatal Exception")) {
            event ->
            val customMetadata = mutableMapOf<String, String>(
                    Pair("tag", tag),
                    Pair("message", message)
            )
            map?.apply {
                customMetadata.putAll(this)
            }

            event.addMetadata("custom", customMetadata)
            true
        }
    }

    override fun setUser(id: String?, name: String?) {
        // The email slot is always passed null.
        Bugsnag.setUser(id, null, name)
    }
}
