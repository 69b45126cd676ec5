/*
 * Runs the ticket settings screen: two switches for ticket preferences, a list of identifier sets
 * that opens the editor on tap, and an entry that opens it to create one. In test drive the views
 * are wired at once; otherwise the ticket identifier sets are fetched off the main thread behind a
 * progress dialog, and views are wired only afterwards. onResume reloads the list on every return
 * to the screen. The identifierSets list backs the adapter, and refreshViews takes all switch and
 * container state from settingsApi.
 */
package com.jalrorex.ui.settings.tickets

import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTicketsBinding
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class TicketSettingsActivity : BaseActivity() {

    private val identifierSetsApi: IdentifierSetsApi by inject()
    val coroutineDispatchers: CoroutineDispatchers by inject()

    val viewBinding by viewBinding { ActivityTicketsBinding.inflate(layoutInflater) }

    /**
     * setIdentifierSets refills this list in place rather than reassigning it, so the adapter's
     * initialIdentifierSetsList stays this same object.
     */
    private val identifierSets: MutableList<DbIdentifierSets> = mutableListOf()
    /**
     * Built on first use, by either onResume's setIdentifierSets or setUpViews, whichever runs
     * first.
     */
    private val identifierSetsAdapter by lazy { createIdentifierSetsAdapter() }

    override fun onCreateActions() {
        setContentView(viewBinding.root)
        // Test drive skips the fetch and the dialog, so the list holds only what onResume loaded.
        if (generalApi.isTestDrive) {
            setUpViews()
            setUpListeners()
        } else {
            lifecycleScope.launch {
                dialogCreator.showProgressDialog(
                    context = context,
                    message = getString(R.string.loading)
                )
                // The fetch runs on io while this coroutine waits; views and listeners are only
                // wired after the fetch ends, so the first refreshViews sees loaded data.
                try {
                    setIdentifierSets(
                        withContext(coroutineDispatchers.io) { identifierSetsApi.getTicketIdentifierSets() }
                    )
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the coroutine ends it; the generic catch below
                    // would otherwise swallow it and go on to touch views.
                    throw e
                } catch (e: Exception) {
                    // A failed fetch keeps the cached sets that onResume put in the list.
                }
                // Views come before listeners, so the isChecked values set by refreshViews do not
                // trigger the switch listeners.
                setUpViews()
                setUpListeners()
                // Dismissed once the views are wired, whether or not the fetch succeeded.
                dialogCreator.dismissCurrentDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs after returning from CRUDIdentifierSetActivity, so created or edited sets show
        // up.
        setIdentifierSets(mIdentifierSetsApi.getIdentifierSets())
    }

    private fun setUpViews() {
        viewBinding.apply {
            setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(R.drawable.back_darkblue)
            toolbar.setNavigationOnClickListener { onBackClicked() }
            identifierSetListView.adapter = identifierSetsAdapter
            refreshViews()
        }
    }

    private fun createIdentifierSetsAdapter(): IdentifierSetsAdapter {
        return IdentifierSetsAdapter(
            initialIdentifierSetsList = identifierSets,
            layoutInflater = layoutInflater,
            onIdentifierSetClicked = ::openIdentifierSetEditor
        )
    }

    private fun setUpListeners() {
        viewBinding.apply {
            // setActionIdentifierByState is given both actions and the state, e.g. checked gives
            // ACTION_ENABLE_TICKETS.
            enableTicketsSwitch.setOnCheckedChangeListener { _, isChecked ->
                setActionIdentifierByState(
                    isChecked,
                    UserActions.ACTION_ENABLE_TICKETS,
                    UserActions.ACTION_DISABLE_TICKETS
                )
                // The preference write runs on the io dispatcher and, live, goes to the cloud as the
                // settings page's switches do, so the next settings sync keeps it; refreshViews
                // touches views, so it hops back to main after the write has finished, not before.
                lifecycleScope.launch(coroutineDispatchers.io) {
                    settingsApi.setTicketsEnabled(isChecked)
                    if (generalApi.isLiveMode) settingsApi.saveToCloud(loginApi)
                    withContext(coroutineDispatchers.main) {
                        // Re-reads ticketsEnabled, so identifiersContainer follows the switch; the
                        // switch already holds the value, so setting it here does not fire this
                        // listener again.
                        refreshViews()
                    }
                }
            }

            // This write is local only: there is no cloud save and no refreshViews.
            enableTicketsTabWithPriceSwitch.setOnCheckedChangeListener { _, isChecked ->
                lifecycleScope.launch(coroutineDispatchers.io) {
                    settingsApi.setPrintTicketTabWithPriceEnabled(isChecked)
                }
            }

            createISTV.setOnClickListener {
                appendMappedUserAction(UserActions.ACTION_SELECT_CREATE_IS)
                // Opened without extras, unlike openIdentifierSetEditor, which passes UPDATE mode
                // and a pk.
                startActivity(Intent(this@TicketSettingsActivity, CRUDIdentifierSetActivity::class.java))
            }
        }
    }

    private fun setIdentifierSets(newIdentifierSets: List<DbIdentifierSets>) {
        identifierSets.clear()
        identifierSets.addAll(newIdentifierSets)
        identifierSetsAdapter.refresh(newIdentifierSets)
        // An empty list hides the list view.
        viewBinding.identifierSetListView.isVisible = newIdentifierSets.isNotEmpty()
    }

    private fun openIdentifierSetEditor(identifierSet: DbIdentifierSets) {
        startActivity(
            Intent(this, CRUDIdentifierSetActivity::class.java)
                .putExtra("crudMode", EditInventoryMode.UPDATE)
                .putExtra(EXTRA_IDENTIFIER_SET_PK, identifierSet.pk)
        )
    }

    private fun refreshViews() {
        viewBinding.apply {
            enableTicketsSwitch.isChecked = settingsApi.ticketsEnabled
            // The identifier section shows only while tickets are enabled.
            identifiersContainer.visibility = if (settingsApi.ticketsEnabled) View.VISIBLE else View.GONE
            enableTicketsTabWithPriceSwitch.isChecked = settingsApi.printTicketTabWithPriceEnabled
            // Users who are not owner, admin or manager still see this switch, but it is disabled.
            enableTicketsTabWithPriceSwitch.isEnabled = loginApi.isMerchantOwnerOrAdminOrManager
            // Example: with tickets enabled and qsrMode true, the tab-with-price row is hidden
            // while the identifier section stays visible.
            enableTicketsTabWithPriceContainer.visibility =
                if (settingsApi.ticketsEnabled && !settingsApi.qsrMode)
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    private fun onBackClicked() {
        finish()
    }

    companion object {
        /**
         * The extra key under which openIdentifierSetEditor passes the chosen set's pk.
         */
        const val EXTRA_IDENTIFIER_SET_PK = "identifierSetPk"
    }
}
