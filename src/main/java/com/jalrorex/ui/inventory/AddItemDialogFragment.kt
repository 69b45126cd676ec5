/*
 * Creates, edits or deletes one inventory item through a form of name, category, tax and favorite
 * flags, image, option sets and a list of price rows, each holding a name, a price and a barcode.
 * setUpViews loads the item off the main thread and then hands the form to ItemFormInitializer.
 * For an existing item, setUpPrices loads its option sets and DbPrices, and populateFromItem fills
 * the rows. trySave validates the form, builds or updates the InventoryItem and its DbPrices, and
 * passes them to AddItemViewModel, whose results come back through emit while the fragment is
 * resumed. The rows in pricesList, the stored prices in itemPrices and the per-price stock in
 * stockList are kept aligned by index, and the last row in pricesList is an empty row that grows
 * the list when typed into.
 */
package com.jalrorex.ui.inventory

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentAddEditItemBinding
import ban.card.payanywhere.databinding.PriceRowBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.Consts
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbMultimediaItem
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.PriceWithStock
import com.jalrorex.api.util.getPricesList
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.enums.ImageType
import com.jalrorex.events.OptionSetsSelectedEvent
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.presentation.util.DebouncedClickListener
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.CustomEditText
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.util.debug.debugAssert
import com.jalrorex.util.image.ImageHandlerCompat
import com.jalrorex.util.toAbbrev
import extensions.finishedOrFinishing
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Doubles as its own toolbar MenuProvider and as the collector of AddItemViewModel's UI state. It
 * also subscribes to the event bus for option-set selections, between onCreateView and onDestroy.
 */
@Suppress("NAME_SHADOWING")
class AddItemDialogFragment : BaseDialogFragment(),
    MenuProvider,
    UiStateFlowCollector<AddItemViewModel.AddItemUiState> {

    internal val binding: FragmentAddEditItemBinding by viewBinding(FragmentAddEditItemBinding::bind)
    val inventoryApi: InventoryApi by inject()
    private val itemOptionsApi: ItemOptionsApi by inject()
    val viewModel: AddItemViewModel by inject()
    private val barcodeScannerFactory: BarcodeScannerFactory by inject()
    private val fileApi: IFileApi by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    /**
     * Set with compareAndSet in startBarcodeScan so that a second tap cannot start another scan on
     * the terminal path before the first one returns.
     */
    internal val isScanInProgress = AtomicBoolean(false)
    /**
     * Option sets the item had when it was loaded in UPDATE mode. They stay as loaded and are
     * compared against selectedOptionSets to work out what was added or removed.
     */
    private val originalOptionSets = ArrayList<DbOptionSets>()
    /**
     * Latest selection from the modifier picker. It stays empty until an OptionSetsSelectedEvent
     * arrives, which is why the pickers fall back to originalOptionSets.
     */
    private val selectedOptionSets = ArrayList<DbOptionSets>()
    private var hasItemImage = false
    /**
     * Guards trySave against a second save while one is running. It is cleared whenever
     * validation, the duplicate check or the view model reports failure.
     */
    private var isSaving = false
    private var isFromSaleScreen = false
    private var selectedCategory: Category? = null
    internal var categoryDrawable: Drawable? = null
    private var editMode = EditInventoryMode.CREATE
    private var imageFile: File? = null
    private var previousImageFile: File? = null
    /**
     * Reset to -1 whenever an image is chosen. Nothing in this class reads it.
     */
    private var selectedImageOption = -1
    var inventoryItem: InventoryItem? = null
    var categories: List<Category> = listOf()
    /**
     * Stored DbPrices of the item, in the same order as the price rows. Filled on load in UPDATE
     * mode, grown by addNewPrice while saving, and emptied by onSaveFailed in CREATE mode.
     */
    private var itemPrices =
        mutableListOf<DbPrices>()
    private var itemId: Long = 0
    private var sourceTag: String = ""
    /**
     * The empty row at the bottom of pricesList. Typing into it makes it a normal row and appends
     * a new one that takes over this role, so identity checks against it tell the trailing row
     * apart.
     */
    internal var lastPriceRow: ConstraintLayout? = null

    /**
     * Row that receives the next scanned barcode. onBarcodeRowClicked sets it before a scan
     * starts, and showScannedBarcode resets it to 0 once the barcode is written.
     */
    private var focusedPriceRowIndex: Int = 0
    private var isPriceRowFocused = false

    /**
     * True from a manual-entry pick in the scanner chooser until any price name or value field
     * changes focus.
     */
    var isManualBarcodeEntry = false

    /**
     * Scratch values for savePriceRows: each loop pass copies them from that row's stock entry
     * before addNewPrice or updateExistingPrice reads them. The -1 starting value is only a
     * placeholder until the first pass.
     */
    private var currentStockQuantity: ItemQuantity = ItemQuantity(-1)
    private var currentLowStock: ItemQuantity = ItemQuantity(-1)

    /**
     * Index found by setPriceRowId or tryMatchPriceRow for the row being typed in. It is reset to
     * 0, together with hasSelectedPriceRow, when a row is removed.
     */
    var selectedPriceRowIndex: Int = 0
    var hasSelectedPriceRow: Boolean = false
    /**
     * Cleared once the first price row has its initial text, in CREATE setup or when an item
     * without stored prices is populated.
     */
    internal var isInitialPriceSetup: Boolean = true
    private var currentStockEnabled: Boolean = false

    /**
     * One PriceWithStock per filled price row, index-aligned with the rows. It is rebuilt from the
     * rows, from stored prices, or from the manage-stock screens, and it supplies the stock fields
     * when saving.
     */
    val stockList = mutableListOf<PriceWithStock>()
    /**
     * Snapshot of the stored prices taken once, on the first populatePriceRows. hasUnsavedChanges
     * compares the current rows against it.
     */
    private val originalStockList = mutableListOf<PriceWithStock>()
    var isFractionalQuantity: Boolean = false
    /**
     * Created in onCreate because it needs the activity's result registry and a context.
     */
    private lateinit var imageHandlerCompat: ImageHandlerCompat

    /**
     * Result of the camera capture activity. It is handed to the factory's camera scanner, which
     * is expected to report the barcode back through barcodeScannerListener.
     */
    private val cameraScanLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // 9001 is the request code expected by the camera barcode scanner
            barcodeScannerFactory.cameraBarcodeScanner?.handleOnActivityResult(
                Consts.RESULT_BARCODE_CAPTURE, it.resultCode, it.data
            )
        }

    /**
     * The manage-stock activity's result is handled in a coroutine so that onManageStockResult
     * runs on the lifecycle scope.
     */
    private val manageStockLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { lifecycleScope.launch { onManageStockResult(it.resultCode, it.data) } }


    /**
     * Each flag that is acted on is acknowledged back to the view model, so the same state is not
     * handled again when collection restarts on the next resume. A failed save is acknowledged
     * inside onSaveFailed.
     */
    override suspend fun emit(value: AddItemViewModel.AddItemUiState) {
        if (value.useCaseCallFinishedSuccessfully) {
            // A successful save or delete returns to the inventory list, clearing the task so this
            // form cannot be reached with Back.
            startActivity(
                Intent(
                    activity,
                    EditInventoryActivity::class.java
                ).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )

            viewModel.successfulUseCaseProcessed()
        }

        value.useCaseCallFailedMessage?.let {
            onSaveFailed(it)
        }

        value.deleteUseCaseCallFailedMessage?.let {
            onDeleteFailed(it)
            viewModel.deleteFailedMessageShown()
        }

        value.processingMsg?.let {
            // processingMsg is converted with toInt and passed to showProcessingDialog, the same
            // call startBarcodeScan makes with a string resource.
            showProcessingDialog(it.toInt())
            viewModel.processingShown()
        }

        if (value.dismissProcessingDialog) {
            closeProgressDialog()
            viewModel.processingDismissed()
        }

    }

    /**
     * Receives results from the bluetooth scanner and the camera scanner set up in onResume. Apart
     * from logging, only a successful scan and an error message change the screen.
     */
    private val barcodeScannerListener: BarcodeScannerListener = object : BarcodeScannerListener {
        override fun onConnected() {
            NABLog.d(DIALOG_FRAGMENT_TAG, "onConnected")
        }

        override fun onDisconnected() {
            NABLog.d(DIALOG_FRAGMENT_TAG, "onDisconnected")
        }

        override fun onInitialize() {
            NABLog.d(DIALOG_FRAGMENT_TAG, "onInitialize")
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(DIALOG_FRAGMENT_TAG, "onBarcodeScanCancelled")
        }

        override fun onBarcodeScanSuccessful(
            barcode: String?,
            fromScanner: BarcodeScanner?,
            fromBTScanner: Boolean,
        ) {
            NABLog.d(
                DIALOG_FRAGMENT_TAG,
                "onBarcodeScanSuccessful $barcode from BTScan $fromBTScanner"
            )

            // Results may arrive off the main thread, so the barcode is written to the row on the
            // main dispatcher.
            lifecycleScope.launch(dispatchers.main) {
                barcode?.let { showScannedBarcode(it) }

            }
        }

        override fun onError(error: String?) {
            NABLog.d(DIALOG_FRAGMENT_TAG, "scannerListener onError $error")
            error?.let { showSnackBarMessage(it) }
        }
    }

    /**
     * With no image chosen, the image area shows an abbreviation of the typed name. Padding and
     * drawables are cleared so that only the text shows.
     */
    private fun updateItemNameAbbrev() {
        with(binding) {
            val itemName = editTextItemName.text.toString()
            if (imageFile == null) {
                val abbrev = itemName.toAbbrev()
                itemNameAbbrev.apply {
                    text = abbrev
                    setPadding(0, 0, 0, 0)
                    setCompoundDrawables(null, null, null, null)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Matches row indexValue when either its price text or its name text equals the given strings.
     * On a match it records that row as the selected one.
     */
    private fun tryMatchPriceRow(name: String, price: String, indexValue: Int): Boolean {
        val hasPriceOrNameMatch = price == getPriceValueEditText(indexValue).text.toString()
        val hasNameMatch = name == getPriceNameEditText(indexValue).text.toString()
        return if (hasPriceOrNameMatch || hasNameMatch) {
            selectedPriceRowIndex = indexValue
            hasSelectedPriceRow = true
            true
        } else {
            false
        }
    }

    /**
     * Writes the barcode into the row chosen before the scan and marks it with the barcode icon.
     * The focus index is then reset to row 0, so a later scan needs a new row selection first.
     * Nothing is written if the fragment is detached or the row no longer exists.
     */
    fun showScannedBarcode(barcode: String) {
        if (!isDetached && binding.pricesList.getChildAt(focusedPriceRowIndex) != null) {
            val barcodeEditText = getBarcodeEditText(focusedPriceRowIndex)
            barcodeEditText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.barcode_darkblue, 0, 0, 0
            )
            barcodeEditText.setText(barcode)
            barcodeEditText.hideSoftKeyboard()
            setFocusedPriceRow(0, false)
        }
    }

    /**
     * With no picker selection, a change exists only when the item had option sets and the list
     * text is hidden. The event handler hides that text when the user deselects everything, which
     * tells "cleared all" apart from "never opened the picker". Otherwise the two lists are
     * compared element by element.
     */
    private fun hasOptionSetChanges(): Boolean {
        with(binding) {
            return if (selectedOptionSets.isEmpty()) {
                if (originalOptionSets.isNotEmpty() && modifierSetListTextView.visibility == View.GONE) {
                    true
                } else false
            } else selectedOptionSets != originalOptionSets
        }
    }

    private fun setUpButtons() {
        binding.apply {
            manageStockButton.setOnClickListener {
                onManageStockClicked()
            }

            saveItemButton.setOnClickListener {
                onSaveClicked()
            }

            favoriteButton.setOnClickListener {
                onFavoriteClicked()
            }
        }
    }

    /**
     * The loops stop at childCount - 1 so that the empty trailing row is skipped. Each filled row
     * is rebuilt as a PriceWithStock, taking its stock fields from the stockList entry with the
     * same name, barcode and value, and compared with the original at the same index. For example,
     * an item loaded with two prices but now showing three filled rows has no original at index 2,
     * so it returns true there.
     */
    private fun hasUnsavedChanges(): Boolean {
        with(binding) {
            if (originalStockList.size != stockList.size) {
                return true
            }

            for (i in 0 until pricesList.childCount - 1) {
                val stock = originalStockList.getOrNull(i) ?: return true
                val item: PriceWithStock? = stockList.firstOrNull {
                    it.name == stock.name && it.barcode == stock.barcode && it.value == stock.value
                }
                val name = getPriceNameEditText(i).text.toString()
                val barcode = getBarcodeEditText(i).text.toString()
                val value = Money(getPriceValueEditText(i).text.toString())
                if (PriceWithStock(
                        name,
                        barcode,
                        value,
                        item?.stock ?: ItemQuantity.ZERO,
                        item?.stockEnabled ?: false,
                        item?.lowStock ?: ItemQuantity.ZERO
                    ) != stock
                ) {
                    return true
                }
            }

            // In CREATE mode there is no loaded item, so only the row checks above can report
            // changes.
            val item = inventoryItem ?: return false

            // itemPrices.size against the filled-row count catches rows that were added or removed
            // even when the stock lists still match.
            return itemPrices.size != pricesList.childCount - 1 ||
                    item.getName() != editTextItemName.text.toString() ||
                    item.getCategory() != selectedCategory ||
                    hasOptionSetChanges() ||
                    (item.isTaxable != autoTaxRadioButton.isChecked)
        }
    }

    private fun onManageStockClicked() {
        appendMappedUserAction(UserActions.ACTION_SELECT_MANAGE_STOCK)

        // On the first open, stockList may still be empty, for example for a new item. It is then
        // seeded with one zero-stock entry per filled row so the manage-stock screen gets a list
        // aligned with the rows.
        if (stockList.isEmpty()) {
            buildStockListFromRows()
        }

        // Tablets show the stock editor as a dialog fragment and return its result through a
        // fragment result. Other devices start an activity and get the result through
        // manageStockLauncher.
        if (deviceUtil.isTablet()) {
            openManageStock()
        } else {
            openManageStockActivity()
        }
    }

    private fun onSaveClicked() {
        trySave()
    }

    /**
     * The button's selected state is what gets saved as the favorite flag; the background only
     * mirrors it.
     */
    private fun onFavoriteClicked() {
        val favoriteIcon = binding.favoriteButton
        favoriteIcon.isSelected = !favoriteIcon.isSelected
        favoriteIcon.setBackgroundResource(
            when (favoriteIcon.isSelected) {
                true -> R.drawable.favorites_white
                false -> R.drawable.favorites_outline_white
            }
        )
    }

    private fun setUpCategorySpinner() {
        with(binding) {
            // Tints the category drawable with the chosen category's color, or gray when the
            // selection is not a Category, and stores that selection for saving.
            selectCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    (this@with.selectCategory.selectedItem as? Category)?.let { category ->
                        categoryDrawable?.setTint(category.color)
                    } ?: let {
                        categoryDrawable?.setTint(Color.GRAY)
                    }

                    selectedCategory = selectCategory.selectedItem as? Category
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                    // Nothing to do
                }
            }
        }
    }

    private fun setFocusedPriceRow(num: Int, focused: Boolean) {
        focusedPriceRowIndex = num
        isPriceRowFocused = focused
    }

    /**
     * Looks up the category named "not categorized" case-insensitively. If none exists, the
     * spinner and selectedCategory are left as they were.
     */
    fun selectNotCategorizedCategory() {
        val index = categories.indexOfFirst {
            it.name.equals("not categorized", true)
        }

        if (index != -1) {
            binding.selectCategory.setSelection(index)
            categories[index].let { category ->
                selectedCategory = category
                categoryDrawable?.setTint(category?.color ?: Color.GRAY)
            }
        }
    }

    private fun setUpImageContainer() {
        binding.imageContainer.setOnClickListener {
            onImageContainerClicked(it)
        }
    }

    /**
     * The popup receives whether an image already exists and whether the camera option is offered;
     * the camera option is off when deviceUtil.isPaxE600MTerminal is true.
     */
    private fun onImageContainerClicked(v: View) {
        v.hideSoftKeyboard(InputMethodManager.HIDE_NOT_ALWAYS)
        imageHandlerCompat.showImageOptionsPopupMenu(
            v, hasItemImage, !deviceUtil.isPaxE600MTerminal
        )
    }

    private fun setUpNameEditorAction() {
        binding.editTextItemName.setOnEditorActionListener { _, actionId, _ ->
            onNameEditorAction(actionId)
        }
    }

    /**
     * Edits to the name refresh the abbreviation and clear any "name empty" error. Both are
     * skipped while an image is chosen and the item already has a stored image path.
     */
    private fun setUpNameWatcher() {
        with(binding) {
            editTextItemName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if ((imageFile != null && inventoryItem?.getImagePath() != null))
                        return

                    updateItemNameAbbrev()

                    editTextItemName.error = null
                    itemNameAbbrev.setCompoundDrawables(null, null, null, null)
                }

                override fun afterTextChanged(s: Editable?) {
                    //Nothing to do
                }
            })
        }
    }

    /**
     * The debounce keeps a double tap from opening the modifier picker twice within
     * CLICK_DEBOUNCE_MS.
     */
    private fun setUpModifierContainer() {
        val listener = DebouncedClickListener({
            onModifierClicked(it)
        }, CLICK_DEBOUNCE_MS)

        binding.modifierContainer.setOnClickListener(listener)

    }

    /**
     * As with manage stock, tablets get a dialog fragment and other devices an activity.
     */
    private fun onModifierClicked(view: View) {
        appendMappedUserAction(UserActions.ACTION_SELECT_ITEM_MODIFIER)

        if (deviceUtil.isTablet()) {
            openModifierPicker()
        } else {
            openModifierPickerActivity()
        }
    }

    /**
     * The barcode field is not typed into directly at first. A touch opens the scanner chooser,
     * and only a manual-entry pick makes the field focusable for the keyboard.
     */
    private fun setUpBarcodeRow(priceRow: PriceRowBinding) {
        priceRow.barcodeEditText.let {
            it.setSingleLine(true)

            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Drop the barcode icon once the field is cleared
                    if (s.isNullOrEmpty()) {
                        it.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
            })

            // On focus loss the field becomes non-focusable again, so the next touch goes through
            // onBarcodeTouch and the chooser instead of placing a cursor.
            it.onFocusChangeListener = OnFocusChangeListener { view: View, hasFocus: Boolean ->
                onBarcodeFocusChanged(it, view, hasFocus)
            }

            // The touch listener drives the click by hand on ACTION_DOWN and consumes the event,
            // so the chooser opens on the first press.
            it.setOnTouchListener { view: View, motionEvent: MotionEvent ->
                onBarcodeTouch(it, view, motionEvent)
            }

            it.setOnClickListener {
                onBarcodeRowClicked(priceRow, it)
            }
        }
    }

    /**
     * On gaining focus, the keyboard is shown in a posted call so that the request comes after the
     * focus change has settled.
     */
    private fun onBarcodeFocusChanged(
        it: CustomEditText,
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            it.requestFocus()
            it.post {
                showKeyboardForView(view)
            }
        } else {
            view.isFocusable = false
            view.clearFocus()
            it.hideSoftKeyboard()
        }
    }

    private fun showKeyboardForView(view: View) {
        val imm =
            ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
        imm?.showSoftInput(view, 0)
    }

    /**
     * Returns true only for ACTION_DOWN, consuming it after making the field focusable and firing
     * its click. Other touch actions fall through to the view.
     */
    private fun onBarcodeTouch(
        it: CustomEditText,
        view: View,
        motionEvent: MotionEvent,
    ) = if (motionEvent.action == MotionEvent.ACTION_DOWN) {
        view.isFocusable = true
        it.requestFocus()
        view.performClick()
        true
    } else false

    /**
     * First works out which row the barcode belongs to, then offers the scanners the device has. A
     * scanned barcode later lands in focusedPriceRowIndex, and manual entry uses the stored
     * DbPrices found here to prefill the field.
     */
    private fun onBarcodeRowClicked(
        priceRow: PriceRowBinding,
        it: View,
    ) {
        var prices: DbPrices? = null
        setFocusedPriceRow(0, false)
        // Stored prices match the row by name and by price text with "$" removed. The matching
        // index doubles as the row index because stored prices fill the rows in order.
        if (itemPrices.isNotEmpty()) {
            for ((i, v) in itemPrices.withIndex()) {
                if (v.name == priceRow.priceNameEditText.text.toString() && v.getPrice()
                        .toPlainString() == priceRow.priceValueEditText.text.toString()
                        .replace("$", "")
                ) {
                    prices = v
                    setFocusedPriceRow(i, true)
                    NABLog.wtf("Child Num", focusedPriceRowIndex.toString())
                    break
                }
            }

            // No stored price matched. The trailing row maps to the last child. Otherwise, when
            // there are more rows than stored prices, the new rows are scanned; without a break,
            // the last row with the same name and price wins.
            if (!isPriceRowFocused) {
                if (priceRow.root === lastPriceRow) {
                    prices = null
                    setFocusedPriceRow(binding.pricesList.childCount - 1, true)
                } else if (itemPrices.size < binding.pricesList.childCount - 1) {
                    for (i in itemPrices.size until binding.pricesList.childCount) {
                        if (priceRow.priceValueEditText.text.toString() == getPriceValueEditText(i).text.toString() && priceRow.priceNameEditText.text.toString() == getPriceNameEditText(
                                i
                            ).text.toString()
                        ) {
                            setFocusedPriceRow(i, true)
                            NABLog.wtf("Child Num", focusedPriceRowIndex.toString())
                        }
                    }
                }
            }
        } else {
            // Without stored prices, every row is scanned by name and price, and the last match
            // wins.
            for (i in 0 until binding.pricesList.childCount) {
                if (priceRow.priceValueEditText.text.toString() == getPriceValueEditText(i).text.toString() && priceRow.priceNameEditText.text.toString() == getPriceNameEditText(
                        i
                    ).text.toString()
                ) {
                    setFocusedPriceRow(i, true)
                }
            }
        }

        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(getString(R.string.choose_scanner))
        var scanChoiceArrayId: Int
        var bluetoothScannerAvailable = false
        var cameraScannerAvailable = false
        // The array of choices depends on which scanners the factory exposes: camera, bluetooth,
        // both, or neither (manual entry only).
        if (barcodeScannerFactory.cameraBarcodeScanner != null) {
            scanChoiceArrayId = R.array.choose_scanner_without_bluetooth
            if (barcodeScannerFactory.barcodeScanner != null) {
                scanChoiceArrayId = R.array.choose_scanner_all_options
                bluetoothScannerAvailable = true
            }
            cameraScannerAvailable = true
        } else if (barcodeScannerFactory.barcodeScanner != null) {
            bluetoothScannerAvailable = true
            scanChoiceArrayId = R.array.choose_scanner_without_camera
        } else {
            scanChoiceArrayId = R.array.choose_scanner_only_manual_input
        }
        // A position in the chooser maps to an action. With all options, 0 is camera, 1 is
        // bluetooth and 2 is manual. When deviceUtil.isPaxE600MTerminal is true, a bluetooth
        // scanner alone selects this mapping, because startBarcodeScan there uses
        // startCameraBarcodeScanner and not cameraBarcodeScanner.
        if (bluetoothScannerAvailable && (!deviceUtil.isPaxE600MTerminal && cameraScannerAvailable || deviceUtil.isPaxE600MTerminal)) {
            dialog.setItems(scanChoiceArrayId) { _: DialogInterface?, which: Int ->
                when (which) {
                    0 -> startBarcodeScan()
                    1 -> barcodeScannerFactory.barcodeScanner?.scanBarcode()

                    2 -> setBarcodeText(
                        priceRow.barcodeEditText,
                        prices
                    )

                    else -> {}
                }
            }
        } else if (!cameraScannerAvailable && bluetoothScannerAvailable) {
            // Bluetooth without camera: position 1 starts the bluetooth scan and any other
            // position is manual entry.
            dialog.setItems(scanChoiceArrayId) { _: DialogInterface?, which: Int ->
                when (which) {
                    1 -> {
                        barcodeScannerFactory.barcodeScanner?.scanBarcode()
                    }

                    else -> {
                        setBarcodeText(
                            priceRow.barcodeEditText,
                            prices
                        )
                    }
                }
            }
        } else if (cameraScannerAvailable && !bluetoothScannerAvailable) {
            // Camera without bluetooth: position 0 starts the camera scan and any other position
            // is manual entry.
            dialog.setItems(scanChoiceArrayId) { _: DialogInterface?, which: Int ->
                when (which) {
                    0 -> {
                        startBarcodeScan()
                    }

                    else -> {
                        setBarcodeText(
                            priceRow.barcodeEditText,
                            prices
                        )
                    }
                }
            }
        } else {
            // With no scanner, any pick leads to manual entry.
            dialog.setItems(scanChoiceArrayId) { _: DialogInterface?, _: Int ->
                setBarcodeText(
                    priceRow.barcodeEditText,
                    prices
                )
            }
        }
        dialog.setNeutralButton(R.string.cancel, null)
        dialog.show()
    }

    /**
     * Each new row gets a generated id so that indexOfChildWithId can find its position later. It
     * becomes lastPriceRow, and its remove button starts out invisible.
     */
    fun addPriceRow() {
        val priceRow = PriceRowBinding
            .inflate(LayoutInflater.from(requireContext()))
            .apply {
                root.id = View.generateViewId()
                lastPriceRow = root
            }

        setUpBarcodeRow(priceRow)
        setUpNameAndValuePriceRow(priceRow)
        setUpRemoveButton(priceRow)

        binding.pricesList.addView(priceRow.root)
    }

    /**
     * Returns true when the form is invalid, after putting an error on the first bad field and
     * focusing it.
     */
    private fun validateInputs(): Boolean {
        val name = binding.editTextItemName
        if (name.text.toString().isBlank()) {
            name.error = name.resources.getString(R.string.error_item_name_empty)
            name.requestFocus()
            return true
        }

        // One child means only the empty trailing row is present, so the item has no price at all.
        if (binding.pricesList.childCount == 1) {
            showAlertDialog(
                R.string.empty_item_price_title, R.string.empty_item_price
            )
            return true
        }

        // Includes the trailing row. Being empty, it passes unless it is row 0. Row 0 always needs
        // a name. Other rows need a name only if they carry a value, and a named row needs a value
        // other than empty or the zero-dollar string.
        for (i in 0 until binding.pricesList.childCount) {
            val priceName = getPriceNameEditText(i)
            val priceValue = getPriceValueEditText(i)
            if (priceName.text.toString().isEmpty()) {
                if ((priceValue.text.toString().isNotEmpty()) || i == 0) {
                    priceName.error =
                        resources.getString(R.string.error_need_name_for_price)
                    priceName.requestFocus()
                    return true
                }
            } else if (priceValue.text.toString()
                    .isEmpty() || priceValue.text.toString() == resources.getString(R.string.zero_dollar)
            ) {
                priceValue.error =
                    resources.getString(R.string.error_need_price_greater_than_zero)
                priceValue.requestFocus()
                return true
            }
        }

        return false
    }

    private fun clearErrors() {
        binding.editTextItemName.error = null
        for (i in 0 until binding.pricesList.childCount) {
            getPriceNameEditText(i).error = null
            getPriceValueEditText(i).error = null
        }
    }

    /**
     * Copies the loaded item into the form, then fills its price rows. It runs on the main thread
     * after setUpPrices has loaded originalOptionSets and itemPrices.
     */
    fun populateFromItem() {
        inventoryItem?.let { item ->
            with(binding) {
                editTextItemName.setText(item.getName())
                autoTaxRadioButton.isChecked = item.isTaxable
                // The tracking flags live in the companion, where the manage-stock screens and the
                // save path read them.
                mTrackItem = item.isTrackable
                mAllowOutOfStock = item.allowOutOfStock
                favoriteButton.isSelected = item.isFavorite
                favoriteButton.setBackgroundResource(
                    when (item.isFavorite) {
                        true -> R.drawable.favorites_white
                        false -> R.drawable.favorites_outline_white
                    }
                )

                // With a stored image, that file becomes both imageFile and previousImageFile, and
                // the abbreviation is cleared. Without one, the category drawable and the name
                // abbreviation are shown.
                val imagePath = item.getImagePath()
                if (imagePath != null) {
                    imageFile = File(imagePath)
                    previousImageFile = imageFile
                    itemNameAbbrev.text = null
                    itemNameAbbrev.setCompoundDrawables(null, null, null, null)
                    itemImage.loadSaleItemImage(
                        mGeneralApi.isTestDrive,
                        imagePath,
                        false,
                        item.getLastTimeUpdated()
                    )

                    hasItemImage = true
                } else {
                    itemImage.setImageDrawable(categoryDrawable)
                    itemNameAbbrev.setCompoundDrawables(null, null, null, null)
                    updateItemNameAbbrev()
                }

                // The category is also recorded as the item's old category. Items without a
                // category are put on "not categorized".
                item.getCategory()?.let { category ->
                    selectedCategory = category
                    selectCategory.setSelection(categories.indexOf(category))
                    categoryDrawable?.setTint(category.color)
                    item.setOldCategory(selectedCategory)
                }
                    ?: run {
                        selectNotCategorizedCategory()
                    }

                // Sorted by name, ignoring case, so that the joined list reads in the same order
                // as after a picker selection.
                sortOptionSets(originalOptionSets)

                val modifierSetList = originalOptionSets.joinToString(", ") { it.name }

                if (modifierSetList.isEmpty()) {
                    modifierSetListTextView.visibility = View.GONE
                } else {
                    modifierSetListTextView.visibility = View.VISIBLE
                    modifierSetListTextView.text = modifierSetList.trim()
                }
            }

            populatePriceRows()
        }
    }

    /**
     * The item is created with the placeholder price DEFAULT_ITEM_PRICE. saveItem later overwrites
     * it with the first row's price once the DbPrices exist.
     */
    private fun createNewInventoryItem() {
        val hasTax = binding.autoTaxRadioButton.isChecked

        // A chosen image is stored as FILE_URI_PREFIX followed by the file path. With no image,
        // the path is null.
        val imagePath =
            imageFile?.let { "$FILE_URI_PREFIX${it.path}" }

        inventoryItem = inventoryApi.newInventoryItem(
            binding.editTextItemName.text.toString(),
            Money(
                BigDecimal(DEFAULT_ITEM_PRICE)
            ),
            hasTax,
            imagePath,
            selectedCategory,
            binding.favoriteButton.isSelected,
            mTrackItem,
            mAllowOutOfStock,
            false,
            isFractionalQuantity
        )
    }

    /**
     * Returns the child position of the view with targetId, or -1 when the container is null or
     * has no such child.
     */
    private fun indexOfChildWithId(container: LinearLayout?, targetId: Int): Int {
        if (container == null) return -1
        for (i in 0 until container.childCount) {
            val child: View = container.getChildAt(i)
            if (child.id == targetId) {
                return i
            }
        }
        return -1
    }

    /**
     * The assertion is a debug check that the account has decimal counts enabled. The flag is
     * applied to the loaded item, if any, and kept in isFractionalQuantity for a new item.
     */
    private fun onFractionalQuantityToggled(
        button: CompoundButton,
        usesFractionalQuantity: Boolean,
    ) {
        debugAssert(mSettingsApi.decimalCountEnabled,
            "Toggled fractional quantity for item, but feature not enabled for account"
        )

        inventoryItem?.apply {
            this.usesFractionalQuantity = usesFractionalQuantity
        }

        isFractionalQuantity = usesFractionalQuantity
    }

    /**
     * The name and value fields share one watcher and one focus listener. Every edit re-runs
     * setPriceRowId to track which stored price the row corresponds to.
     */
    private fun setUpNameAndValuePriceRow(priceRow: PriceRowBinding) {
        with(priceRow) {
            priceNameEditText.setSingleLine(true)
            val watcher: TextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs on every change, including setText calls made while populating, so
                    // programmatic filling can also grow the list.
                    setPriceRowId(
                        priceNameEditText.text.toString(),
                        priceValueEditText.text.toString(),
                        root
                    )
                    // Typing into the last row adds a new empty row below it
                    if (root == lastPriceRow && !s.isNullOrEmpty()) {
                        btnPriceRemove.visibility = View.VISIBLE
                        addPriceRow()
                    }
                }
            }
            // When a field gains or loses focus, the row is checked for emptiness and may be
            // removed.
            val listener: OnFocusChangeListener =
                OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                    onPriceRowFocusChanged(priceRow, hasFocus)
                }

            priceNameEditText.apply {
                onFocusChangeListener = listener
                addTextChangedListener(watcher)
            }

            priceValueEditText.apply {
                onFocusChangeListener = listener
                addTextChangedListener(watcher)

                setOnEditorActionListener { _, actionId, _ ->
                    onPriceValueEditorAction(priceRow, actionId)
                }
            }
        }
    }

    /**
     * Removes a row once all three fields are empty and unfocused and its value equals Money(),
     * with an empty value counted as Money(0L). The trailing row is never removed here.
     */
    private fun onPriceRowFocusChanged(priceRow: PriceRowBinding, hasFocus: Boolean) {
        val defaultMoneyObj = Money(0L)
        val priceValue = priceRow.priceValueEditText.text.toString()
        val moneyValue = if (priceValue.isNotEmpty()) {
            Money(priceValue)
        } else defaultMoneyObj
        if (priceRow.root !== lastPriceRow && !priceRow.priceNameEditText.hasFocus() && priceRow.priceNameEditText.text.toString().isEmpty() && !priceRow.barcodeEditText.hasFocus() && priceRow.barcodeEditText.text.toString().isEmpty() && !priceRow.priceValueEditText.hasFocus() && moneyValue == Money()) {
            // The stock entry is removed only while stockList has exactly one entry per filled
            // row; otherwise the index could point at the wrong price.
            if (stockList.isNotEmpty() && binding.pricesList.childCount - 1 == stockList.size) {
                stockList.removeAt(indexOfChildWithId(binding.pricesList, priceRow.root.id))
            }
            binding.pricesList.removeView(priceRow.root)
        }

        isManualBarcodeEntry = false
    }

    /**
     * Returning false lets the IME's default handling for the action continue after the keyboard
     * is closed.
     */
    private fun onPriceValueEditorAction(priceRow: PriceRowBinding, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            priceRow.priceValueEditText.isCursorVisible = false
            priceRow.priceValueEditText.clearFocus()
            priceRow.priceValueEditText.hideSoftKeyboard()
        }
        return false
    }

    private fun getPriceValueEditText(i: Int): PreventCursorPositionEditText {
        return binding.pricesList.getChildAt(i).findViewById<PreventCursorPositionEditText>(R.id.priceValueEditText)
    }

    /**
     * CREATE mode names the first row "base price"; setting that text triggers the row watcher and
     * appends the trailing row. UPDATE mode loads option sets and stored prices on the IO
     * dispatcher, then fills the form on main. DELETE mode does nothing here.
     */
    internal fun setUpPrices() {
        when (editMode) {
            EditInventoryMode.CREATE -> {
                getPriceNameEditText(0).setText(R.string.base_price)
                isInitialPriceSetup = false
                binding.manageStockButton.visibility = View.GONE
            }
            EditInventoryMode.UPDATE -> {
                viewLifecycleOwner.lifecycleScope.launch(dispatchers.io) {
                    inventoryItem?.let {
                        originalOptionSets.addAll(
                            itemOptionsApi.getOptionSetsForItem(it)
                        )
                    }
                    // getPricesList is called with inventoryItem even when it is null; that call
                    // alone decides the result.
                    itemPrices = inventoryItem.getPricesList(
                        inventoryApi
                    ).toMutableList()

                    withContext(dispatchers.main) {
                        populateFromItem()
                    }
                }
            }
            else -> {}
        }
    }

    private fun getBarcodeEditText(i: Int): CustomEditText {
        return binding.pricesList.getChildAt(i)
            .findViewById<CustomEditText>(R.id.barcodeEditText)
    }

    /**
     * Rows are not added directly in the loop. Setting non-empty text on the trailing row fires
     * its watcher, which appends the next row, so row index + 1 exists by the next iteration.
     */
    private fun populatePriceRows() {
        // Without stored prices, the single row takes the item's price and name, and stockList
        // gets one base-price entry with zero stock.
        if (itemPrices.isEmpty()) {
            if (binding.pricesList.childCount == 0) {
                addPriceRow()
            }
            val priceEditText = getPriceValueEditText(0)
            val priceNameEditText = getPriceNameEditText(0)
            priceEditText.setText(inventoryItem?.getPrice().toString())
            priceNameEditText.setText(inventoryItem?.getName())
            stockList.add(
                0,
                PriceWithStock(
                    getString(R.string.base_price),
                    null,
                    Money(priceEditText.text.toString()),
                    ItemQuantity.ZERO,
                    false,
                    ItemQuantity.ZERO
                )
            )
            isInitialPriceSetup = false
            return
        } else {
            // originalStockList is filled only on the first call, so repopulating cannot overwrite
            // the snapshot used for change detection.
            val isStockListEmpty = originalStockList.isEmpty()

            itemPrices.forEachIndexed { index: Int, prices: DbPrices ->
                val stock = PriceWithStock(
                    prices.name,
                    prices.barcode,
                    Money(prices.price),
                    prices.stockQuantity,
                    prices.stockEnabled,
                    prices.lowStock
                )
                // Inserted at the same index as the row, which keeps stockList aligned with the
                // rows.
                stockList.add(index, stock)
                if (isStockListEmpty) {
                    originalStockList.add(index, stock.copy())
                }
                val priceNameEditText = getPriceNameEditText(index)
                val barcodeEditText = getBarcodeEditText(index)
                val priceEditText = getPriceValueEditText(index)
                priceNameEditText.setText(prices.name)
                priceEditText.setText(Money(prices.price).toString())
                binding.manageStockButton.visibility = View.VISIBLE
                val barcode: String? = prices.barcode
                // Only a non-empty stored barcode gets the icon and text, so the field stays blank
                // otherwise.
                if (barcode != null && barcode.isNotEmpty()) {
                    barcodeEditText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.barcode_darkblue, 0, 0, 0
                    )
                    barcodeEditText.setText(barcode)
                }
            }
        }
        // The stock alert follows the activity's requireStockAlert check. If the host is not a
        // BaseActivity, the alert is hidden.
        val stockAlertRequired =
            (activity as? BaseActivity)?.requireStockAlert(itemPrices, inventoryItem) == true
        binding.stockAlert.visibility = when (stockAlertRequired) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    private fun getPriceNameEditText(i: Int): EditText {
        return binding.pricesList.getChildAt(i)
            .findViewById<EditText>(R.id.priceNameEditText)
    }

    /**
     * The button stays invisible until the row is typed into while it is the trailing row, so the
     * trailing row cannot be removed with it.
     */
    private fun setUpRemoveButton(priceRow: PriceRowBinding) {
        with(priceRow) {
            btnPriceRemove.visibility = View.INVISIBLE


            val debouncedClickListener = DebouncedClickListener({
                onPriceRowRemoveClicked(priceRow, it)
            }, CLICK_DEBOUNCE_MS)

            btnPriceRemove.setOnClickListener(debouncedClickListener)
        }
    }

    /**
     * Removes the row and, when stockList is aligned with the rows, the stock entry at the same
     * position. If the list ends up empty, a fresh row is added so a trailing row always exists.
     */
    private fun onPriceRowRemoveClicked(priceRow: PriceRowBinding, it: View) {
        // This is to get the current index of the view being removed
        if (stockList.isNotEmpty() && binding.pricesList.childCount - 1 == stockList.size) {
            // The row is located by its generated id because its position shifts as rows above it
            // are removed.
            val currentIndex = indexOfChildWithId(binding.pricesList, priceRow.root.id)
            stockList.removeAt(currentIndex)
            selectedPriceRowIndex = 0
            hasSelectedPriceRow = false
        }
        try {
            binding.pricesList.removeView(priceRow.root)
        } catch (e: NullPointerException) {
            NABLog.e(DIALOG_FRAGMENT_TAG, e, true)
        }

        // The manage-stock button is hidden once there is no stock data left to manage.
        if (binding.pricesList.childCount == 0) {
            addPriceRow()
        }
        if (stockList.isEmpty()) {
            binding.manageStockButton.visibility = View.GONE
        }
    }

    /**
     * Only an OK result with data replaces the stock list. The tracking flags default to tracked
     * and no out-of-stock selling when the extras are missing, and a missing list leaves stockList
     * empty.
     */
    fun onManageStockResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            mTrackItem = data.getBooleanExtra("trackItem", true)
            mAllowOutOfStock = data.getBooleanExtra("allowOutOfStock", false)

            stockList.clear()

            data.extras?.let {
                stockList.addAll(
                    BundleCompat.getParcelableArrayList(
                        it,
                        "manageStock", PriceWithStock::class.java
                    ) ?: listOf()
                )
                NABLog.d(DIALOG_FRAGMENT_TAG, stockList.toString())
            }
        }
    }

    /**
     * Shown only when getAllOptionSets returns a non-empty list; null or empty hides the
     * container.
     */
    fun updateModifierVisibility() {
        binding.modifierContainer.visibility = when { // Check if the modifiers list is not empty
            (itemOptionsApi.getAllOptionSets()?.isNotEmpty() == true) -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Skips the trailing row, so each entry lines up with a filled row. Stock starts at zero and
     * disabled.
     */
    private fun buildStockListFromRows() {
        for (i in 0 until binding.pricesList.childCount - 1) {
            val priceNameEditText = getPriceNameEditText(i)
            val priceEditText = getPriceValueEditText(i)
            val barcodeEditText = getBarcodeEditText(i)
            stockList.add(
                i,
                PriceWithStock(
                    priceNameEditText.text.toString(),
                    barcodeEditText.text.toString(),
                    Money(priceEditText.text.toString()),
                    ItemQuantity.ZERO,
                    false,
                    ItemQuantity.ZERO
                )
            )
        }
    }

    /**
     * In CREATE mode, focus on the name field is requested from a launched coroutine, which runs
     * after the title has been set.
     */
    private fun setUpToolbarTitle(toolbar: MaterialToolbar) {
        toolbar.title = when (editMode) {
            EditInventoryMode.CREATE -> {
                lifecycleScope.launch {
                    binding.editTextItemName.requestFocus()
                }
                getString(R.string.add_item)
            }

            EditInventoryMode.UPDATE -> getString(R.string.edit_item)
            EditInventoryMode.DELETE -> getString(R.string.delete_item)
        }
    }

    /**
     * The duplicate check by name is done by the host activity. A match shows a message and
     * releases the save guard; if the host is not a BaseActivity, nothing counts as a duplicate.
     */
    private fun checkForDuplicateItem(): Boolean {
        val foundDup = (activity as? BaseActivity)?.checkForDuplicateItem(
            binding.editTextItemName.text.toString()
        ) == true

        if (foundDup) {
            showSnackBarMessage(R.string.item_already_exists)
            isSaving = false
        }

        return foundDup
    }

    /**
     * Skipped once the host is finishing, so no dialog is shown over a closing screen.
     */
    private fun confirmDelete() {
        if (finishedOrFinishing()) return

        showAlertDialog(
            R.string.delete_item_title,
            R.string.do_you_want_to_delete,
            R.string.yes,
            R.string.no,
            false,
            { _, _ -> onDeleteConfirmed() },
            null
        )
    }

    private fun onDeleteConfirmed() {
        inventoryItem?.let { viewModel.deleteInventoryItem(it) }
    }

    /**
     * A chosen image is committed to the loaded item at once; in CREATE mode it is only kept in
     * imageFile until the item is created. Passing null clears the item's image.
     */
    private fun onImageSelected(file: File?) {
        file?.let {
            binding.itemImage.loadSaleItemImage(
                mGeneralApi.isTestDrive, Uri.fromFile(it).toString(), false
            )
        }

        inventoryItem?.apply {
            image = file?.path?.let { DbMultimediaItem(it) }
            inventoryApi.commit(this)
        }

        imageFile = file

        selectedImageOption = -1

        // If the item had a previous file and now has a stored image path, the previous file is
        // deleted and forgotten. Otherwise the new file is remembered as the previous one.
        previousImageFile = when {
            // Remove the previous image file once the item has an image path
            previousImageFile != null && inventoryItem?.getImagePath() != null -> {
                previousImageFile?.delete()
                null
            }

            else -> imageFile
        }

        binding.itemNameAbbrev.text = null
        binding.itemNameAbbrev.setCompoundDrawables(null, null, null, null)
        // Hide the item name abbreviation
        binding.itemNameAbbrev.visibility = View.GONE
        hasItemImage = true
    }

    /**
     * Shown through the activity's fragment manager. The chosen sets come back as an
     * OptionSetsSelectedEvent.
     */
    private fun openModifierPicker() {
        val fm = requireActivity().supportFragmentManager
        val modfragment = ItemModifiersPickerDialogFragment.newInstance(
            selectedOptionSets.ifEmpty { originalOptionSets })
        modfragment.show(fm, DIALOG_FRAGMENT_TAG)
    }

    private fun onImageDeleted() {
        clearAddItemImageView()
    }

    /**
     * The fragment result listener is tied to this fragment's view lifecycle, and it replaces the
     * tracking flags and stockList just as onManageStockResult does for the activity path.
     */
    private fun openManageStock() {
        val fragment = ManageStockFragment

        val manageStockFragment = fragment.newInstance(
            stockList, mTrackItem, mAllowOutOfStock, inventoryItem?.usesFractionalQuantity ?: false
        )
        parentFragmentManager.setFragmentResultListener(
            "ManageStockFragmentResult",
            viewLifecycleOwner
        ) { _, bundle ->
            mTrackItem = bundle.getBoolean("trackItem", true)
            mAllowOutOfStock = bundle.getBoolean("allowOutOfStock", false)
            stockList.clear()
            stockList.addAll(
                BundleCompat.getParcelableArrayList(
                    bundle,
                    "manageStock", PriceWithStock::class.java
                ) ?: listOf()
            )
            NABLog.d(DIALOG_FRAGMENT_TAG, stockList.toString())
        }
        manageStockFragment.show(
            requireActivity().supportFragmentManager, fragment.TAG
        )
    }

    /**
     * Coming from the sale screen, closing always returns to the inventory list and skips the
     * unsaved-changes check. Otherwise a prompt appears only if hasUnsavedChanges finds a
     * difference.
     */
    private fun onCloseClicked() {
        if (isFromSaleScreen) {
            startActivity(
                Intent(
                    activity, EditInventoryActivity::class.java
                ).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            )
        } else {
            if (hasUnsavedChanges()) {
                showAlertDialog(
                    R.string.not_saved_changes_title,
                    R.string.not_saved_changes_description,
                    R.string.save_and_exit,
                    R.string.discard,
                    false,
                    { _, _ ->
                        onSaveAndExitConfirmed()
                    }, { _, _ -> onDiscardConfirmed() })
            } else {
                finishOrDismiss()
            }
        }
    }

    private fun onSaveAndExitConfirmed() {
        trySave()
    }

    private fun onDiscardConfirmed() {
        finishOrDismiss()
    }

    /**
     * Does nothing once the fragment is detached. An empty message falls back to the generic
     * delete error text.
     */
    private fun showDeleteError(message: String) {
        if (!isAdded) return

        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.error_delete_database_title)
        if (message.isEmpty()) {
            builder.setMessage(R.string.error_delete_database)
        } else {
            builder.setMessage(message)
        }
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Sorts in place by name, ignoring case.
     */
    private fun sortOptionSets(list: ArrayList<DbOptionSets>) {
        list.sortWith { item1, item2 -> item1.name.compareTo(item2.name, ignoreCase = true) }
    }

    private fun setUpListeners() {
        setUpButtons()
        setUpCategorySpinner()
        setUpNameWatcher()
        setUpImageContainer()
        setUpNameEditorAction()
        setUpModifierContainer()
        binding.enableFractionalQuantities.setOnCheckedChangeListener {
                buttonView: CompoundButton, isChecked: Boolean ->
            onFractionalQuantityToggled(buttonView, isChecked)
        }
    }

    /**
     * Loads the item by id on the IO dispatcher; an id of 0 or less means a new item. Form
     * initialization then runs on main, with inventoryItem possibly still null.
     */
    private fun setUpViews() {
        lifecycleScope.launch(dispatchers.io) {
            if (itemId > 0) {
                inventoryItem = inventoryApi.getItem(itemId)
                if (inventoryItem == null) {
                    NABLog.e(
                        TAG,
                        "Could not find item for $itemId"
                    )
                }
            } else {
                NABLog.d(TAG, "No item id")
            }

            withContext(dispatchers.main) {
                ItemFormInitializer(this@AddItemDialogFragment).execute()
            }
        }
    }

    private fun onDeleteFailed(message: String) {
        isSaving = false
        showDeleteError(message)
    }

    /**
     * Done closes the keyboard and hides the cursor. Returning false lets default handling
     * continue.
     */
    private fun onNameEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val name = binding.editTextItemName
            name.hideSoftKeyboard()
            name.apply {
                clearFocus()
                isCursorVisible = false
            }
        }

        return false
    }

    /**
     * In CREATE mode the item created for this attempt is deleted and the stored prices are
     * dropped, so a retry builds both from scratch. An empty message shows the generic save error;
     * any other message goes to the barcode-constraint dialog.
     */
    private fun onSaveFailed(message: String) {
        isSaving = false

        if (editMode == EditInventoryMode.CREATE) {
            inventoryItem?.let { inventoryApi.deleteItem(it) }
            itemPrices = mutableListOf()
        }

        if (message.isEmpty()) {
            (activity as? BaseActivity)?.showUnableToSaveInventoryDialog()
        } else {
            (activity as? BaseActivity)?.showBarcodeConstraintInventoryDialog(message)
        }

        viewModel.failedMessageShown()

    }

    /**
     * Entry point for both Save and "save and exit". The isSaving guard ignores repeated taps
     * until the save finishes or fails.
     */
    private fun trySave() {
        if (!isSaving) {
            appendMappedUserAction(UserActions.ACTION_ADD_ITEM)
            isSaving = true
            saveItem()
        }
    }

    /**
     * Steps run in order: clear errors, validate, check for duplicates, create or update the item,
     * write the price rows, then upload. Only after savePriceRows has filled itemPrices can the
     * first price be read for the item's price and id.
     */
    private fun saveItem() {
        clearErrors()

        if (validateInputs()) {
            isSaving = false
            return
        }

        if (editMode == EditInventoryMode.CREATE) {
            if (checkForDuplicateItem()) {
                return
            }

            createNewInventoryItem()
        } else {
            // When editing, the duplicate check runs only if the name changed, ignoring case, so
            // keeping the item's own name is not flagged.
            if (!inventoryItem?.getName()
                    .equals(binding.editTextItemName.text.toString(), ignoreCase = true
                    ) && checkForDuplicateItem()
            ) {
                return
            }

            applyItemFields()
        }

        savePriceRows()

        // Validation guarantees at least one filled row, so itemPrices[0] exists once the rows are
        // saved.
        inventoryItem?.apply {
            setPrice(Money(itemPrices[0].price))
            setPriceId(itemPrices[0].nabPk)

            viewModel.uploadInventoryItem(this, itemPrices, selectedOptionSets, originalOptionSets)

        }
    }

    /**
     * The current option sets are passed as an array of pk values. No result is read here; this
     * fragment takes selections only through onEventMainThread.
     */
    private fun openModifierPickerActivity() {
        val intent = Intent(activity, ItemModifiersPickerActivity::class.java)
        val modifiers = selectedOptionSets.ifEmpty { originalOptionSets }
        val optionSets = LongArray(modifiers.size)

        for ((i, previous) in modifiers.withIndex()) {
            optionSets[i] = previous.pk
        }

        intent.putExtra("optionSetIds", optionSets)

        startActivity(intent)
    }

    /**
     * Uses the current* stock fields set by savePriceRows for this row. With no item, or when
     * newInventoryPrices returns null, nothing is appended.
     */
    private fun addNewPrice(name: String, price: Money, barcodeData: String) {
        inventoryItem?.let {
            val newPrice = inventoryApi.newInventoryPrices(
                name, price, it, barcodeData, currentStockQuantity, currentStockEnabled, currentLowStock
            )

            if (newPrice != null) {
                itemPrices.add(newPrice)
            }
        }

    }

    /**
     * The phone stock editor receives a copy of stockList and the current flags. Its answer comes
     * back through manageStockLauncher.
     */
    private fun openManageStockActivity() {
        Intent(activity, ManageStockActivity::class.java).apply {
            putParcelableArrayListExtra("manageStock", ArrayList(stockList))
            putExtra("trackItem", mTrackItem)
            putExtra("allowOutOfStock", mAllowOutOfStock)
            putExtra("isFractionalQuantity", inventoryItem?.usesFractionalQuantity ?: false)
        }.let {
            manageStockLauncher.launch(it)
        }
    }

    /**
     * Each filled row is saved using the stock entry at the same index; a row without one (a new
     * item whose stock was never managed) is saved with zero stock, untracked.
     */
    private fun savePriceRows() {
        // In UPDATE mode, a row past the stored prices is appended first, so itemPrices[i] exists
        // when it is edited. On the last filled row, any stored prices beyond it are marked for
        // delete. For example, with 3 stored prices and 2 rows, at i = 1 the test 2 >= 2 and 2 <=
        // 3 passes, so itemPrices[2] is marked.
        for (i in 0 until binding.pricesList.childCount - 1) {
            val priceName = getPriceNameEditText(i).text.toString()
            val priceValue = getPriceValueEditText(i)
            val barcodeData = getBarcodeEditText(i).text.toString()
            val price = Money(priceValue.text.toString())

            val stockItem = stockList.getOrNull(i)
                ?: PriceWithStock(priceName, barcodeData, price, ItemQuantity.ZERO, false, ItemQuantity.ZERO)

            // These fields must be set before addNewPrice or updateExistingPrice runs, since both
            // read them instead of taking parameters.
            currentStockQuantity = stockItem.stock
            currentStockEnabled = stockItem.stockEnabled
            currentLowStock = stockItem.lowStock

            if (editMode == EditInventoryMode.CREATE) {
                addNewPrice(priceName, price, barcodeData)
            } else {
                if (i >= itemPrices.size) {
                    addNewPrice(priceName, price, barcodeData)
                } else {
                    updateExistingPrice(i, priceName, price, barcodeData)
                }

                if (i + 1 >= binding.pricesList.childCount - 1 && i + 1 <= itemPrices.size) {
                    for (j in i + 1 until itemPrices.size) {
                        itemPrices[j].markForDelete()
                    }
                }
                inventoryApi.editInventoryPrices(itemPrices[i])
            }
        }
    }

    /**
     * Copies the form into the loaded item. The image is replaced only when the chosen file
     * differs from the stored path, and cleared when no file is chosen but a path is stored.
     */
    private fun applyItemFields() {
        inventoryItem?.apply {
            setName(binding.editTextItemName.text.toString())
            setCategory(selectedCategory)
            isTaxable = binding.autoTaxRadioButton.isChecked
            isTrackable = mTrackItem
            allowOutOfStock = mAllowOutOfStock
            isFavorite = binding.favoriteButton.isSelected

            if (imageFile != null) {
                if (imagePath == null || imageFile != File(imagePath!!)) {
                    image = DbMultimediaItem(Uri.fromFile(imageFile).toString())
                }
            } else {
                if (imagePath != null) {
                    image = null
                }
            }
        }
    }

    /**
     * Manual entry: fills in the stored barcode of the matched price, if it has one, then makes
     * the field focusable and focuses it, so the focus listener brings up the keyboard.
     */
    private fun setBarcodeText(
        barcodeEditText: CustomEditText,
        prices: DbPrices?,
    ) {
        isManualBarcodeEntry = true
        prices?.barcode?.takeIf { it.isNotEmpty() }?.let { text ->
            barcodeEditText.setText(text)
        }
        barcodeEditText.clearFocus()
        barcodeEditText.isFocusableInTouchMode = true
        barcodeEditText.isFocusable = true
        barcodeEditText.requestFocus()

    }

    /**
     * When deviceUtil.isPaxE600MTerminal is true, the scan runs in-process on the IO dispatcher
     * behind a processing dialog, and a blank result counts as cancelled. Other devices launch the
     * camera capture activity, with the front camera when deviceUtil.isPaxE700Terminal is true.
     */
    private fun startBarcodeScan() {
        if (deviceUtil.isPaxE600MTerminal) {
            if (isScanInProgress.compareAndSet(false, true)) {
                showProcessingDialog(R.string.scan_upc_cancel)
                lifecycleScope.launch(dispatchers.io) {
                    NABLog.d(DIALOG_FRAGMENT_TAG, "Starting Q10 barcode scan for E600Mini")
                    val result =
                        barcodeScannerFactory.startCameraBarcodeScanner(
                            activity as AddItemActivity
                        )
                    isScanInProgress.set(false)
                    closeProgressDialog()
                    // The scan flag is released before the result is checked, so a cancelled scan
                    // can be retried at once.
                    if (result?.barcodeScanned.isNullOrBlank()) {
                        NABLog.d(DIALOG_FRAGMENT_TAG, "Q10 UPC scan was cancelled")
                    } else {
                        result?.barcodeScanned?.let {
                            NABLog.d(DIALOG_FRAGMENT_TAG, "onBarcodeScanSuccessful $it")
                            lifecycleScope.launch(dispatchers.main) {
                                showScannedBarcode(it)
                            }
                        }
                    }
                }
            }
        } else {
            Intent(requireContext(), CameraBarcodeCaptureActivity::class.java).apply {
                if (deviceUtil.isPaxE700Terminal) {
                    putExtra("useFrontCamera", true)
                }
            }.let {
                cameraScanLauncher.launch(it)
            }
        }
    }

    /**
     * Overwrites the stored price at row i in place, including the stock values taken from
     * stockList. The sales item's tracking flag is set from mTrackItem.
     */
    private fun updateExistingPrice(i: Int, name: String, price: Money, barcodeData: String) {
        val originPrice = itemPrices[i]

        originPrice.setName(name)
        originPrice.setPrice(price.toBigDecimal())
        originPrice.setBarcode(barcodeData)
        originPrice.setStockQuantity(currentStockQuantity)
        originPrice.setStockEnabled(currentStockEnabled)
        originPrice.setLowStock(currentLowStock)
        originPrice.getSalesItem().setIsTrackable(mTrackItem)
    }

    /**
     * Shows the gray placeholder image, forgets the chosen file and brings back the name
     * abbreviation. The item's stored image is only dropped later, in applyItemFields on save.
     */
    fun clearAddItemImageView() {
        with(binding) {
            val defaultItemImage = ContextCompat.getDrawable(
                requireContext(), R.drawable.gps_add_item_image
            )
            defaultItemImage?.setTint(Color.GRAY)

            itemImage.setImageDrawable(defaultItemImage)

            hasItemImage = false
            imageFile = null

            itemNameAbbrev.visibility = View.VISIBLE

            updateItemNameAbbrev()

            itemNameAbbrev.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * The static warning flag on BaseActivity is set before every activity result is forwarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BaseActivity.mHideDialogWarning = true
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Image picking is wired here; the handler's init runs on the IO dispatcher. UI state is
     * collected only while the fragment is resumed, so emit never runs while it is paused.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imageHandlerCompat = ImageHandlerCompat(
            requireActivity().activityResultRegistry,
            requireContext(),
            loginApi,
            fileApi,
            ImageType.SALE_ITEM
        )
        lifecycleScope.launch(dispatchers.io) {
            imageHandlerCompat.init()
        }
        imageHandlerCompat.onResult = {
            onImageSelected(it)
        }
        imageHandlerCompat.onDeletePhoto = {
            onImageDeleted()
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(this@AddItemDialogFragment)
            }
        }
    }

    /**
     * The delete action is added only in UPDATE mode. The close icon goes through onCloseClicked,
     * which may ask about unsaved changes.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        with(binding.toolbar) {
            visibility = View.VISIBLE

            setUpToolbarTitle(this)

            if (editMode == EditInventoryMode.UPDATE) {
                menuInflater.inflate(R.menu.edit_item_menu, menu)
            }

            setNavigationIcon(R.drawable.close_white)
            setNavigationContentDescription(R.string.close)
            setNavigationOnClickListener {
                onCloseClicked()
            }
        }
    }

    /**
     * The binding inflated here supplies the root view. The event bus registration made here is
     * undone in onDestroy.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = FragmentAddEditItemBinding.inflate(inflater, container, false)

        setTabletWindowSpecs()
        eventBusWrapper.register(this)

        return binding.root
    }

    /**
     * The companion's tracking flags are reset here so the next form does not inherit them. The
     * scanner connection set up in onResume is released.
     */
    override fun onDestroy() {
        eventBusWrapper.unregister(this)

        mTrackItem = false
        mAllowOutOfStock = false

        barcodeScannerFactory.disconnectAndReleaseScanner()
        super.onDestroy()
    }

    /**
     * Marks the edit dialog closed on EditInventoryActivity's static flag.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        EditInventoryActivity.isEditDialogOpen = false
    }

    /**
     * Replaces the selection with the picked option sets and marks each one missing from the
     * originals for add. Each original that was not picked is marked for delete, and those marks
     * stay on the objects. An empty pick hides the list text, which hasOptionSetChanges relies on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(optionSetsSelectedEvent: OptionSetsSelectedEvent) {
        selectedOptionSets.clear()
        selectedOptionSets.addAll(optionSetsSelectedEvent.optionSetList)
        sortOptionSets(selectedOptionSets)
        val modifierSetList = selectedOptionSets.joinToString(", ") { it.name }

        // Figure out which option sets are added and which are removed
        selectedOptionSets.filter { it !in originalOptionSets }.forEach { add ->
            add.setIsMarkedForAdd(true)
        }
        originalOptionSets.filter { it !in selectedOptionSets }.forEach { remove ->
            remove.setIsMarkedForDelete(true)
        }

        binding.apply {
            if (modifierSetList.isEmpty()) {
                modifierSetListTextView.visibility = View.GONE
            } else {
                modifierSetListTextView.visibility = View.VISIBLE
                modifierSetListTextView.text = modifierSetList.trim()
            }
        }
    }

    /**
     * Delete is confirmed by dialog first; other menu items are not handled.
     */
    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.action_delete -> {
            appendMappedUserAction(UserActions.ACTION_DELETE_ITEM)
            confirmDelete()
            true
        }

        else -> false
    }

    /**
     * The scanner factory gets the listener and the camera launcher on every resume, and the
     * bluetooth scanner is reconnected.
     */
    override fun onResume() {
        super.onResume()
        barcodeScannerFactory.initialize(
            true,
            CameraBarcodeCaptureActivity::class.java,
            barcodeScannerListener,
            cameraScanLauncher
        )

        barcodeScannerFactory.connectBluetoothScanner()
    }

    /**
     * The menu provider is active only while resumed. The item load starts before the listeners
     * are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        binding.toolbar.setTitleTextColor(Color.WHITE)

        setUpViews()

        setUpListeners()
    }

    /**
     * Finds which stored price the edited row corresponds to: the first DbPrices whose name equals
     * the row name or whose plain price equals the row price with "$" removed. Failing that, the
     * trailing row maps to the last child, and new rows past the stored prices are scanned with
     * tryMatchPriceRow. For example, with stored prices Small 2.00 and Large 3.00, a row reading
     * "Small" or "$3.00" maps to index 0 or 1.
     */
    fun setPriceRowId(
        priceName: String,
        priceAmount: String,
        priceRow: ConstraintLayout,
    ) {
        if (itemPrices.isNotEmpty()) {
            itemPrices.withIndex().find { (_, dbPrices) ->
                dbPrices.name == priceName ||
                        dbPrices.price.toPlainString() == priceAmount.replace("$", "")
            }?.let {
                selectedPriceRowIndex = it.index
                hasSelectedPriceRow = true
            } ?: when {
                priceRow == lastPriceRow -> {
                    selectedPriceRowIndex = binding.pricesList.childCount - 1
                    hasSelectedPriceRow = true
                }

                itemPrices.size < binding.pricesList.childCount - 1 -> {
                    for (i in itemPrices.size until binding.pricesList.childCount) {
                        if (tryMatchPriceRow(priceName, priceAmount, i)) {
                            break
                        }
                    }
                }

                else -> {}
            }

        } else {
            // Without stored prices, the first row whose name or price matches is selected.
            for (i in 0 until binding.pricesList.childCount) {
                if (tryMatchPriceRow(priceName, priceAmount, i)) {
                    break
                }
            }
        }
    }

    companion object {
        /**
         * Static, so it is shared by every instance and outlives the dialog until onDestroy resets
         * it. The manage-stock screens both seed it and overwrite it.
         */
        @JvmField
        var mAllowOutOfStock = false

        @JvmField
        var mTrackItem = false

        @JvmField
        val DIALOG_FRAGMENT_TAG: String = AddItemDialogFragment::class.java.simpleName
        /**
         * Minimum time between handled taps on the modifier container and on the remove buttons.
         */
        private const val CLICK_DEBOUNCE_MS = 1000L
        /**
         * Placeholder price for a newly created item, replaced by the first row's price during
         * save.
         */
        private const val DEFAULT_ITEM_PRICE = 0.01
        private const val FILE_URI_PREFIX = "file:/"
        val TAG = DIALOG_FRAGMENT_TAG

        /**
         * Sets the mode, item id, source tag and origin directly on the new instance. An id of 0
         * or less makes setUpViews treat the item as new.
         */
        @JvmStatic
        fun newInstance(
            itemId: Long, tag: String?, mode: EditInventoryMode, isFromSaleScreen: Boolean,
        ): AddItemDialogFragment {
            val fragment = AddItemDialogFragment()
            fragment.editMode = mode
            fragment.itemId = itemId
            fragment.sourceTag = tag ?: ""
            fragment.isFromSaleScreen = isFromSaleScreen
            return fragment
        }
    }
}
