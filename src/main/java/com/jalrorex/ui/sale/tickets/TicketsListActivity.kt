/*
 * Hosts the tickets list fragment under a toolbar and closes when a ticket selection event
 * arrives. onCreateActions sets the layout, toolbar and back handling, then puts the list fragment
 * in the container. The activity listens for OpenTicketSelectedEvent only between onResume and
 * onPause, and it finishes on any such event, including the null one its own back handler posts.
 */
package com.jalrorex.ui.sale.tickets

import androidx.activity.addCallback
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.events.OpenTicketSelectedEvent
import com.jalrorex.presentation.util.viewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TicketsListActivity : BaseReaderActivity() {

    private val bindingDelegate = viewBinding {
        EmptyActivityWithToolbarBinding.inflate(layoutInflater)
    }
    private val binding by bindingDelegate

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        setUpToolbar()

        // Back press posts a null selection instead of closing directly, so listeners learn that
        // no ticket was chosen; closing then depends on the event reaching onEventMainThread.
        onBackPressedDispatcher.addCallback {
            EventBus.getDefault().post(OpenTicketSelectedEvent(null))
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.fragmentContainer,
            TicketsListFragment.newInstance(),
            FRAGMENT_TAG
        )
        fragmentTransaction.commit()
    }

    private fun setUpToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.close_darkblue)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onPause() {
        eventBusWrapper.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A registration failure is only logged, which leaves the activity without selection
        // events until the next resume.
        try {
            eventBusWrapper.register(this)
        } catch (throwable: Throwable) {
            NABLog.e(throwable)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OpenTicketSelectedEvent?) {
        finish()
    }

    companion object {
        const val FRAGMENT_TAG = "ticketListFragment"
    }
}
