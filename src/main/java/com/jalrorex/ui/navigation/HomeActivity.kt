/*
 * Sets up the home screen's fragments for the device class, wires barcode scanning, and routes
 * scanned codes and quick items into inventory and the cart. Creation lays out either the tablet
 * pair, a sale screen and a cart, or the phone sell fragment. It then registers for ticket events,
 * puts a handed-in amount into the cart, and loads the inventory on the io dispatcher before the
 * express check. A scan is looked up off the main thread. A match goes into the cart at the price
 * carrying that barcode, and no match leads through dialogs that validate the fields and save a
 * new item or price through InventoryItemTask before adding it.
 */
package com.jalrorex.ui.navigation

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityMainBinding
import ban.card.payanywhere.databinding.QuickItemViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.util.getPricesList
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.events.OpenTicketSelectedEvent
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.inventory.InventoryItemTask
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.ui.sale.SellFragment
import com.jalrorex.ui.sale.cart.CartFragment
import com.jalrorex.ui.sale.express.ExpressSaleActivity
import com.jalrorex.util.list.AddToExistingItemAdapter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import java.util.Vector

/**
 * The home screen of the retail and QSR themes: the item library (with the cart beside it on
 * tablets), the left menu, the sync icon, and barcode scans that add items to the cart or, for an
 * unknown barcode, create a quick item.
 */
class HomeActivity : AbstractHomeActivity() {

    /**
     * Inflated lazily on first use, which is the setContentView call in onCreateActions.
     */
    val binding: ActivityMainBinding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    /** The phone's sell screen; null on tablets. */
    var sellFragment: SellFragment? = null
        /**
         * Only setUpFragments assigns these fragment references, so one side is always null for a
         * given device class.
         */
        private set

    /** The tablet's tabbed sale screen; null on phones. */
    var tabletHomeFragment: TabletHomeFragment? = null
        private set

    /** The tablet's cart beside the sale screen; null on phones. */
    var cartFragment: CartFragment? = null
        private set

    /** Opens the express sale when the inventory has no items (set by the login sync). */
    var showExpress: Boolean = false
        private set

    /**
     * Set by setManualSync and consumed at the next sync completion, which then shows a message
     * and clears it.
     */
    private var manualSync = false

    /**
     * Exposes the base class's inventory API, so the coroutines and dialogs outside this class can
     * reach it.
     */
    val inventoryApi: InventoryApi get() = mInventoryApi

    val barcodeScannerApi: BarcodeScannerFactory by inject()

    /**
     * The phone sell fragment is tried first; on tablets only the home fragment is set, so its
     * toolbar is used.
     */
    override val toolbar: MaterialToolbar?
        get() = sellFragment?.toolbar ?: tabletHomeFragment?.toolbar

    /**
     * This listener is passed to the scanner on every resume, so each scanner event arrives here.
     */
    private val barcodeScannerListener = object : BarcodeScannerListener {
        override fun onInitialize() {}

        override fun onConnected() = handleBarcodeConnected()

        override fun onDisconnected() = handleBarcodeDisconnected()

        override fun onError(error: String?) = handleScanError(error)

        override fun onBarcodeScanSuccessful(data: String?, barcodeScanner: BarcodeScanner?, btScan: Boolean) {
            // A scan missing its data or its scanner is ignored.
            if (data == null || barcodeScanner == null) return
            // Handling is posted to the UI thread, since it touches views and the scanner's
            // calling thread is not fixed.
            runOnUiThread { barcodeScannerListenerHandle(this@HomeActivity, barcodeScanner, data, btScan) }
        }

        override fun onBarcodeScanCancelled() = handleBarcodeScanCancelled()
    }

    override fun onCreateActions() {
        super.onCreateActions()
        // When the base setup is finishing or restarting, nothing here is set up.
        if (isFinishing || restartOnSettingsInvalid()) return
        setContentView(binding.root)
        syncIcon = binding.syncIcon
        // The express flag defaults to false when the intent does not carry it.
        showExpress = intent.getBooleanExtra(EXTRA_SHOW_EXPRESS, false)
        // The drawer fragment is null when the found fragment is not a
        // LeftNavigationDrawerFragment.
        mLeftNavigationDrawerFragment = supportFragmentManager.findFragmentById(R.id.left_navigation_drawer) as? LeftNavigationDrawerFragment
        // Fragments are placed before the event registration, so a ticket event can find the cart.
        setUpFragments()
        // A ticket tapped in the tickets list comes back here (onOpenTicketSelected), also while stopped.
        eventBusWrapper.register(this)
        // An amount handed in by another app (the intent's "amountDue") goes into the cart.
        if (!mAmount.isNullOrBlank()) lifecycleScope.launch { AddAmountToCartCoroutine(this@HomeActivity).run() }
        displayTutorialActivityTutorialIfFirstTime()
        lifecycleScope.launch {
            // Inventory loads on the io dispatcher, and the express check then runs back on the
            // main thread; a null list counts as empty.
            val items = withContext(dispatchers.io) { LoadInventoryItemsCoroutine(this@HomeActivity).run() }
            ItemsExpressCheckCoroutine(items.orEmpty(), this@HomeActivity).run()
        }
    }

    private fun setUpFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        if (mDeviceUtil.isTablet()) {
            // A fragment already in its container, such as after recreation, is reused, and a new
            // one is made only when none is found.
            val home = supportFragmentManager.findFragmentById(R.id.itemGridFragment) as? TabletHomeFragment ?: TabletHomeFragment()
            val cart = supportFragmentManager.findFragmentById(R.id.cartFragment) as? CartFragment
                ?: CartFragment.newInstance(false, mIsTicketActive, activeTicketReceipt)
            transaction.replace(R.id.itemGridFragment, home)
            transaction.replace(R.id.cartFragment, cart)
            tabletHomeFragment = home
            cartFragment = cart
        } else {
            val sell = supportFragmentManager.findFragmentById(R.id.container) as? SellFragment ?: SellFragment()
            transaction.replace(R.id.container, sell)
            sellFragment = sell
        }
        // The commit is asynchronous, so the fragments are attached after this method returns even
        // though the references are already set.
        transaction.commit()
    }

    /** A ticket tapped in the tickets list: the cart is emptied and holds the ticket, which the sale now belongs to. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenTicketSelected(event: OpenTicketSelectedEvent) {
        // An event that carries no ticket changes nothing.
        val ticket = event.activeTicket ?: return
        // The cart is cleared before the ticket is set, so the ticket's items don't mix with what
        // was there.
        clearCart()
        setUpCartForActiveTicket(ticket)
    }

    override fun setSupportActionBar(toolbar: MaterialToolbar?) {
        // The base action bar is not set here; a non-null toolbar only wires the drawer, and null
        // is ignored.
        toolbar?.let(::setupDrawerLayout)
    }

    override fun onResume() {
        super.onResume()
        // The scanner is initialized on every resume with this activity's listener and the camera
        // capture activity.
        barcodeScannerApi.initializeBarcodeScanner(true, CameraBarcodeCaptureActivity::class.java, barcodeScannerListener)
    }

    override fun onDestroy() {
        // The scanner is released before the base teardown runs.
        releaseBarcodeScanner()
        super.onDestroy()
    }

    private fun releaseBarcodeScanner() {
        barcodeScannerApi.disconnectAndReleaseScanner()
    }

    /**
     * Any cart change refreshes whichever sale screen exists and the reader status.
     */
    override fun onCartChanged(item: InventoryItem?) {
        sellFragment?.refreshForBarcode()
        tabletHomeFragment?.refreshForBarcode()
        updateReaderStatusBasedOnCart()
    }

    override fun performAfterSyncCompleteTask(intent: Intent?) {
        // Only a sync the user asked for shows the message, and the flag is reset so later
        // automatic syncs stay silent.
        if (manualSync) {
            manualSync = false
            showSnackBarMessageShort(R.string.sync_completed)
        }
        sellFragment?.refreshForBarcode()
        tabletHomeFragment?.refreshForBarcode()
    }

    /** Marks the next sync as asked for by the user, who then hears when it is done. */
    fun setManualSync(manual: Boolean) {
        manualSync = manual
    }

    override fun showOpenCashDrawerMenu() {
        sellFragment?.setCashDrawerActive(isCashDrawerActive)
        tabletHomeFragment?.setCashDrawerActive(isCashDrawerActive)
    }

    /** The express (keypad) sale: the express tab on tablets, its own screen on phones. */
    fun launchExpressSale() {
        if (isFinishing) return
        // The presence of the tablet fragment decides between the express tab and the separate
        // express screen.
        val home = tabletHomeFragment
        if (home != null) {
            home.showExpressSale()
        } else {
            // The current transaction mode goes along as the "saleMode" extra.
            startActivity(Intent(this, ExpressSaleActivity::class.java).putExtra("saleMode", mTransactionMode))
        }
    }

    /** The tablet cart's charge button follows the express amount typed. */
    fun handleQuickSaleCartChargeButton(amount: String) {
        // On phones there is no cart fragment, so this does nothing.
        cartFragment?.handleQuickSaleChargeButton(amount)
    }

    fun setQuickSaleCartTotalText() {
        cartFragment?.setQuickSaleCartTotalText()
    }

    // region Barcodes

    /**
     * A scanned barcode: a membership card opens the member's profile, an item's barcode adds the
     * item to the cart, and an unknown barcode offers to create an item for it.
     */
    fun handleBarcodeScan(barcodeScanner: BarcodeScanner?, barcode: String?, fromBTScan: Boolean) {
        // A blank barcode, or an activity no longer valid, stops the scan here.
        if (barcode.isNullOrBlank() || !isActivityValid()) return
        lifecycleScope.launch {
            // The search runs on the io dispatcher; any result at all counts as a known barcode.
            val found = withContext(dispatchers.io) { inventoryApi.getItemsBySearchText(barcode, true) }
            if (found.isNotEmpty()) {
                // addBarcodeItemToCart searches again by itself and takes the first match.
                withContext(dispatchers.io) { addBarcodeItemToCart(barcode) }
                addQuickItemRefreshAndNotify(this@HomeActivity, fromBTScan)
            } else if (generalApi.isTestDrive) {
                showSnackBarMessageShort(R.string.barcode_search_not_available_testdrive)
            } else {
                // An unknown barcode outside test drive offers to create an item or add a price.
                showAddItemDialog(barcode)
            }
        }
    }

    /** Adds the item whose price carries [barcode] to the cart, at that price. */
    suspend fun addBarcodeItemToCart(barcode: String) {
        val item = inventoryApi.getItemsBySearchText(barcode, true).firstOrNull() ?: return
        // The price must carry the exact barcode. For example, with prices "Small" on 111 and
        // "Large" on 222, scanning 222 picks Large.
        val price = item.getPricesList(inventoryApi).firstOrNull { it.barcode == barcode }
        // The price falls back from the matched price, to the item's own price, to an empty Money.
        val basePrice = price?.let { Money(it.price) } ?: item.price ?: Money()
        withContext(dispatchers.main) {
            // With no matching price, -1 is passed as the price key.
            handleAddItemToCartFromAdapters(price, item, basePrice, price?.nabPk ?: -1L, null)
            sellFragment?.refreshForBarcode()
            tabletHomeFragment?.refreshForBarcode()
        }
    }

    /** Tells briefly whether the scanned item went into the cart. */
    fun showCameraBarcodeScanStatusDialog(success: Boolean) {
        if (!isActivityValid()) return
        // The dialog cannot be cancelled by the user, so the delayed dismiss below is what closes
        // it.
        val dialog = AlertDialog.Builder(this)
            .setMessage(if (success) R.string.item_added_to_cart else R.string.msg_barcode_not_found)
            .setCancelable(false)
            .show()
        // The check skips a dialog that is already gone by the time the delay ends.
        Handler(Looper.getMainLooper()).postDelayed({ if (dialog.isShowing) dialog.dismiss() }, BARCODE_SCAN_STATUS_DIALOG_DELAY)
    }

    /** An unknown barcode: create a new item for it, or add it to an existing item as a new price. */
    private fun showAddItemDialog(barcode: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.add_item)
            .setMessage(R.string.barcode_add_inventory)
            .setNeutralButton(R.string.cancel, null)
            .setNegativeButton(R.string.add_as_new) { dialog, _ ->
                dialog.dismiss()
                showQuickItemDialog(barcode, true)
            }
            .apply {
                // Adding to an existing item is offered only when the inventory has items.
                if (inventoryApi.getItems().isNotEmpty()) {
                    setPositiveButton(R.string.add_to_existing) { dialog, _ ->
                        dialog.dismiss()
                        showQuickItemDialog(barcode, false)
                    }
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun showQuickItemDialog(barcode: String, quickItem: Boolean) {
        val view = QuickItemViewBinding.inflate(layoutInflater)
        // The adapter is given the name, price-name and price fields, so picking an item in the
        // list can fill them.
        val adapter = AddToExistingItemAdapter(null, view.quickItemName, view.quickPriceName, view.quickPriceValueEditText)
        adapter.submitList(inventoryApi.getItems())
        view.list.layoutManager = LinearLayoutManager(this)
        view.list.adapter = adapter
        view.quickPriceBarcode.setText(barcode)
        // The base class's item image view now points at this dialog's image.
        mItemImageView = view.itemImage
        // A new item gets a base-price name and no list. An existing item instead shows the list,
        // fixes the name field to a prompt, and hides tax and image.
        if (quickItem) {
            view.quickPriceName.setText(R.string.base_price)
            view.list.visibility = View.GONE
        } else {
            view.quickItemName.isFocusable = false
            view.quickItemName.setText(R.string.select_item_below)
            view.taxSwitch.visibility = View.GONE
            view.itemImage.visibility = View.GONE
            view.list.visibility = View.VISIBLE
        }
        view.quickItemName.addTextChangedListener(ItemNameTextWatcher(view.quickItemName, this))
        view.quickPriceValueEditText.addTextChangedListener(PriceFormattingWatcher(view.quickPriceValueEditText, this))
        view.quickPriceBarcode.addTextChangedListener(BarcodeFieldWatcher(view.quickPriceBarcode, this))
        // The positive button gets its real listener after show, so an invalid form keeps the
        // dialog open instead of dismissing it.
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (quickItem) R.string.quick_new_item else R.string.add_existing_title)
            .setView(view.root)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save, null)
            .setCancelable(false)
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Invalid input leaves the dialog open with the field errors shown.
            if (!validateQuickItem(view, quickItem)) return@setOnClickListener
            lifecycleScope.launch {
                QuickItemSaveCoroutine(
                    quickItem, this@HomeActivity, view.quickItemName.text.toString(), true, dialog,
                    view.quickPriceName, view.quickItemName, view.taxSwitch, view.quickPriceValueEditText,
                    view.quickPriceBarcode, null, adapter,
                ).run()
            }
        }
    }

    private fun validateQuickItem(view: QuickItemViewBinding, quickItem: Boolean): Boolean {
        // The name is checked only for a new item, because for an existing item the field holds
        // the prompt text.
        val nameValid = !quickItem || validateItemNameField(view.quickItemName)
        // The value check runs only when the price is present, since && stops at the first
        // failure.
        val priceValid = validatePriceField(view.quickPriceValueEditText) && validatePriceValueField(view.quickPriceValueEditText)
        val barcodeValid = validateBarcodeField(view.quickPriceBarcode)
        // The three checks are computed separately, so every failing field shows its error at
        // once.
        return nameValid && priceValid && barcodeValid
    }

    /** The item name must be given and not be taken by another item. */
    fun validateItemNameField(field: EditText): Boolean {
        val name = field.text.toString().trim()
        // The error is cleared when the name is valid, and the result is read back from that
        // error.
        field.error = when {
            name.isEmpty() -> getString(R.string.error_item_name_empty)
            // The duplicate check uses the trimmed name.
            checkForDuplicateItem(name) -> getString(R.string.item_already_exists)
            else -> null
        }
        return field.error == null
    }

    /** The price must be given. */
    fun validatePriceField(field: PreventCursorPositionEditText): Boolean {
        if (field.text.isNullOrBlank()) {
            // An empty price field gets a zero-dollar hint as well as the error.
            field.setHint(R.string.zero_dollar)
            field.error = getString(R.string.empty_item_price_title)
            return false
        }
        return true
    }

    /** The price must be above zero. */
    fun validatePriceValueField(field: PreventCursorPositionEditText): Boolean {
        val text = field.text?.toString().orEmpty()
        // Text whose Money is not above zero, such as a zero amount, is marked invalid.
        if (text.isNotBlank() && !Money(text).isGreaterThanZero) {
            field.error = getString(R.string.invalid_price)
            return false
        }
        // Blank text returns false without an error here; validatePriceField reports that case.
        return text.isNotBlank()
    }

    /** The barcode must be given. */
    fun validateBarcodeField(field: EditText): Boolean {
        if (field.text.isNullOrBlank()) {
            field.error = getString(R.string.barcode_empty_error)
            return false
        }
        return true
    }

    /** Creates the quick item with one price carrying the barcode, saves it, and adds it to the cart. */
    fun addQuickItem(
        itemName: String,
        addToCart: Boolean,
        dialog: AlertDialog,
        priceNameField: EditText,
        quickItemName: EditText,
        taxable: CheckBox,
        priceField: PreventCursorPositionEditText,
        barcodeField: EditText,
        imageUri: Uri?,
    ) {
        val barcode = barcodeField.text.toString()
        val price = Money(priceField.text.toString())
        // When the item cannot be created, the unable-to-save handler runs and nothing is saved.
        val newItem = inventoryApi.newInventoryItem(
            itemName, price, taxable.isChecked, imageUri?.toString(), null,
            false, false, false, false, false,
        ) ?: return addQuickItemShowUnableToSave(this)
        // The new price carries the barcode and starts with zero quantities.
        inventoryApi.newInventoryPrices(priceNameField.text.toString(), price, newItem, barcode, ItemQuantity.ZERO, false, ItemQuantity.ZERO)
        val prices = newItem.getPricesList(inventoryApi)
        // The item's price and priceId are taken from the first price listed for it.
        prices.firstOrNull()?.let {
            newItem.price = Money(it.price)
            newItem.priceId = it.nabPk
        }
        // The item is saved with its prices, and the save result then decides the cart step.
        saveItem(newItem, prices) { result -> addQuickItemCoroutine(result, dialog, this, newItem, barcode, addToCart) }
    }

    /** Adds the barcode to [item] as a new price, saves it, and adds it to the cart. */
    fun addToExistingItem(
        item: InventoryItem?,
        itemName: String,
        addToCart: Boolean,
        dialog: AlertDialog,
        priceNameField: EditText,
        priceField: PreventCursorPositionEditText,
        barcodeField: EditText,
    ) {
        // With no item picked from the list, only a message is shown and nothing is saved.
        if (item == null) {
            showSnackBarMessageShort(R.string.pick_item_list)
            return
        }
        val barcode = barcodeField.text.toString()
        // The existing prices are kept and the new one is appended; a blank price name takes the
        // item name.
        val prices = item.getPricesList(inventoryApi).toMutableList()
        // When no price is created, the item is saved with its existing prices only.
        inventoryApi.newInventoryPrices(
            priceNameField.text.toString().ifBlank { itemName }, Money(priceField.text.toString()), item, barcode,
            ItemQuantity.ZERO, false, ItemQuantity.ZERO,
        )?.let(prices::add)
        saveItem(item, prices) { result -> addToExistingItemCoroutine(result, dialog, this, barcode, addToCart, item) }
    }

    private fun saveItem(item: InventoryItem, prices: List<DbPrices>, onSaved: suspend (Any?) -> Unit) {
        // The two extra lists are passed empty.
        InventoryItemTask(item, prices, ArrayList(), ArrayList(), object : TaskCallBackWithResponse {
            override fun taskStart() = showProgressDialog(getString(R.string.saving))

            // The progress dialog is dismissed on the UI thread, because the task's callbacks may
            // come from another thread.
            override fun taskComplete() = runOnUiThread { dialogCreator.dismissCurrentDialog() }

            override fun taskCancelled() = runOnUiThread { dialogCreator.dismissCurrentDialog() }

            override fun handleResponse(response: Any?) {
                // A null response is treated as a one-element vector holding false, which counts
                // as a failed save; onSaved runs in the lifecycle scope.
                lifecycleScope.launch { onSaved(response ?: Vector(listOf(false))) }
            }
        }).execute()
    }

    // endregion

    companion object {
        val LOG_TAG: String = HomeActivity::class.java.simpleName
        /**
         * Read in onCreateActions to set showExpress.
         */
        const val EXTRA_SHOW_EXPRESS = "showExpress"
    }
}
