/*
 * Hosts a tabbed transaction screen: a ViewPager2 holds list, pending, open-transaction and
 * summary fragments, and a TabLayout mirrors its pages. onCreateActions reads the launch extras
 * first, then builds the pager, the tab listener and the view-model observer, in that order.
 * currentPage is the shared state: it is set from the extras or by tab selection, and it drives
 * the toolbar title, the menu visibility and the page restored in onResume. Menu items, EventBus
 * refresh events and view-model title updates are handled only while the activity is resumed.
 */
package com.jalrorex.ui.transaction.listSummary

import android.annotation.SuppressLint
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import ban.card.payanywhere.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.events.TransactionListRefreshEvent
import com.jalrorex.paengine.databinding.ActivityTransactionListBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.transaction.EmptyEvent
import com.jalrorex.transaction.OpenTransactionsListFragment
import com.jalrorex.transaction.vm.OpenTransactionListUpdateCount
import com.jalrorex.transaction.vm.TransactionListViewModel
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.ui.transaction.IssueCreditActivity
import com.jalrorex.ui.transaction.report.TransactionSummaryFragment
import com.jalrorex.util.pager.TransactionsViewPagerAdapter
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also receives transaction counts from the open-transactions fragment through
 * OpenTransactionListListener.
 */
class TransactionListActivity : BaseTransactionsActivity(), MenuProvider,
    OpenTransactionsListFragment.OpenTransactionListListener {

    private val binding by viewBinding { ActivityTransactionListBinding.inflate(layoutInflater) }
    private lateinit var pagerAdapter: TransactionsViewPagerAdapter
    /**
     * True only when the launching intent named a start tab; it is passed to the open-transactions
     * fragment as its fromFilter argument.
     */
    private var hasPagePosition = false
    /**
     * When true, leaving the screen by back press or toolbar arrow restarts the home activity
     * instead of just finishing.
     */
    private var reloadHomeOnClose = false

    companion object {
        private val TAG = TransactionListActivity::class.java.name
        /**
         * There are at most four pages, so a limit of four keeps every page's fragment alive while
         * the user swipes between tabs.
         */
        const val OFFSCREEN_LIMIT = 4

        /**
         * Page positions follow the order in which setUpViews appends fragments; the open and
         * summary fragments are added only under conditions, so skipping one moves the fragments
         * after it to a lower position.
         */
        const val ALL_TRANSACTIONS_INDEX = 0
        const val OFFLINE_TRANSACTIONS_INDEX = 1
        const val OPEN_ADJUST_TIPS_INDEX = 2
        const val SUMMARIES_INDEX = 3
    }

    /**
     * Index of the selected tab; it defaults to the all-transactions page and is applied to the
     * pager in each onResume.
     */
    private var currentPage = 0

    /**
     * Handed to the pager adapter; onPageSelected indexes into it by pager position.
     */
    private val fragments = arrayListOf<Fragment>()

    private val featuresApi: FeaturesApi by inject()
    private val viewModel: TransactionListViewModel by viewModel()

    override fun onCreateActions() {
        super.onCreateActions()
        // The content view must be set before setUpViews and setUpListeners run, because both
        // reach views through binding.
        setContentView(binding.root)
        //Checking if the intent also has a request to open the activity in its tab.
        intent?.extras?.let {
            if (it.containsKey("currentPagePosition")) {
                // Example: an extra of 2 sets currentPage to 2 and hasPagePosition to true, so
                // onResume scrolls to position 2 and updateMenuItems hides search.
                currentPage = intent.getIntExtra("currentPagePosition", 0)
                hasPagePosition = true
            }
            reloadHomeOnClose = intent.getBooleanExtra("reloadHomeActivityOnClose", false)
        }
        window.setBackgroundDrawable(null)
        // Back presses take the same exit path as the toolbar arrow, so reloadHomeOnClose is
        // honoured either way.
        onBackPressedDispatcher.addCallback {
            exitScreen()
        }
        setUpViews()
        setUpListeners()
        startObservingState()
    }

    private fun exitScreen() {
        if (reloadHomeOnClose) {
            startHomeActivityClearTopAndTask()
        } else {
            finish()
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.trans_toolbar_menu, menu)
        // Menu visibility depends on currentPage and on settings, so it is recomputed as soon as
        // the menu is inflated.
        updateMenuItems()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // An unknown id returns false, leaving the item unhandled by this provider.
        return when (menuItem.itemId) {
            R.id.action_search -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_TRANS_SEARCH)
                startActivity(Intent(this, TransactionSearchActivity::class.java))
                true
            }

            R.id.action_instant_funding -> {
                appendMappedUserAction(UserActions.ACTION_SELECT_INSTANT_FUNDING_TRANS)
                startTransactionListInstantFundingActivity(null)
                true
            }

            R.id.action_issue_credit -> {
                startActivity(Intent(this, IssueCreditActivity::class.java))
                true
            }

            else -> false
        }
    }

    override fun onDestroy() {
        // Drops this activity's references to the page fragments before teardown.
        fragments.clear()
        super.onDestroy()
    }

    private fun updateMenuItems() {
        try {
            // Issue credit is hidden only for cashiers when cashier refunds are off; nothing here
            // makes it visible again.
            if (!settingsApi.cashierRefundEnabled && loginApi.isMerchantCashier) {
                binding.toolbar.menu.findItem(R.id.action_issue_credit)?.isVisible = false
            }

            // findItem returns null when the menu lacks an item, hence the safe calls below.
            val searchItem = binding.toolbar.menu.findItem(R.id.action_search)
            val instantFundingItem = binding.toolbar.menu.findItem(R.id.action_instant_funding)

            // Search is shown on the all-transactions page and on any position outside the known
            // constants, and hidden on the pending, open and summary pages.
            when(currentPage) {
                ALL_TRANSACTIONS_INDEX -> searchItem?.isVisible = true
                OFFLINE_TRANSACTIONS_INDEX, OPEN_ADJUST_TIPS_INDEX, SUMMARIES_INDEX -> searchItem?.isVisible = false
                else -> searchItem?.isVisible = true
            }
            // Instant funding is only ever switched on here, never hidden.
            if (settingsApi.isInstantFundingEnabled) {
                instantFundingItem?.isVisible = true
            }
        } catch (e: IndexOutOfBoundsException) {
            NABLog.e(TAG, e)
        } catch (e: NullPointerException) {
            NABLog.e(TAG, e)
        }
    }

    // CONVENTION: Updates list with values sent via EventBus post.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TransactionListRefreshEvent?) {
        // A null event is ignored, and the refresh is skipped once the activity is no longer
        // valid.
        event?.let {
            if (isActivityValid()) {
                refreshAdapter()
            }
        }
    }

    //region Overrides

    override fun onResume() {
        super.onResume()
        // Restores the page chosen by the intent or by the last tab selection, with a smooth
        // scroll.
        binding.transactionsViewPager.setCurrentItem(currentPage, true)
        updateMenuItems()

        try {
            // Registration happens on every resume and is undone in onPause, so refresh events
            // arrive only while the screen is in the foreground; a registration failure is logged
            // rather than propagated.
            eventBusWrapper.register(this)
        } catch (e: Throwable) {
            NABLog.e(e)
        }
    }

    override fun onPause() {
        eventBusWrapper.unregister(this)
        super.onPause()
    }

    public override fun postEventBusEmptyEvent() {
        // Posts on the default EventBus directly, not through eventBusWrapper.
        EventBus.getDefault().post(EmptyEvent(false))
    }

    //endregion

    @SuppressLint("WrongConstant")
    fun setUpViews() {
        // Here auto batch close means neither manual batch close nor sign-and-tip-on-paper is
        // enabled; in that case no open-transactions fragment is added.
        val isAutoBatchCloseEnabled = !settingsApi.isManualBatchCloseEnabled && !settingsApi.signAndTipOnPaperEnabled
        binding.apply {
            with(toolbar) {
                // Tying the provider to RESUMED keeps the menu present only while the activity is
                // resumed.
                addMenuProvider(
                    this@TransactionListActivity,
                    this@TransactionListActivity,
                    Lifecycle.State.RESUMED
                )
                setNavigationIcon(R.drawable.arrow_back_24)
                setNavigationContentDescription(R.string.back_arrow_description)
                setNavigationOnClickListener { exitScreen() }
                // settingsApi.isAutoBatchCloseEnabled is a separate setting from the local
                // isAutoBatchCloseEnabled computed above.
                if (currentPage == OPEN_ADJUST_TIPS_INDEX && settingsApi.isAutoBatchCloseEnabled) {
                    setTitleToAdjustTips()
                } else {
                    setTitle(R.string.transactions)
                }
            }
        }

        with(fragments) {
            // Order sets page position: first the general list, built from a transaction service
            // core requested with false, then the pending list, built from one requested with
            // true.
            add(
                TransactionListFragment.newInstance(
                    LegacyKoinProvider.transactionServiceFactory.getTransactionServiceCore(false)
                )
            )
            add(
                TransactionListFragment.newInstance(
                    LegacyKoinProvider.transactionServiceFactory.getTransactionServiceCore(true), true, false
                )
            )
            if (!isAutoBatchCloseEnabled) {
                val openTabListFragment = OpenTransactionsListFragment()
                // Tells the open-transactions fragment whether the screen was opened to a specific
                // tab.
                val bundle = bundleOf("fromFilter" to hasPagePosition)
                openTabListFragment.arguments = bundle
                add(openTabListFragment)
            }
            // The summaries tab is added for owners, admins and cashiers, or when managers may
            // access reports.
            if (loginApi.isMerchantOwnerOrAdmin || loginApi.isMerchantCashier || settingsApi.managerCanAccessReports) {
                add(TransactionSummaryFragment())
            }
        }

        pagerAdapter = TransactionsViewPagerAdapter(fragments, supportFragmentManager, lifecycle)
        binding.transactionsViewPager.adapter = pagerAdapter
        binding.transactionsViewPager.offscreenPageLimit = OFFSCREEN_LIMIT
        binding.transactionsViewPager.registerOnPageChangeCallback(object:
            ViewPager2.OnPageChangeCallback() {
            // Only the summary fragment is told when it becomes the selected page; the other pages
            // get no callback.
            override fun onPageSelected(position: Int) {
                val fragment = fragments[position]
                if (fragment is TransactionSummaryFragment) {
                    fragment.onUserSelectedFromViewPager()
                }
            }
        })

        // Tab texts come from getTabTitle by position; the text at the open-transactions position
        // can later be replaced by startObservingState.
        TabLayoutMediator(
            binding.viewPagerTabs, binding.transactionsViewPager
        ) { tab, position -> configureTab(tab, position) }.attach()

        refreshAdapter()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = getTabTitle(position)
    }

    override fun updateTransactionsCount(count: Int) {
        // Forwards the open-transaction count to the view model; startObservingState applies any
        // OpenTransactionListUpdateCount state to the tab text.
        viewModel.updateTransactionCount(count)
    }

    private fun getTabTitle(position: Int): CharSequence {
        return when (position) {
            ALL_TRANSACTIONS_INDEX -> context.getString(R.string.view_all)
            OFFLINE_TRANSACTIONS_INDEX -> context.getString(R.string.pending)
            // This title is read from the view model rather than from a string resource.
            OPEN_ADJUST_TIPS_INDEX -> viewModel.getOpenTransactionTabTitle()
            SUMMARIES_INDEX -> context.getString(R.string.summaries)
            else -> context.getString(R.string.view_all)
        }
    }

    fun setUpListeners() {
        binding.viewPagerTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (!isActivityValid())
                    return

                // currentPage must be updated before the title and menu are refreshed, because
                // both read it.
                currentPage = tab.position
                // The title is reset first and is switched to adjust tips only for the
                // open-transactions position below.
                setTitleToTransactions()
                val isAutoBatchCloseEnabled = !settingsApi.isManualBatchCloseEnabled && !settingsApi.signAndTipOnPaperEnabled

                when (currentPage) {
                    ALL_TRANSACTIONS_INDEX -> appendMappedUserAction(UserActions.ACTION_SELECT_VIEW_ALL)
                    OFFLINE_TRANSACTIONS_INDEX -> appendMappedUserAction(UserActions.ACTION_SELECT_OFFLINE_TRANSACTIONS)
                    OPEN_ADJUST_TIPS_INDEX -> {
                        if (isAutoBatchCloseEnabled) {
                            appendMappedUserAction(UserActions.ACTION_SELECT_SUMMARIES)
                        } else {
                            appendMappedUserAction(UserActions.ACTION_SELECT_ADJUST_TIPS)
                        }
                        // The adjust tips title applies only when the auto batch close setting is
                        // on while the locally computed auto batch close is off.
                        if (settingsApi.isAutoBatchCloseEnabled && !isAutoBatchCloseEnabled)
                            setTitleToAdjustTips()
                        if (!featuresApi.isAdjustTipsSupported)
                            binding.transactionsViewPager.setCurrentItem(OPEN_ADJUST_TIPS_INDEX)
                    }
                    SUMMARIES_INDEX -> appendMappedUserAction(UserActions.ACTION_SELECT_SUMMARIES)
                }

                // Recomputes menu visibility for the newly selected page.
                updateMenuItems()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun startObservingState() {
        lifecycleScope.launch {
            // Collection starts each time the activity resumes and is cancelled when it leaves
            // RESUMED, so tab updates are never applied in the background.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    if (state is OpenTransactionListUpdateCount) {
                        // getTabAt returns null when no tab exists at that position, and the
                        // update is then dropped.
                        binding.viewPagerTabs.getTabAt(OPEN_ADJUST_TIPS_INDEX)?.text = state.openTransactionListTabTitle
                    }
                }
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every page; the call does nothing when no adapter is set.
     */
    fun refreshAdapter() = binding.transactionsViewPager.adapter?.notifyDataSetChanged()

    fun setTitleToAdjustTips() {
        binding.toolbar.setTitle(R.string.adjust_tips)
    }

    fun setTitleToTransactions() {
        binding.toolbar.setTitle(R.string.transactions)
    }
}
