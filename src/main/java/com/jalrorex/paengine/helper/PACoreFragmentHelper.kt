/*
 * Base fragment helper that forwards second-screen requests to the activity hosting the fragment.
 * During construction it takes the shared UniversalReaderFactory instance and keeps that factory's
 * second-screen service only when the factory reports second-screen support. Each override first
 * checks that field, so on hardware without support every call does nothing. Otherwise it reads
 * the fragment's current activity and passes the request on only if that activity is a
 * PACoreActivity. The service object itself is never called here; its presence only decides
 * whether the request goes through.
 */
package com.jalrorex.paengine.helper

import androidx.fragment.app.Fragment

import com.jalrorex.helpers.UICoreFragmentHelper
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.paengine.interfaces.IPACoreFragmentHelper
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.interfaces.ISecondScreenService

abstract class PACoreFragmentHelper(fragment: Fragment) : UICoreFragmentHelper(fragment), IPACoreFragmentHelper {
    protected var secondScreenService: ISecondScreenService? = null
    /**
     * This is a public field so Java code can replace it. Replacing it after construction does not
     * change secondScreenService, because init has already read the original factory.
     */
    @JvmField
    var readerFactory: UniversalReaderFactory = UniversalReaderFactory.getInstance()

    /**
     * This runs once per helper, when the object is built. If support appears later, it is not
     * picked up, and the field stays null.
     */
    init {
        if (readerFactory.isSecondScreenSupported) {
            secondScreenService = readerFactory.secondScreenService
        }
    }

    override fun cancelRequestSecondScreen() {
        if (secondScreenService != null) {
            // fragment!! throws if the fragment reference is null. An activity that is absent, for
            // example on a detached fragment, or is not a PACoreActivity becomes null here, and
            // the call is dropped silently.
            val activity = fragment!!.activity
            val coreActivity: PACoreActivity? = if (activity is PACoreActivity) activity else null
            coreActivity?.cancelSecondScreenRequest()
        }
    }

    override fun resetSecondScreen() {
        if (secondScreenService != null) {
            val activity = fragment!!.activity
            val coreActivity: PACoreActivity? = if (activity is PACoreActivity) activity else null
            coreActivity?.resetSecondScreen()
        }
    }

    override fun showSecondScreenApprovedView(line1: String?, line2: String?, line3: String?, timeoutSeconds: Int) {
        if (secondScreenService != null) {
            val activity = fragment!!.activity
            val coreActivity: PACoreActivity? = if (activity is PACoreActivity) activity else null
            coreActivity?.showSecondScreenApprovedView(line1, line2, line3, timeoutSeconds)
        }
    }

    /**
     * Unlike the approved view, the decline view takes resource IDs rather than strings. The
     * activity is responsible for turning them into text.
     */
    override fun showSecondScreenDeclineView(line1ResId: Int, line2ResId: Int, line3ResId: Int, timeoutSeconds: Int) {
        if (secondScreenService != null) {
            val activity = fragment!!.activity
            val coreActivity: PACoreActivity? = if (activity is PACoreActivity) activity else null
            coreActivity?.showSecondScreenDeclineView(line1ResId, line2ResId, line3ResId, timeoutSeconds)
        }
    }

    override fun showSecondScreenInputOptionDialog(title: String?, message: String?, button1Text: String?, button2Text: String?, button3Text: String?, timeoutSeconds: Int) {
        if (secondScreenService != null) {
            val activity = fragment!!.activity
            val coreActivity: PACoreActivity? = if (activity is PACoreActivity) activity else null
            coreActivity?.showSecondScreenInputOptionDialog(title, message, button1Text, button2Text, button3Text, timeoutSeconds)
        }
    }
}
