/*
 * Runs the inventory editor screen: a view pager of four pages (items, categories, discounts,
 * modifiers) linked to tabs, plus toolbar menu items for sync, search and a category filter
 * spinner. Selecting a tab logs a user action, sets the toolbar title and menu visibility, and
 * picks which create flow the add button opens; each flow shows a dialog fragment on tablets and
 * starts an activity otherwise. The filter spinner filters the pager through pagerAdapter and
 * stores its index in filterPosition, so the items page and a rebound spinner can reapply it.
 * onCreateActions builds the views before the listeners, onResume registers the sync-complete
 * receiver and restores the current page, and onPause unregisters it.
 */
package com.jalrorex.ui.inventory

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import androidx.annotation.VisibleForTesting
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityEditInventoryBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.api.model.Category
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.broadcast.registerSafeReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.enums.SearchMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.inventory.search.ItemSearchActivity
import com.jalrorex.util.pager.InventoryPagerAdapter
import com.jalrorex.util.spinner.InventoryCategorySpinnerAdapter
import com.jalrorex.view.CustomDiscountEditText
import kotlinx.coroutines.launch

/**
 * Its TaskCallBack start, complete and cancel hooks do nothing; clearAddItemImageView is forwarded
 * to the add-item dialog.
 */
class EditInventoryActivity : BaseReaderActivity(), TaskCallBack {
  /**
   * Picks the create flow that onAddClicked opens; showItemsPage sets ADD_ITEM and switchPage sets
   * the others.
   */
  private enum class AddAction {
    ADD_ITEM,
    ADD_CATEGORY,
    ADD_DISCOUNT,
    ADD_MODIFIERS
  }

  private val binding by viewBinding { ActivityEditInventoryBinding.inflate(layoutInflater) }

  private val pagerAdapter by lazy { InventoryPagerAdapter(supportFragmentManager, lifecycle) }

  private var addAction: AddAction = AddAction.ADD_ITEM
  /**
   * Index into the filter spinner's adapter: NO_FILTER (0), FILTER_BY_FAVORITES (1), or a Category
   * at any higher index.
   */
  private var filterPosition = FILTER_BY_FAVORITES
  private var filtered = false
  /**
   * Kept so onResume can restore the pager page and setUpToolbar can pick the matching title.
   */
  private var tabPosition = ITEMS_POSITION
  private var selectedCategory: Category? = null
  private var selectCategories = false
  /**
   * Bound in bindMenuViews from the filter menu item's action view; showItemsPage reads its
   * adapter only for category filters, which requires this binding first.
   */
  private lateinit var filterSpinner: Spinner
  /**
   * Null until the menu is first prepared, so every use goes through a safe call.
   */
  private var syncActionView: ImageView? = null

  /**
   * Read by onPrepareMenu to show or hide search, filter and sync; true only while the items tab
   * is shown.
   */
  @VisibleForTesting
  var menuItemVisibility = false

  /**
   * Stops the animation on the sync action view once the sync-complete broadcast arrives.
   */
  private val syncReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // Matches the same action string as the IntentFilter registered in onResume.
      if ("com.jalrorex.ui.SYNC_COMPLETE" == intent.action) {
        syncActionView?.clearAnimation()
      }
    }
  }

  private fun setUpViews() {
    setUpToolbar()
    setUpPager()
  }

  private fun setUpListeners() = with(binding) {
    viewPagerTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) {
        // A tab with no valid position is treated as the items tab.
        val position = if (tab.position == TabLayout.Tab.INVALID_POSITION) ITEMS_POSITION else tab.position
        tabPosition = position
        // A tab change clears the shared dialog flag, which re-enables the add button if
        // connectivity allows.
        isEditDialogOpen = false
        when (position) {
          ITEMS_POSITION -> showItemsPage()
          CATEGORIES_POSITION -> {
            appendMappedUserAction(UserActions.ACTION_SELECT_CATEGORIES_PAGE)
            switchPage(R.string.edit_categories, AddAction.ADD_CATEGORY)
          }
          DISCOUNTS_POSITION -> {
            appendMappedUserAction(UserActions.ACTION_SELECT_DISCOUNTS_PAGE)
            switchPage(R.string.edit_discounts, AddAction.ADD_DISCOUNT)
          }
          MODIFIERS_POSITION -> {
            appendMappedUserAction(UserActions.ACTION_SELECT_MODIFIERS_PAGE)
            switchPage(R.string.edit_modifiers, AddAction.ADD_MODIFIERS)
          }
          else -> showItemsPage()
        }
        // Invalidating makes onPrepareMenu run again, so menu visibility follows the new tab.
        invalidateMenu()
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {}
      override fun onTabReselected(tab: TabLayout.Tab) {}
    })

    addButton.setOnClickListener { onAddClicked() }

    // Done after the listener is added so that selecting the categories tab runs its branch and
    // sets ADD_CATEGORY and the title.
    if (selectCategories) {
      viewPagerTabs.selectTab(viewPagerTabs.getTabAt(CATEGORIES_POSITION))
    }
  }

  private fun onAddClicked() {
    // When edits are blocked the no-connectivity alert appears, whether the block comes from an
    // open dialog or from being offline.
    if (isEditAllowed) {
      when (addAction) {
        AddAction.ADD_CATEGORY -> openAddCategory()
        AddAction.ADD_ITEM -> openAddItem()
        AddAction.ADD_DISCOUNT -> openAddDiscount()
        AddAction.ADD_MODIFIERS -> openAddModifiers()
      }
    } else {
      showNoConnectivityAlert(null)
    }
  }

  private fun showItemsPage() {
    appendMappedUserAction(UserActions.ACTION_SELECT_ITEMS_PAGE)
    binding.toolbar.title = if (filtered) {
      getString(R.string.edit_items_filtered)
    } else {
      getString(R.string.edit_items)
    }
    // Reapplies the stored filter; for example filterPosition 3 reads adapter item 3 as a Category
    // and filters by it.
    when (filterPosition) {
      FILTER_BY_FAVORITES -> pagerAdapter.filterByFavorites()
      NO_FILTER -> pagerAdapter.filterByCategory(null)
      else -> pagerAdapter.filterByCategory(
        filterSpinner.adapter.getItem(filterPosition) as Category
      )
    }
    menuItemVisibility = true
    addAction = AddAction.ADD_ITEM
  }

  private fun openAddItem() {
    appendMappedUserAction(UserActions.ACTION_SELECT_ADD_ITEM)
    // On tablets the dialog gets id -1L and the selected category's name, or an empty name when
    // there is none.
    if (mDeviceUtil.isTablet()) {
      AddItemDialogFragment.newInstance(
        -1L, selectedCategory?.name.orEmpty(), EditInventoryMode.CREATE, false
      ).show(supportFragmentManager, FRAGMENT_TAG)
    } else {
      Intent(this, AddItemActivity::class.java).apply {
        // The category name extra is added only when a category filter is active.
        selectedCategory?.let { putExtra("categoryName", it.name) }
        startActivity(this)
      }
    }
  }

  private fun openAddCategory() {
    appendMappedUserAction(UserActions.ACTION_SELECT_ADD_CATEGORY)
    if (mDeviceUtil.isTablet()) {
      AddCategoryDialogFragment.newInstance(
        selectedCategory, EditInventoryMode.CREATE, this
      ).show(supportFragmentManager, String())
    } else {
      Intent(this, AddCategoryActivity::class.java).apply {
        putExtra("MODE", EditInventoryMode.CREATE.toString())
        startActivity(this)
      }
    }
  }

  private fun openAddDiscount() {
    appendMappedUserAction(UserActions.ACTION_SELECT_ADD_DISCOUNT)
    if (mDeviceUtil.isTablet()) {
      AddDiscountDialogFragment.newInstance(
        null, EditInventoryMode.CREATE, CustomDiscountEditText.MoneyPickerMode.PERCENT, this
      ).show(supportFragmentManager, String())
    } else {
      Intent(this, AddDiscountActivity::class.java).apply {
        putExtra("MODE", EditInventoryMode.CREATE.toString())
        startActivity(this)
      }
    }
  }

  private fun openAddModifiers() {
    appendMappedUserAction(UserActions.ACTION_SELECT_ADD_MODIFIER)
    if (mDeviceUtil.isTablet()) {
      AddModifiersDialogFragment.newInstance(
        null, EditInventoryMode.CREATE
      ).show(supportFragmentManager, ADD_MODIFIER_TAG)
    } else {
      startActivity(Intent(this, AddModifiersActivity::class.java))
    }
  }

  private fun setUpToolbar() = with(binding) {
    val menuProvider = object : MenuProvider {
      override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.edit_inventory_menu, menu)
      }

      override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
          R.id.action_sync -> {
            appendMappedUserAction(UserActions.ACTION_SYNC_EDIT_MODE)
            // Runs the click listener that bindMenuViews placed on the sync action view, which
            // starts performSync.
            syncActionView?.performClick()
          }

          R.id.action_search -> {
            appendMappedUserAction(UserActions.ACTION_SELECT_SEARCH)
            startActivity(Intent(context, ItemSearchActivity::class.java).apply {
              putExtra("searchMode", SearchMode.INVENTORY)
            })
          }

          R.id.action_filter -> {
            // Opens the spinner embedded as the filter item's action view.
            filterSpinner.performClick()
          }

          else -> {
            // Returning false leaves unknown items for other menu handlers.
            return false
          }
        }
        return true
      }

      override fun onPrepareMenu(menu: Menu) {
        // Sync stays hidden in test-drive mode even on the items tab.
        menu.findItem(R.id.action_sync).isVisible = !generalApi.isTestDrive && menuItemVisibility
        menu.findItem(R.id.action_search).isVisible = menuItemVisibility
        menu.findItem(R.id.action_filter).isVisible = menuItemVisibility
        // Rebinds the action views on every prepare, because each call reads the views from the
        // menu it is given.
        bindMenuViews(menu)
      }
    }

    addMenuProvider(menuProvider)
    // At creation tabPosition is still ITEMS_POSITION, so the first title is an items title.
    val titleRes = when (tabPosition) {
      ITEMS_POSITION -> if (filtered) R.string.edit_items_filtered else R.string.edit_items
      CATEGORIES_POSITION -> R.string.edit_categories
      DISCOUNTS_POSITION -> R.string.edit_discounts
      MODIFIERS_POSITION -> R.string.edit_modifiers
      else -> R.string.edit_items
    }

    setSupportActionBar(toolbar)
    toolbar.apply {
      title = getString(titleRes)
      setNavigationIcon(R.drawable.close_white)
      setNavigationContentDescription(R.string.close)
      setNavigationOnClickListener { onCloseClicked() }
    }
  }

  @SuppressLint("WrongConstant")
  private fun setUpPager() = with(binding) {
    inventoryViewPager.apply {
      adapter = pagerAdapter
      // A limit of 4 keeps all four pages alive offscreen.
      offscreenPageLimit = INVENTORY_PAGE_LIMIT
    }

    val titles = listOf(
      getString(R.string.items_caps),
      getString(R.string.categories),
      getString(R.string.discounts_caps),
      getString(R.string.modifiers_caps)
    )

    TabLayoutMediator(viewPagerTabs, inventoryViewPager) { tab: TabLayout.Tab, position: Int ->
      tab.text = titles[position]
    }.attach()
  }

  private fun bindMenuViews(menu: Menu) {
    syncActionView = menu.findItem(R.id.action_sync).actionView as ImageView
    syncActionView?.setOnClickListener {
      // performSync runs in lifecycleScope, so it is cancelled when the activity is destroyed.
      lifecycleScope.launch { performSync(syncActionView, this@EditInventoryActivity) }
    }

    // Checked before reassigning: the first bind keeps the spinner's default, and later binds
    // restore filterPosition only if it is still in range; for example, filterPosition 5 with 4
    // entries is skipped.
    val restoreFilter = ::filterSpinner.isInitialized
    filterSpinner = menu.findItem(R.id.action_filter).actionView as Spinner
    setUpFilterSpinner()
    if (restoreFilter && filterPosition < filterSpinner.adapter.count) {
      // Passing false selects the entry without animating it.
      filterSpinner.setSelection(filterPosition, false)
    }

    // Recomputed on every bind, so the next prepare hides the items-only menu entries off the
    // items tab.
    menuItemVisibility = tabPosition == ITEMS_POSITION
  }

  private fun onCloseClicked() {
    startHomeActivityClearTopAndTask()
    finish()
  }

  private fun setUpFilterSpinner() {
    filterSpinner.apply {
      // Each bind creates a new adapter, so its categories come from mInventoryApi at that moment.
      adapter = InventoryCategorySpinnerAdapter(mInventoryApi)
      onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parentView: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
          filterPosition = position
          when (position) {
            FILTER_BY_FAVORITES -> {
              pagerAdapter.filterByFavorites()
              binding.toolbar.setTitle(R.string.edit_items_filtered)
              selectedCategory = null
              filtered = true
            }
            NO_FILTER -> {
              pagerAdapter.filterByCategory(null)
              binding.toolbar.setTitle(R.string.edit_items)
              selectedCategory = null
              filtered = false
            }
            else -> {
              // The category is kept so that new items and categories created while filtering use
              // it.
              selectedCategory = filterSpinner.adapter.getItem(position) as Category
              pagerAdapter.filterByCategory(selectedCategory)
              binding.toolbar.setTitle(R.string.edit_items_filtered)
              filtered = true
            }
          }
        }

        override fun onNothingSelected(parentView: AdapterView<*>?) {}
      }
    }
  }

  override fun clearAddItemImageView() {
    // Looks up the add-item dialog that openAddItem shows under FRAGMENT_TAG on tablets.
    val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as AddItemDialogFragment
    fragment.clearAddItemImageView()
  }

  /**
   * Edits need no open edit dialog and a live internet connection.
   */
  val isEditAllowed: Boolean get() = !isEditDialogOpen && connectivityVerifier.isConnectedToInternet

  override fun taskStart() = Unit

  override fun taskComplete() = Unit

  override fun taskCancelled() = Unit

  override fun onCreateActions() {
    super.onCreateActions()
    setContentView(binding.root)

    if (mDeviceUtil.isTablet()) {
      // On tablets the window background is removed.
      window.setBackgroundDrawable(null)
    }

    intent.extras?.run {
      selectCategories = getBoolean(SELECT_CATEGORIES_TAB, false)
    }
    // Views come first so the pager and tabs exist before setUpListeners selects the categories
    // tab.
    setUpViews()
    setUpListeners()
  }

  override fun onResume() {
    super.onResume()
    // Registered on each resume and matched by the unregister in onPause.
    registerSafeReceiver(syncReceiver, IntentFilter("com.jalrorex.ui.SYNC_COMPLETE"))
    isEditDialogOpen = false
    // Returns the pager to the last selected tab and refreshes its pages.
    binding.inventoryViewPager.currentItem = tabPosition
    pagerAdapter.notifyDataSetChanged()
  }

  override fun onPause() {
    try {
      // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
      // logged, and clearAnimation is skipped in that case.
      unregisterReceiver(syncReceiver)
      syncActionView?.clearAnimation()
    } catch (e: IllegalArgumentException) {
      NABLog.e(TAG, e)
    }
    super.onPause()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards every result to the add-item dialog found under FRAGMENT_TAG.
    val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as AddItemDialogFragment
    fragment.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * Used for the non-item tabs: it sets the title, hides the items-only menu entries and sets the
   * add flow.
   */
  private fun switchPage(resId: Int, addAction: AddAction) {
    binding.toolbar.setTitle(resId)
    menuItemVisibility = false
    this.addAction = addAction
  }

  companion object {
    private val TAG: String = EditInventoryActivity::class.java.simpleName
    const val ADD_MODIFIER_TAG = "addModifiers"
    /**
     * Tab positions match the order of the titles in setUpPager.
     */
    const val CATEGORIES_POSITION = 1
    const val DISCOUNTS_POSITION = 2
    /**
     * Filter indices share values with tab positions but index the spinner adapter, not the tabs.
     */
    const val FILTER_BY_FAVORITES = 1
    const val FRAGMENT_TAG = "addItemFragment"
    const val INVENTORY_PAGE_LIMIT = 4
    const val ITEMS_POSITION = 0
    const val MODIFIERS_POSITION = 3
    const val NO_FILTER = 0
    const val SELECT_CATEGORIES_TAB = "selectCategories"
    /**
     * Lives in the companion object, so every instance shares it; onResume and tab changes reset
     * it to false.
     */
    var isEditDialogOpen = false
  }
}
