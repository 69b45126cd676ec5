/*
 * Searches inventory items by typed text or scanned barcode, shows the matches in a list or grid,
 * and creates a new quick item or adds a price to an existing item from a dialog. Typed queries go
 * from the toolbar SearchView submit to searchByText, which queries mInventoryApi on the IO
 * dispatcher and hands the results to searchAdapter. Barcode scans arrive through
 * barcodeScannerListener and searchByBarcode, which put the barcode into the SearchView and submit
 * it, so they join the same path. The mutable fields searchText, isBarcodeSearch and
 * isSearchInProgress are shared between the scan callbacks, the query listener and the save
 * methods. In SELL mode the fragment listens to CartApi only between onResume and onPause, to keep
 * the cart button in step with the cart.
 */
package com.jalrorex.ui.inventory.search

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentItemSearchBinding
import ban.card.payanywhere.databinding.QuickItemViewBinding
import com.bumptech.glide.Glide
import com.jalrorex.BarcodeScannerFactory
import com.jalrorex.api.CartApi
import com.jalrorex.api.Consts
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.BarcodeLookUpData
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.util.Formatter
import com.jalrorex.barcodescanner.OnBeforeCameraStartListener
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.ImageType
import com.jalrorex.enums.ItemDisplayMode
import com.jalrorex.enums.SearchMode
import com.jalrorex.interfaces.ILockHandler
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.inventory.usecases.UploadInventoryItemUseCase
import com.jalrorex.ui.sale.CameraBarcodeCaptureActivity
import com.jalrorex.ui.sale.cart.CartActivity
import com.jalrorex.util.CartUtil
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.formatCartQuantity
import com.jalrorex.util.image.ImageHandlerCompat
import com.jalrorex.util.list.AddToExistingItemAdapter
import com.jalrorex.util.list.SearchGridAdapter
import com.jalrorex.util.list.SearchListAdapter
import com.jalrorex.util.list.SearchListItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

/**
 * Fragment that hosts the item search UI, acts as the cart listener and the toolbar menu provider,
 * and is told before the camera scanner starts.
 */
class ItemSearchFragment : BaseFragment(), OnCartChangedListener, MenuProvider,
    OnBeforeCameraStartListener {

    /**
     * Assigned in onCreate because it needs the activity's result registry and a context; any use
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var imageHandlerCompat: ImageHandlerCompat

    internal val binding by viewBinding(FragmentItemSearchBinding::bind)

    internal val deviceUtil: DeviceUtil by inject()
    internal val cartUtil: CartUtil by inject()
    internal val itemOptionsApi: ItemOptionsApi by inject()
    val barcodeScannerFactory: BarcodeScannerFactory by inject()
    private val lockHandler: ILockHandler by inject()
    val connectivityVerifier: ConnectivityVerifier by inject()
    private val fileApi: IFileApi by inject()
    internal val dispatchers: CoroutineDispatchers by inject()

    /**
     * Both adapters are created in setUpViews, so onCartChanged, resetSearch and searchByText may
     * only run after onViewCreated.
     */
    lateinit var searchAdapter: SearchListAdapter
    lateinit var gridAdapter: SearchGridAdapter
    /**
     * Set by onQueryTextSubmit while a search coroutine runs and cleared when it ends, so a second
     * submit in the meantime is dropped.
     */
    var isSearchInProgress = false
    /**
     * Passed to getItemsBySearchText; searchByBarcode sets it and only resetSearch clears it, so a
     * typed query after a scan is still searched as a barcode until the query is emptied.
     */
    var isBarcodeSearch = false
    /**
     * Holds the last scanned barcode, never a typed query; after a successful save both add
     * methods rerun searchByText with it, which is "" if nothing was scanned.
     */
    var searchText: String = ""

    /**
     * The menu handler starts a scan only when compareAndSet flips this from false to true, so
     * repeated taps start no second scan.
     */
    val isQ10ScanInProgress = AtomicBoolean(false)

    /**
     * Registered as a property initializer, because registerForActivityResult must be called
     * before the fragment is created; the launcher is passed to barcodeScannerFactory.initialize
     * so the camera scanner activity is started through it.
     */
    private val cameraScanLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // 9001 is the request code the camera barcode scanner expects
            barcodeScannerFactory.cameraBarcodeScanner?.handleOnActivityResult(
                Consts.RESULT_BARCODE_CAPTURE,
                it.resultCode,
                it.data
            )
        }

    /**
     * Default mode; replaced from the arguments in onViewCreated before setUpViews reads it.
     */
    var searchMode = SearchMode.SELL

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        return FragmentItemSearchBinding.inflate(inflater, container, false).root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imageHandlerCompat =
            ImageHandlerCompat(requireActivity().activityResultRegistry, requireContext(), loginApi, fileApi, imageType = ImageType.SALE_ITEM)

        // Runs init on the IO dispatcher, in lifecycleScope so the work is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch(dispatchers.io) {
            imageHandlerCompat.init()
        }

        // Called with the picked or captured image file; loads it into the image view of the quick
        // item dialog, looking up R.id.item_image when the activity has no view stored yet.
        imageHandlerCompat.onResult = { file ->
            viewLifecycleOwner.lifecycleScope.launch {
                if ((activity as ItemSearchActivity).mItemImageView == null) {
                    (activity as ItemSearchActivity).mItemImageView =
                        activity?.findViewById(R.id.item_image)
                }
                // Clearing the earlier Glide request first keeps a slower previous load from
                // replacing the new image.
                Glide.with(requireView()).clear((activity as BaseReaderActivity).mItemImageView!!)
                // The default item image serves as both placeholder and error image, so a missing
                // file still shows a picture.
                Glide.with(requireView())
                    .load(file)
                    .error(R.drawable.default_item_image)
                    .placeholder(R.drawable.default_item_image)
                    .centerInside()
                    .into((activity as BaseReaderActivity).mItemImageView!!)
            }
        }

        // Deleting the photo clears the dialog's image through the activity.
        imageHandlerCompat.onDeletePhoto = {
            (requireActivity() as ItemSearchActivity).clearAddItemImageView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The scanner is set up and the Bluetooth scanner connected only when arguments exist,
        // which newInstance always provides.
        arguments?.let {
            if (it.containsKey("searchMode"))
                // Keeps the current mode when the stored value is null or of another type;
                // newInstance(null) therefore leaves SELL in place.
                searchMode = BundleCompat.getSerializable(it, "searchMode", SearchMode::class.java) ?: searchMode
            barcodeScannerFactory.initialize(false, CameraBarcodeCaptureActivity::class.java, barcodeScannerListener, cameraScanLauncher)
            barcodeScannerFactory.connectBluetoothScanner()
        }

        // The menu is tied to the view lifecycle and shown only while RESUMED, so it goes away
        // together with the view.
        binding.toolbar.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Must follow the arguments block, since the views and adapters are set up from
        // searchMode.
        setUpViews()
        setUpListeners()
    }

    private fun setUpListeners() {
        binding.cartButton.setOnClickListener {
            startActivity(Intent(activity, CartActivity::class.java))
        }
    }

    private fun setUpViews() {
        binding.apply {
            cartButton.visibility = if (deviceUtil.isTablet()) View.GONE else View.VISIBLE
            // Hidden in INVENTORY mode; in SELL mode onResume then calls onCartChanged, which sets
            // the final state from the tablet flag and the cart count.
            cartButton.visibility = if (searchMode != SearchMode.INVENTORY) View.VISIBLE else View.GONE
            // Taps on a list row go to onSearchListItemClicked.
            searchAdapter = SearchListAdapter(mGeneralApi.isTestDrive) { onSearchListItemClicked(it) }
            itemSearchList.adapter = searchAdapter
            itemSearchList.layoutManager
            itemSearchList.setHasFixedSize(true)
            // The grid adapter gets the mode and the cart and inventory helpers; the view tapped
            // for an image is passed to promptImageOptions.
            gridAdapter =
                SearchGridAdapter(activity, searchMode, cartUtil, mInventoryApi, itemOptionsApi, mGeneralApi.isTestDrive, deviceUtil.isTablet()) { promptImageOptions(it) }
            itemGridView.adapter = gridAdapter
        }
        updateListVisibility()
    }

    /**
     * Runs SearchListItemClickHandler in a coroutine on the main dispatcher, in the fragment's
     * lifecycleScope.
     */
    fun onSearchListItemClicked(searchItem: SearchListItem) {
        lifecycleScope.launch(dispatchers.main) {
            SearchListItemClickHandler(searchItem, this@ItemSearchFragment).run()
        }
    }

    /**
     * The list is shown when the global display mode is LIST or the mode is INVENTORY; for example
     * SELL with GRID shows the grid and INVENTORY with GRID still shows the list.
     */
    private fun updateListVisibility() {
        if (ItemDisplayMode.inventoryItemDisplayMode == ItemDisplayMode.LIST ||
            searchMode == SearchMode.INVENTORY
        ) {
            binding?.itemSearchList?.visibility = View.VISIBLE
            binding?.itemGridView?.visibility = View.GONE
        } else {
            binding?.itemSearchList?.visibility = View.GONE
            binding?.itemGridView?.visibility = View.VISIBLE
        }
    }

    /**
     * Validates the quick item fields, creates the item with one price, uploads it and reruns the
     * search; a failed upload removes the item that was just created.
     */
    fun addQuickItem(
        dialog: AlertDialog,
        itemNameEditText: EditText,
        itemPriceNameEditText: EditText,
        itemTaxableCheckBox: CheckBox,
        itemPriceValueEditText: PreventCursorPositionEditText,
        itemPriceBarcodeEditText: EditText
    ) {
        val itemName = itemNameEditText.text.toString()
        // A name of only spaces counts as invalid, since isBlank is true for it.
        val isNameValid = itemName.isNotEmpty() && !itemName.isBlank()
        val isDuplicate = (activity as BaseReaderActivity).checkForDuplicateItem(itemName)
        val priceValue = itemPriceValueEditText.text.toString()
        // The price must be non-empty and must not equal Money(0L), so an entry that comes out to
        // zero is rejected.
        val isPriceValid = priceValue.isNotEmpty() && Money(priceValue) != Money(0L)
        val priceName = itemPriceNameEditText.text.toString()
        val isPriceNameValid = priceName.isNotEmpty() && !priceName.isBlank()

        // All four checks must pass; otherwise only a log line is written and the dialog stays
        // open, since the Save button does not dismiss it.
        if (isNameValid && isPriceValid && isPriceNameValid && !isDuplicate) {
            lifecycleScope.launch(dispatchers.main) {
                val inventoryItem = withContext(dispatchers.io) {
                    mInventoryApi.createItem(itemNameEditText.text.toString(), itemTaxableCheckBox.isChecked)
                }
                // If creation fails the coroutine stops before any upload and the dialog stays
                // open for another try.
                if (inventoryItem == null) {
                    NABLog.e(TAG, "Failed to create inventory item")
                    return@launch
                }

                // The price is stored first and then all prices are read back, so the upload gets
                // the stored rows with their keys.
                val prices = withContext(dispatchers.io) {
                    mInventoryApi.addItemPrice(inventoryItem, priceName, priceValue, itemPriceBarcodeEditText.text.toString())
                    mInventoryApi.getItemPrices(inventoryItem)
                }
                // The first stored price becomes the item's price and priceId; with one price row
                // of value 5.00 the item gets Money of 5.00 and that row's nabPk.
                if (prices.isNotEmpty()) {
                    val firstPrice = prices[0]
                    inventoryItem.price = Money(firstPrice.price)
                    inventoryItem.priceId = firstPrice.nabPk
                }

                // The processing dialog stays up during the upload and is removed by killDialog at
                // the end.
                showProcessingDialog(R.string.saving)
                // The use case is fetched from Koin on every save instead of being injected as a
                // field.
                val uploadInventoryItemUseCase: UploadInventoryItemUseCase =
                    KoinJavaComponent.get<UploadInventoryItemUseCase>(UploadInventoryItemUseCase::class.java)
                val params = UploadInventoryItemUseCase.UploadInventoryItemParams(
                    inventoryItem,
                    prices,
                    ArrayList(),
                    ArrayList()
                )
                // The upload runs on the IO dispatcher; a null result means no outcome, which
                // leaves the dialog open with no message.
                val result = withContext(dispatchers.io) {
                    UploadInventoryItemLambda(uploadInventoryItemUseCase, params).run()
                }

                if (result != null) {
                    // On a failed upload the new item is deleted again, so a failed save leaves no
                    // new item behind, and the user sees the unable-to-save dialog.
                    if (!result.result) {
                        mInventoryApi.deleteItem(inventoryItem)
                        (activity as BaseReaderActivity).killDialog()
                        (activity as BaseReaderActivity).showUnableToSaveInventoryDialog()
                    } else {
                        // Success closes the dialog and reruns the search with searchText.
                        dialog.dismiss()
                        searchByText(searchText)
                    }
                }
                (activity as BaseReaderActivity).killDialog()
            }
            return
        }

        NABLog.e(
            TAG,
            "Cannot add quick item, item data not valid. name=$itemName price=$priceValue priceName=$priceName isDuplicate=$isDuplicate"
        )
    }

    /**
     * Adds one price to an item that already exists and uploads the item with all its prices;
     * unlike addQuickItem it has no name or duplicate check, because the item is given.
     */
    fun addToExistingItem(
        inventoryItem: InventoryItem,
        dialog: AlertDialog,
        itemPriceNameEditText: EditText,
        itemPriceValueEditText: PreventCursorPositionEditText,
        itemPriceBarcodeEditText: EditText
    ) {
        val priceValue = itemPriceValueEditText.text.toString()
        val isPriceValid = priceValue.isNotEmpty() && Money(priceValue) != Money(0L)
        val priceName = itemPriceNameEditText.text.toString()

        // Needs a non-blank price name and a non-zero price; otherwise it only logs and the dialog
        // stays open.
        if (priceName.isNotEmpty() && !priceName.isBlank() && isPriceValid) {
            lifecycleScope.launch(dispatchers.main) {
                // Starts empty and is filled inside the IO block, so the upload always gets the
                // freshly read prices.
                var prices: List<DbPrices> = ArrayList()
                withContext(dispatchers.io) {
                    mInventoryApi.addItemPrice(inventoryItem, priceName, priceValue, itemPriceBarcodeEditText.text.toString())
                    prices = mInventoryApi.getItemPrices(inventoryItem)
                }

                // Progress is shown through dialogCreator here, and dismissCurrentDialog at the
                // end closes it on every outcome.
                dialogCreator.showProgressDialog(requireContext(), getString(R.string.saving))
                val uploadInventoryItemUseCase: UploadInventoryItemUseCase =
                    KoinJavaComponent.get<UploadInventoryItemUseCase>(UploadInventoryItemUseCase::class.java)
                val params = UploadInventoryItemUseCase.UploadInventoryItemParams(
                    inventoryItem,
                    prices,
                    ArrayList(),
                    ArrayList()
                )
                // The upload runs on the IO dispatcher; a null result just closes the progress
                // dialog.
                val result = withContext(dispatchers.io) {
                    UploadInventoryItemRetry(uploadInventoryItemUseCase, params).run()
                }

                if (result != null) {
                    // A failed upload keeps the existing item.
                    if (!result.result) {
                        (activity as BaseReaderActivity).killDialog()
                        (activity as BaseReaderActivity).showUnableToSaveInventoryDialog()
                    } else {
                        dialog.dismiss()
                        searchByText(searchText)
                    }
                }
                dialogCreator.dismissCurrentDialog()
            }
            return
        }

        NABLog.e(TAG, "Cannot add to existing item. priceName=$priceName price=$priceValue")
    }

    /**
     * Builds the quick item dialog for a barcode: isNewItem selects between creating an item and
     * adding the barcode as a price to a chosen existing item, and data may prefill the name and
     * price.
     */
    fun createOrUpdateItemWithBarcode(barcode: String, isNewItem: Boolean, data: BarcodeLookUpData?) {
        val inflater = LayoutInflater.from(requireContext())
        val builder = AlertDialog.Builder(requireContext())
        if (isNewItem) {
            builder.setTitle(R.string.quick_new_item)
        } else {
            builder.setTitle(R.string.add_existing_title)
        }
        builder.setCancelable(false)

        val quickItemBinding = QuickItemViewBinding.inflate(inflater, null, false)
        val quickItemName = quickItemBinding.quickItemName
        val quickPriceName = quickItemBinding.quickPriceName
        val quickPriceBarcode = quickItemBinding.quickPriceBarcode
        val itemImage = quickItemBinding.itemImage
        (activity as BaseReaderActivity).mItemImageView = itemImage
        val quickPriceValueEditText = quickItemBinding.quickPriceValueEditText
        val taxSwitch = quickItemBinding.taxSwitch
        val existingItemList = quickItemBinding.root.findViewById<RecyclerView>(android.R.id.list)

        // The adapter starts from searchAdapter's existingItem and gets the name, price-name and
        // price fields; the Save handler later reads its existingItem.
        val addToExistingItemAdapter = AddToExistingItemAdapter(
            searchAdapter.existingItem,
            quickItemName,
            quickPriceName,
            quickPriceValueEditText
        )
        // Every inventory item is listed, loaded on the calling thread.
        addToExistingItemAdapter.submitList(mInventoryApi.getItems())
        existingItemList.layoutManager = LinearLayoutManager(requireContext())
        existingItemList.adapter = addToExistingItemAdapter

        // The scanned barcode is prefilled in both modes.
        quickPriceBarcode.setText(barcode)

        if (isNewItem) {
            quickPriceName.setText(R.string.base_price)
            itemImage.visibility = View.VISIBLE
            taxSwitch.visibility = View.VISIBLE
            existingItemList.visibility = View.GONE
            // Clears any earlier existing-item choice so a new item starts without one.
            searchAdapter.existingItem = null
            itemImage.setOnClickListener { imageView ->
                val inputMethodManager =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden before the image options popup appears.
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(imageView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                promptImageOptions(imageView)
            }
            // The lookup prefill happens before the validators are attached, so these setText
            // calls raise no field errors and no price formatting.
            if (data != null) {
                val productName = data.productName
                if (productName != null && productName.isNotEmpty()) {
                    // Item names are capped at 50 characters
                    quickItemName.setText(if (productName.length > 50) productName.take(50) else productName)
                }
                if (data.price != null) {
                    quickPriceValueEditText.setText(data.price.toString())
                }
            }
        } else {
            // The name field becomes a plain non-focusable label with an instruction, and both
            // price fields are disabled.
            quickItemName.isFocusable = false
            quickItemName.background = null
            quickItemName.setText(R.string.select_item_below)
            quickPriceName.isEnabled = false
            quickPriceValueEditText.isEnabled = false
            taxSwitch.visibility = View.GONE
            existingItemList.visibility = View.VISIBLE
        }

        // Shows the validator's message as the field error on every change
        fun addValidation(editText: EditText, validator: (String) -> ContextString?) {
            // A null result from the validator sets error to null, which removes an earlier error
            // once the text is valid again.
            editText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.toString()?.let { text ->
                        editText.error = validator(text)?.getString(requireContext())
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }

        // A blank name shows a field error; the Save handler separately checks the same condition.
        addValidation(quickItemName) { text ->
            if (text.isBlank()) stringRes(R.string.error_item_name_empty) else null
        }
        addValidation(quickPriceName) { text ->
            if (text.isBlank()) stringRes(R.string.empty_item_price) else null
        }
        // A blank barcode shows an error but does not block Save, which checks only the name,
        // price name and price.
        addValidation(quickPriceBarcode) { text ->
            if (text.isBlank()) stringRes(R.string.barcode_empty_error) else null
        }
        // Besides validating, this reformats the price: setText with the formatted text fires this
        // same watcher again, so formatting runs on its own output.
        addValidation(quickPriceValueEditText) { text ->
            if (text.isBlank()) {
                // An empty price field shows a zero-dollar hint while the error is set.
                quickPriceValueEditText.hint = getString(R.string.zero_dollar)
                stringRes(R.string.empty_item_price_title)
            } else {
                Formatter.formatPrice(text)?.let { quickPriceValueEditText.setText(it) }
                null
            }
        }

        builder.setView(quickItemBinding.root)
        // The real click handling is set after show() so the dialog stays open on invalid input
        builder.setPositiveButton(R.string.save_item) { _, _ -> }
        val dialog = builder.create()
        dialog.show()
        // getButton returns the button only after show(); replacing its listener stops the
        // automatic dismiss, so only a successful save closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (!quickItemName.text.isBlank() &&
                !quickPriceName.text.isBlank() &&
                !quickPriceValueEditText.text.isNullOrBlank()
            ) {
                if (isNewItem) {
                    addQuickItem(dialog, quickItemName, quickPriceName, taxSwitch, quickPriceValueEditText, quickPriceBarcode)
                } else {
                    // In existing-item mode nothing happens until an item is selected in the list.
                    addToExistingItemAdapter.existingItem?.let { existingItem ->
                        addToExistingItem(existingItem, dialog, quickPriceName, quickPriceValueEditText, quickPriceBarcode)
                    }
                }
            }
        }
    }

    /**
     * withResumed defers the update until the fragment is RESUMED. Tablets always hide the cart
     * button; on phones it is hidden for an empty cart, and for a count of 3 it is shown with the
     * quantity.
     */
    override fun onCartChanged(item: InventoryItem?) {
        lifecycleScope.launch {
            withResumed {
                if (deviceUtil.isTablet()) {
                    binding?.cartButton?.visibility = View.GONE
                } else {
                    if (CartApi.getTotalItemCount() == 0) {
                        binding?.cartButton?.visibility = View.GONE
                    } else {
                        binding?.cartButton?.visibility = View.VISIBLE
                        binding?.cartQuantity?.formatCartQuantity(CartApi.getCartItems())
                    }
                }

                // Both adapters rebind every row so cart quantities shown in them follow the cart.
                searchAdapter.notifyDataSetChanged()
                gridAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        val toolbar = binding.toolbar
        // The menu is cleared before inflating, so repeated calls do not add items twice.
        menu.clear()
        menuInflater.inflate(R.menu.actionbar_search, menu)
        toolbar.title = ""

        toolbar.setNavigationIcon(R.drawable.back_darkblue)
        // The keyboard is hidden before the back press is dispatched.
        toolbar.setNavigationOnClickListener {
            it.hideSoftKeyboard()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // The barcode search action is hidden in SELL mode.
        menu.findItem(R.id.action_search_barcode).isVisible = searchMode != SearchMode.SELL

        val searchMenuItem = menu.findItem(R.id.actionSearch)
        val searchView = searchMenuItem.actionView as? SearchView

        searchView?.apply {
            setIconifiedByDefault(false)
        }
        // The search view is expanded at once so the field is ready for input.
        menu.findItem(R.id.actionSearch).expandActionView()
        if (searchMode == SearchMode.SELL) {
            searchView?.queryHint = toolbar.resources.getString(R.string.search)
        } else {
            searchView?.queryHint = toolbar.resources.getString(R.string.search_scan_barcode)
        }
        searchView?.requestFocus()

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                NABLog.d(TAG, "onQueryTextSubmit($query) isSearchInProgress=$isSearchInProgress isBarcodeSearch=$isBarcodeSearch barocode=$searchText")

                // Ignore further submits while a search is still running
                if (!isSearchInProgress) {
                    isSearchInProgress = true

                    // An empty submit resets the search and clears the flag without launching a
                    // coroutine.
                    if (query.isEmpty()) {
                        resetSearch()
                        isSearchInProgress = false
                    } else {
                        // The flag is cleared only after searchByText returns, which keeps later
                        // submits out until the results are shown.
                        lifecycleScope.launch(dispatchers.main) {
                            searchByText(query)
                            toolbar.hideSoftKeyboard()
                            isSearchInProgress = false
                        }
                    }
                }

                // Returning true marks the submit as handled by this listener.
                return true
            }

            // Clearing the field resets the search; other typing returns false and starts no
            // search, since searches run only on submit.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isEmpty()) {
                    resetSearch()
                    return true
                }
                return false
            }
        })
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // Starts a barcode scan after clearing focus and hiding the keyboard, so the scanner
            // UI is not covered.
            R.id.action_search_barcode -> {
                val searchView =
                    binding.toolbar.menu.findItem(R.id.actionSearch).actionView
                searchView?.clearFocus()
                searchView.hideSoftKeyboard()

                lifecycleScope.launch {
                    if (deviceUtil.isPaxE600MTerminal) {
                        // When isPaxE600MTerminal is true the scan goes through scanQ10ForE600Mini
                        // behind a processing dialog; otherwise the camera scanner is used.
                        if (isQ10ScanInProgress.compareAndSet(false, true)) {
                            showProcessingDialog(R.string.scan_upc_cancel)
                            scanQ10ForE600Mini()
                        }
                    } else {
                        // The camera scanner is given this fragment for the onBeforeStartCamera
                        // callback; a non-null result is handed to the activity's
                        // handleBarcodeScan, and a null one is ignored.
                        barcodeScannerFactory.startCameraBarcodeScanner(this@ItemSearchFragment)?.run {
                            (activity as ItemSearchActivity).handleBarcodeScan(
                                barCodeScanner,
                                barcodeScanned,
                                fromBTScan
                            )
                        }
                    }
                }
                true
            }
            else -> false
        }
    }

    override fun onDestroyView() {
        // Releases the scanner set up in onViewCreated before the view goes away.
        barcodeScannerFactory.disconnectAndReleaseScanner()
        super.onDestroyView()
    }

    /**
     * The listener is removed only in SELL mode, matching where onResume adds it.
     */
    override fun onPause() {
        if (searchMode == SearchMode.SELL) {
            CartApi.removeOnCartChangedListener(this)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (searchMode == SearchMode.SELL) {
            CartApi.addOnCartChangedListener(this)
            // Runs one update at once, because the cart may have changed while the fragment was
            // paused.
            onCartChanged(null)
        }
    }

    /**
     * Runs just before the camera starts; only on smart terminals it asks lockHandler to skip its
     * next lock and sets CoreActivity.mPreventSyncNextTime.
     */
    override fun onBeforeStartCamera() {
        if (deviceUtil.isSmartTerminal) {
            lockHandler.preventLockNextTime()
            CoreActivity.mPreventSyncNextTime = true
        }
    }

    /**
     * Queries on the IO dispatcher and reads the prices of each match, one getItemPrices call per
     * item, so 3 matches give 3 SearchListItem rows; only the list adapter gets the results, on
     * the caller's thread.
     */
    suspend fun searchByText(query: String) {
        val itemList = withContext(dispatchers.io) {
            mInventoryApi.getItemsBySearchText(query, isBarcodeSearch).map { item ->
                SearchListItem(item, mInventoryApi.getItemPrices(item))
            }
        }
        searchAdapter.setSearchResult(itemList)
    }

    /**
     * Sets isBarcodeSearch first, so the submit it triggers searches in barcode mode; in GRID mode
     * the barcode also goes to the grid adapter, in LIST mode it goes to searchText.
     */
    fun searchByBarcode(barcodeValue: String) {
        NABLog.d(TAG, "searchByBarcode($barcodeValue)")
        lifecycleScope.launch {
            isBarcodeSearch = true
            if (ItemDisplayMode.inventoryItemDisplayMode == ItemDisplayMode.GRID) {
                gridAdapter.apply {
                    setIsSearchBarcode(isBarcodeSearch)
                    setBarcode(barcodeValue)
                }
            } else {
                searchText = barcodeValue
            }
            binding?.toolbar?.menu
                ?.findItem(R.id.actionSearch)
                ?.actionView
                ?.requestFocus()

            (binding?.toolbar?.menu
                ?.findItem(R.id.actionSearch)
                ?.actionView as? SearchView)
                ?.let {
                    // Submitting with true fires onQueryTextSubmit, so the barcode is searched
                    // through the same path as typed text and is dropped while another search is
                    // running.
                    it.setQuery(barcodeValue, true)
                }
        }
    }

    /**
     * Clears the barcode state and empties both the list and the grid.
     */
    private fun resetSearch() {
        searchText = ""
        isBarcodeSearch = false
        searchAdapter.setSearchResult(listOf())
        gridAdapter.run {
            setBarcode("")
            setIsSearchBarcode(false)
            setSearchResult(null)
        }
    }

    /**
     * Opens the image popup for the given view; deleting is offered according to the activity's
     * mAllowDeleteItemImage, and the third argument is false only when isPaxE600MTerminal is true.
     */
    fun promptImageOptions(view: View) {
        val itemSearchActivity = requireActivity() as ItemSearchActivity
        imageHandlerCompat.showImageOptionsPopupMenu(
            view,
            itemSearchActivity.mAllowDeleteItemImage,
            deviceUtil.isPaxE600MTerminal == false
        )
    }

    /**
     * Receives scanner events; errors and connection changes become snackbar messages, and
     * successful scans start a barcode search.
     */
    private val barcodeScannerListener = object : BarcodeScannerListener {

        override fun onInitialize() {
            NABLog.d(TAG, "onInitialize")
        }

        override fun onError(err: String?) {
            NABLog.d(TAG, "barcodeScannerListener onError $err")
            // A null error message is only logged, no snackbar is shown.
            err?.let {
                showSnackBarMessage(it)
            }
        }

        override fun onConnected() {
            NABLog.d(TAG, "onConnected")
            showSnackBarMessage(R.string.scanner_ready)
        }

        override fun onDisconnected() {
            NABLog.d(TAG, "onDisconnected")
            showSnackBarMessage(R.string.scanner_disconnected)
        }

        override fun onBarcodeScanSuccessful(barcode: String?, barCodeScanner: BarcodeScanner?, fromBTScan: Boolean) {
            NABLog.d(TAG, "onBarcodeScanSuccessful $barcode from BTScan $fromBTScan")
            // A null barcode becomes "", both for searchText and for the search that follows.
            searchText = barcode ?: ""
            // Launched in the view's lifecycle scope, so the search is dropped if the view is
            // destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                searchByBarcode(barcode.orEmpty())
            }
        }

        override fun onBarcodeScanCancelled() {
            NABLog.d(TAG, "onBarcodeScanCancelled")
        }
    }

    companion object {

        private val logTag = ItemSearchFragment::class.java.simpleName

        val TAG get() = logTag

        @JvmStatic
        fun newInstance(mode: SearchMode?): ItemSearchFragment {
            val fragment = ItemSearchFragment()
            val bundle = Bundle().apply { putSerializable("searchMode", mode) }
            fragment.arguments = bundle
            return fragment
        }
    }
}
