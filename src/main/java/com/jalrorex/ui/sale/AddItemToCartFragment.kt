/*
 * Shows one inventory item so the user can pick a price variant, option set members, a quantity,
 * an express modifier and a discount before it goes into the cart. newInstance stores the item key
 * in the arguments. onViewCreated hands that key to the view model and reacts to its states while
 * resumed. LoadData builds the views and attaches the listeners. Each user change then sends an
 * UpdateRequest through recalculateTotals, and UpdateData writes the quantity, total and discount
 * back. The add button checks stock first; once the express modifier is applied, an
 * AddItemToCartAndFinish state passes the mutable selection fields, which every listener shares,
 * to CartApi.addItem and closes the screen.
 */
package com.jalrorex.ui.sale

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentItemDetailsSellBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.util.Formatter
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core_ui.util.QuantityInputDialog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.toItemQuantity
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.util.CartUtil
import com.jalrorex.util.applyTopPaddingForDialog
import com.jalrorex.util.setTextAndMoveCursorToEnd
import com.jalrorex.util.toAbbrev
import com.jalrorex.view.CustomDiscountEditText
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import java.math.BigDecimal

/**
 * Runs as an ordinary fragment or as a dialog, depending on how it is shown; on tablets onCreate
 * gives it a dialog style.
 */
class AddItemToCartFragment : BaseDialogFragment() {

    companion object {
        /**
         * Upper limit for the express modifier price field. For example, a formatted entry that
         * parses to 123456.78 is above it, so the field reverts to lastValidPrice.
         */
        private const val MAX_PRICE = 99999.99

        /**
         * Argument key for the item primary key; newInstance writes it and onViewCreated reads it
         * back.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        const val ITEM_PK = "itemPK"

        @JvmStatic
        fun newInstance(itemPK: Long): AddItemToCartFragment {
            // The return inside the with block hands back the new instance once its arguments
            // bundle is set.
            with(AddItemToCartFragment()) {
                arguments = Bundle().apply {
                    putLong(ITEM_PK, itemPK)
                }
                return this
            }
        }
    }

    private val binding: FragmentItemDetailsSellBinding by viewBinding(FragmentItemDetailsSellBinding::bind)

    /**
     * Discount computed by the view model, copied from each UpdateData and passed to
     * CartApi.addItem. Switching between percent and dollar mode resets it to null.
     */
    var discountValue: BigDecimal? = null
    /**
     * Starts in dollar mode; only buttonPercent and buttonDollar change it, and it is sent with
     * every UpdateRequest and with the final addItem.
     */
    private var isPercentMode = false
    private var currentItem: InventoryItem? = null

    /**
     * Price of the selected variant, or null until LoadData arrives with at least one price. It is
     * set by bindLoadData for a single price, and by addPriceRows and its click listeners when
     * there are several.
     */
    @VisibleForTesting
    var currentPrice: Money? = null
    /**
     * Last total received in UpdateData; it is only shown in itemPrice.
     */
    private var totalPrice: Money? = null
    /**
     * Key of the selected price variant, 0 until a LoadData with prices is bound. The add button
     * uses it to fetch the DbPrices row for the stock check, and addItem receives it too.
     */
    private var selectedPriceNabPk: Long = 0L
    private var requireStockAlert = false
    /**
     * Members chosen across every option set. The check box and radio listeners mutate this same
     * list instance, which is passed to each UpdateRequest and to addItem.
     */
    private val selectedOptions = ArrayList<DbOptionSetMembers>()
    /**
     * Starts at one and is replaced by LoadData, by UpdateData and by a confirmed quantity dialog;
     * the increment and decrement buttons do not change it directly.
     */
    private var quantity = ItemQuantity.ONE
    /**
     * Raw text of the last modifier price entry that stayed within MAX_PRICE; it starts empty.
     */
    private var lastValidPrice = ""

    /**
     * Resolved eagerly through KoinJavaComponent when the fragment is constructed, unlike the lazy
     * inject delegates below.
     */
    private val cartUtil: CartUtil = KoinJavaComponent.get<CartUtil>(CartUtil::class.java)
    private val inventoryApi: InventoryApi by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    private val viewModel: AddItemToCartViewModel by viewModel()
    /**
     * Lazy, so it records whether a dialog exists at the first read, which happens in
     * bindLoadData, and keeps that value afterwards.
     */
    private val isDialogShown by lazy {
        dialog != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On tablets the no-title Holo dialog theme is applied before the dialog is created.
        if (deviceUtil.isTablet()) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        }
    }

    /**
     * Inflates the binding without attaching it; on tablets that already have a dialog, the root
     * gets top padding for the dialog.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        FragmentItemDetailsSellBinding.inflate(inflater, container, false)
            .also { binding ->
                if (deviceUtil.isTablet()){
                    dialog?.let {
                        binding.root.applyTopPaddingForDialog(it)
                    }
                }
            }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getLong is only reached when arguments exist; otherwise init receives null.
        viewModel.init(arguments?.getLong(ITEM_PK))

        // repeatOnLifecycle cancels collection when the view leaves RESUMED and starts it again on
        // return, so the current state can be handled more than once.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    when (state) {
                        is Loading -> showProcessingDialog(R.string.loading)
                        is LoadData -> handleLoadData(state)
                        is UpdateData -> applyUpdate(state)
                        is AddItemToCartAndFinish -> addItemToCart()
                    }
                }
            }
        }
    }

    /**
     * The listeners are attached after binding, so the quantity setText in bindLoadData does not
     * yet trigger the quantity TextWatcher on the first load.
     */
    private fun handleLoadData(data: LoadData) {
        closeProgressDialog()
        bindLoadData(data)
        setUpListeners()
    }

    /**
     * Shows the item's own image when it has one. Otherwise it shows an oval tinted with the
     * category colour, or gray when there is no category, with the name abbreviation on top.
     * mutate keeps the tint from changing other users of the same drawable resource.
     */
    private fun loadItemImage(item: InventoryItem?) {
        item ?: return
        with(binding) {
            if (item.image != null) {
                itemImage.loadSaleItemImage(mGeneralApi.isTestDrive, item.imagePath)
            } else {
                val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.oval_button)
                if (item.category != null) {
                    drawable?.mutate()?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            item.category?.color ?: 0x00, BlendModeCompat.MODULATE
                        )
                } else {
                    drawable?.mutate()?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.GRAY, BlendModeCompat.MODULATE
                        )
                }
                itemImage.setImageDrawable(drawable)
                // An empty name leaves the abbreviation view in its layout state.
                if (item.name.isNotEmpty()) {
                    itemNameAbbrev.text = item.name.toAbbrev()
                    itemNameAbbrev.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sets the toolbar and the quantity text. The quantity field is made non-focusable but
     * clickable, so a tap opens the quantity dialog instead of the keyboard. Everything that
     * depends on prices is bound only when the price list is non-empty; with an empty list,
     * currentPrice and selectedPriceNabPk keep their earlier values.
     */
    private fun bindLoadData(data: LoadData) {
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        binding.toolbar.setTitle(data.title.getString(requireContext()))
        binding.toolbar.setNavigationIcon(data.navigationIcon)
        binding.quantityValueSell.setText(data.itemQuantity)

        with(binding.quantityValueSell) {
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = true
        }

        // Sorted ascending so index 0 is the cheapest variant and the default choice. For example,
        // prices 5.00 and 3.50 put 3.50 first.
        val priceList = data.prices.sortedBy { it.price }

        currentItem = data.currentItem
        quantity = data.quantity

        if (priceList.isNotEmpty()) {
            with(binding) {
                if (!isDialogShown) {
                    (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
                }
                toolbar.visibility = View.VISIBLE
                currentItem?.let {
                    itemName.text = it.name
                }
                loadItemImage(currentItem)
                // Shows the cheapest price until the first UpdateData replaces it with the
                // computed total.
                itemPrice.text = Money(priceList[0].price).toString()

                selectedPriceNabPk = priceList[0].nabPk

                addOptionSets(data.optionSetList, data.optionSetToOptionList)

                editTextExpressDiscount.setMode(data.expressDiscountMode)
                editTextExpressDiscount.setValue(data.expressDiscountValue)
                // With several variants the radio rows are built, and addPriceRows selects the
                // first row itself; with one variant the list is hidden and that price is used
                // directly.
                if (priceList.size > 1) {
                    pricesContainer.visibility = View.VISIBLE
                    pricesList.visibility = View.VISIBLE
                    addPriceRows(priceList)
                } else {
                    pricesContainer.visibility = View.GONE
                    pricesList.visibility = View.GONE
                    currentPrice = Money(priceList[0].price)
                    selectedPriceNabPk = priceList[0].nabPk
                }
                // The stock alert is shown only when the hosting activity is a BaseActivity that
                // reports an alert for these prices; any other activity counts as no alert.
                requireStockAlert = (requireActivity() as? BaseActivity)?.requireStockAlert(
                    priceList, currentItem
                ) ?: false

                if (requireStockAlert) {
                    with(binding.stockAlert) {
                        visibility = View.VISIBLE
                    }
                } else {
                    binding.stockAlert.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds one radio row per price. It inflates against the activity content's first child only
     * to obtain layout params, and does not attach there. The first row starts checked and sets
     * currentPrice and selectedPriceNabPk. The rows act as one exclusive group by hand: any
     * selection unchecks every row in pricesList, checks the chosen one, stores its price and key,
     * and recalculates.
     */
    private fun addPriceRows(prices: List<DbPrices>) {
        // Rows from a previous bind are removed first, so a rebind on resume does not add them twice.
        binding.pricesList.removeAllViews()
        prices.forEachIndexed { position, _ ->
            with(binding) {
                val priceRow =
                    ((requireActivity().findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(
                        0
                    ) as ViewGroup).let {
                        requireActivity().layoutInflater.inflate(
                            R.layout.item_list_radio_button_row,
                            it,
                            false
                        ) as LinearLayout
                    }

                val nameView = priceRow.findViewById<TextView>(R.id.nameField)
                val priceView = priceRow.findViewById<TextView>(R.id.priceField)
                val priceRadioButton = priceRow.findViewById<RadioButton>(R.id.radioButton)


                if (position == 0) {
                    priceRadioButton.isChecked = true
                    currentPrice = Money(prices[position].price)
                    selectedPriceNabPk = prices[position].nabPk
                }

                nameView.text = prices[position].name
                priceView.text = Money(prices[position].price).toString()

                // A radio button has already checked itself when its click listener runs, so this
                // branch runs on each click. The loop also unchecks this button, which is why it
                // is checked again below.
                priceRadioButton.setOnClickListener {
                    if (priceRadioButton.isChecked) {
                        val childCount = pricesList.childCount
                        for (j in 0 until childCount) {
                            val view = pricesList.getChildAt(j)
                            val rb = view?.findViewById<RadioButton>(R.id.radioButton)
                            if (rb?.isChecked == true) {
                                rb.isChecked = false
                                rb.isSelected = false
                            }
                        }

                        selectedPriceNabPk = prices[position].nabPk
                        currentPrice = Money(prices[position].price)
                        priceRadioButton.isChecked = true
                        priceRadioButton.isSelected = true
                        recalculateTotals()
                    }
                }

                // A tap on the row acts only when its button is not yet checked, so tapping the
                // selected row neither changes anything nor recalculates.
                priceRow.setOnClickListener {
                    if (!priceRow.findViewById<RadioButton>(R.id.radioButton).isChecked) {
                        val childCount = pricesList.childCount
                        for (j in 0 until childCount) {
                            val view = pricesList.getChildAt(j)
                            val rb = view?.findViewById<RadioButton>(R.id.radioButton)
                            if (rb?.isChecked == true) {
                                rb.isChecked = false
                                rb.isSelected = false
                            }
                        }

                        selectedPriceNabPk = prices[position].nabPk
                        currentPrice = Money(prices[position].price)
                        priceRadioButton.isChecked = true
                        priceRadioButton.isSelected = true
                        recalculateTotals()
                    }
                }
                pricesList.addView(priceRow)
            }
        }
    }

    /**
     * Builds one group per pair in memberMap; optionSets only decides whether the section is
     * hidden. Multi-select sets get check box rows and single-select sets get radio rows. Both
     * kinds of row keep selectedOptions in step with what is checked and recalculate after each
     * change.
     */
    private fun addOptionSets(
        optionSets: List<DbOptionSets>,
        memberMap: List<Pair<DbOptionSets, ArrayList<DbOptionSetMembers>>>
    ) {
        if (optionSets.isEmpty()) {
            binding.optionsList.visibility = View.GONE
        } else {
            binding.optionsList.removeAllViews()
            for (pair in memberMap) {
                val set = pair.first
                val members = pair.second
                val optionGroup =
                    ((activity?.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup).let {
                        activity?.layoutInflater?.inflate(
                            R.layout.item_gps_sell_options_list,
                            it,
                            false
                        ) as LinearLayout
                    }

                val optionGroupName = optionGroup.findViewById<TextView>(R.id.option_set_name)
                val optionGroupMembers =
                    optionGroup.findViewById<LinearLayout>(R.id.option_members_list)

                if (set.canSelectMultiple) {
                    // The checked-change listener is the only place that updates selectedOptions
                    // for multi-select sets. A row tap just flips the check box, which fires it;
                    // tapping a row twice adds the member and then removes it, with a
                    // recalculation each time.
                    for (member in members) {
                        val view =
                            ((activity?.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(
                                0
                            ) as ViewGroup).let {
                                activity?.layoutInflater?.inflate(
                                    R.layout.item_list_check_box_row,
                                    it,
                                    false
                                )
                            }
                        val checkBox = view?.findViewById<CheckBox>(R.id.checkBox)
                        val name = view?.findViewById<TextView>(R.id.nameField)
                        val price = view?.findViewById<TextView>(R.id.priceField)
                        name?.text = member.option.name
                        name?.tag = member
                        price?.text = Money(member.price).toString()
                        optionGroupMembers.addView(view)
                        checkBox?.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                selectedOptions.add(member)
                            } else {
                                selectedOptions.remove(member)
                            }
                            recalculateTotals()
                        }
                        view?.setOnClickListener {
                            checkBox?.apply {
                                if (isChecked) {
                                    isChecked = false
                                    return@setOnClickListener
                                }
                                isChecked = true
                            }
                        }
                    }
                } else {
                    // Radio rows for a single-select set. Tapping a button clears every checked
                    // button in this group and selects the tapped one. Tapping a row toggles it,
                    // so tapping the selected row leaves the set with no member chosen.
                    for (member in members) {
                        val view =
                            ((activity?.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(
                                0
                            ) as ViewGroup).let {
                                activity?.layoutInflater?.inflate(
                                    R.layout.item_list_radio_button_row,
                                    it,
                                    false
                                )
                            }
                        val radioButton = view?.findViewById<RadioButton>(R.id.radioButton)
                        val name = view?.findViewById<TextView>(R.id.nameField)
                        val price = view?.findViewById<TextView>(R.id.priceField)
                        name?.text = member.option.name
                        name?.tag = member
                        price?.text = Money(member.price).toString()
                        optionGroupMembers.addView(view)
                        radioButton?.setOnClickListener {
                            if (radioButton.isChecked) {
                                val subChildCount = optionGroupMembers.childCount
                                for (subPosition in 0 until subChildCount) {
                                    val views = optionGroupMembers.getChildAt(subPosition)
                                    val rb = views.findViewById<RadioButton>(R.id.radioButton)
                                    if (rb.isChecked) {
                                        // members[subPosition] matches the child at subPosition
                                        // because the rows are added to optionGroupMembers in
                                        // member order and nothing else is added there.
                                        selectedOptions.remove(members[subPosition])
                                        rb.isChecked = false
                                        rb.isSelected = false
                                    }
                                }

                                radioButton.isChecked = true
                                radioButton.isSelected = true
                                selectedOptions.add(member)
                                recalculateTotals()
                            }
                        }
                        // Tapping an already selected row removes its member and unchecks it.
                        // Tapping any other row first clears the group's current choice and then
                        // selects this one. Both paths recalculate.
                        view?.setOnClickListener {
                            if (radioButton?.isChecked == true) {
                                selectedOptions.remove(member)
                                radioButton.isChecked = false
                                radioButton.isSelected = false
                            } else {
                                val subChildCount = optionGroupMembers.childCount
                                for (subPosition in 0 until subChildCount) {
                                    val views = optionGroupMembers.getChildAt(subPosition)
                                    val radioButtonForAnimation = views.findViewById<RadioButton>(R.id.radioButton)
                                    if (radioButtonForAnimation.isChecked) {
                                        selectedOptions.remove(members[subPosition])
                                        radioButtonForAnimation.apply {
                                            isChecked = false
                                            isSelected = false
                                        }
                                    }
                                }
                                radioButton?.apply {
                                    isChecked = true
                                    isSelected = true
                                }
                                selectedOptions.add(member)
                            }
                            recalculateTotals()
                        }
                    }
                }
                optionGroupName.text = set.name
                binding.optionsList.addView(optionGroup)
            }
        }
    }

    /**
     * Wires every input to recalculateTotals or to the view model. Each call is made again for
     * every LoadData that is handled.
     */
    private fun setUpListeners() {
        with(binding) {
            toolbar.setNavigationOnClickListener { onNavigationClicked(it) }

            decrementQuantity.setOnClickListener { onDecrementClicked(it) }

            incrementQuantity.setOnClickListener { onIncrementClicked(it) }

            quantityValueSell.setOnClickListener { onQuantityClicked(it) }

            // Fires on every change to the quantity text, including setText from applyUpdate and
            // from the quantity dialog. The request uses the quantity field, not the typed text.
            quantityValueSell.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    viewModel.updateItemAndRecalculateTotals(
                        UpdateRequest(
                            quantity = quantity,
                            selectedOptionSetMembers = selectedOptions,
                            currentItem = currentItem,
                            currentPrice = currentPrice,
                            isDiscountPercent = isPercentMode,
                            expressDiscountMode = editTextExpressDiscount.getMode(),
                            expressDiscountValue = editTextExpressDiscount.getValue()
                        )
                    )
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // No operation needed before text change
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // No operation needed during text change
                }
            })

            // An empty field shows the zero-dollar hint. Otherwise the parsed Money goes onto
            // currentItem right away, before the add button's own pass in applyExpressModifier.
            expressModifierPriceEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (expressModifierPriceEditText.getText().toString().isEmpty()) {
                        expressModifierPriceEditText.setHint(R.string.zero_dollar)
                    } else {
                        currentItem?.apply {
                            expressModifierPrice =
                                Money(expressModifierPriceEditText.getText().toString())
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.isNotEmpty()) {
                        // The formatted text is parsed after removing "$". Anything above
                        // MAX_PRICE puts back lastValidPrice, while an accepted entry stores the
                        // raw text rather than the formatted one. setText inside this callback
                        // triggers the watcher again for the replaced text.
                        var formattedPrice = Formatter.formatPrice(s.toString())
                        if (formattedPrice != null) {
                            val currentPriceValue = formattedPrice.replace("$", "").toDouble()

                            // Values above the limit fall back to the last accepted input
                            if (currentPriceValue > MAX_PRICE) {
                                formattedPrice = lastValidPrice
                            } else {
                                lastValidPrice = s.toString()
                            }

                            expressModifierPriceEditText.setText(formattedPrice)
                        }
                    }
                }
            })

            // Done recalculates; returning false leaves the event unconsumed, so the default IME
            // action still runs.
            expressModifierPriceEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    recalculateTotals()
                }
                false
            }
            // Runs on both gaining and losing focus.
            expressModifierPriceEditText.onFocusChangeListener =
                View.OnFocusChangeListener { _, _ ->
                    recalculateTotals()
                }

            expressModifierPriceEditText.setKeyImeChangeListener(object :
                PreventCursorPositionEditText.KeyImeChange {
                // Recalculates on each ACTION_DOWN that the custom edit text reports through this
                // callback.
                override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                    if (event.action == KeyEvent.ACTION_DOWN) recalculateTotals()
                }
            })

            editTextExpressDiscount.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    recalculateTotals()
                }
                false
            }
            editTextExpressDiscount.onFocusChangeListener =
                View.OnFocusChangeListener { _, _ ->
                    recalculateTotals()
                }

            editTextExpressDiscount.setKeyImeChangeListener { event ->
                if (event.action == KeyEvent.ACTION_DOWN) recalculateTotals()
            }

            // Acts only when switching modes. It swaps the button styles, resets the discount to
            // zero and clears discountValue, so an amount from the other mode is not carried over.
            // No recalculation runs here; the next edit or focus change triggers one.
            buttonPercent.setOnClickListener {
                if (!isPercentMode) {
                    isPercentMode = true
                    buttonPercent.background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.dot_brand_color)
                    buttonPercent.setTextColor(Color.WHITE)
                    buttonDollar.setBackgroundColor(Color.TRANSPARENT)
                    buttonDollar.setTextColor(resources.getColor(R.color.dark_gray))
                    editTextExpressDiscount.setMode(CustomDiscountEditText.MoneyPickerMode.PERCENT)
                    editTextExpressDiscount.setValue(BigDecimal(0))
                    discountValue = null
                }
            }

            buttonDollar.setOnClickListener {
                if (isPercentMode) {
                    isPercentMode = false
                    buttonDollar.background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.dot_brand_color)
                    buttonDollar.setTextColor(Color.WHITE)
                    buttonPercent.setBackgroundColor(Color.TRANSPARENT)
                    buttonPercent.setTextColor(resources.getColor(R.color.dark_gray))
                    editTextExpressDiscount.setMode(CustomDiscountEditText.MoneyPickerMode.AMOUNT)
                    editTextExpressDiscount.setValue(BigDecimal(0))
                    discountValue = null
                }
            }

            // Makes sure a cart exists, then loads the selected price row on the IO dispatcher. If
            // the row exists and cartUtil reports the quantity as out of stock, an error is shown;
            // otherwise the express modifier is applied, and that step starts the final add. A
            // missing price row skips the stock check entirely.
            btnAddItem.setOnClickListener {
                viewLifecycleOwner.lifecycleScope.launch {

                    appendMappedUserAction(UserActions.ACTION_ADD_TO_CART)

                    if (!CartApi.cartExists()) {
                        CartApi.init()
                    }

                    val price = withContext(dispatchers.io) {
                        inventoryApi.getDbPriceByPk(selectedPriceNabPk)
                    }

                    if (price != null && cartUtil.checkCartItemOutOfStock(
                            price, quantity, currentItem
                        )
                    ) {
                        val priceList = withContext(dispatchers.io) {
                            inventoryApi.getItemPrices(currentItem)
                        }

                        // With several variants the message names the item and the variant, as
                        // "Name (Variant)". Stock above zero uses the exceeds-stock message, and
                        // zero or less uses the no-stock message.
                        if (priceList.size > 1) {
                            if (price.stockQuantity > ItemQuantity.ZERO) {
                                showErrorDialog(getString(R.string.alert_exceeds_stock_message))
                            } else {
                                showErrorDialog(
                                    getString(
                                        R.string.alert_no_stock_message,
                                        currentItem?.name + " (" + price.name + ")"
                                    )
                                )
                            }
                        } else {
                            if (price.stockQuantity > ItemQuantity.ZERO) {
                                showErrorDialog(getString(R.string.alert_exceeds_stock_message))
                            } else {
                                showErrorDialog(
                                    getString(
                                        R.string.alert_no_stock_message,
                                        currentItem?.name
                                    )
                                )
                            }
                        }
                    } else {
                        applyExpressModifier()
                    }
                }
            }
        }
    }

    private fun onNavigationClicked(v: View) {
        v.hideSoftKeyboard()
        finishOrDismiss()
    }

    /**
     * Sends quantity minus one but leaves the quantity field unchanged until UpdateData returns,
     * so each tap computes from the last confirmed value.
     */
    private fun onDecrementClicked(v: View) {
        appendMappedUserAction(UserActions.ACTION_DEC_QUANTITY)
        binding.quantityValueSell.setCursorVisible(false)
        binding.quantityValueSell.hideSoftKeyboard()
        binding.quantityValueSell.clearFocus()
        recalculateTotals(quantity.minus(ItemQuantity.ONE))
    }

    private fun onIncrementClicked(v: View) {
        appendMappedUserAction(UserActions.ACTION_INC_QUANTITY)
        binding.quantityValueSell.setCursorVisible(false)
        binding.quantityValueSell.hideSoftKeyboard()
        binding.quantityValueSell.clearFocus()
        recalculateTotals(quantity.plus(ItemQuantity.ONE))
    }

    /**
     * Decimals are allowed only when the item uses fractional quantity; a null item counts as not
     * fractional.
     */
    private fun onQuantityClicked(v: View) =
        showQuantityDialog(currentItem?.usesFractionalQuantity == true)

    /**
     * Builds an UpdateRequest from the current fields. Only applyExpressModifier passes
     * shouldUpdate as true, and it is sent as addItemToCartAfterUpdateAndFinish.
     */
    private fun recalculateTotals(
        newQuantity: ItemQuantity = quantity,
        shouldUpdate: Boolean = false,
    ) {
        viewModel.updateItemAndRecalculateTotals(
            UpdateRequest(
                quantity = newQuantity,
                selectedOptionSetMembers = selectedOptions,
                currentItem = currentItem,
                currentPrice = currentPrice,
                isDiscountPercent = isPercentMode,
                expressDiscountMode = binding.editTextExpressDiscount.getMode(),
                expressDiscountValue = binding.editTextExpressDiscount.getValue(),
                addItemToCartAfterUpdateAndFinish = shouldUpdate
            )
        )
    }

    /**
     * Settles the modifier name and price on currentItem before the final recalculation. Empty
     * price with a name gives that name and a zero Money, and an empty price with no name clears
     * both. A price with a name keeps the name. A price above zero with no name uses the
     * additional-price label; for example, 2.50 with an empty name gets that label. Any other
     * price with no name clears both fields.
     */
    private fun applyExpressModifier() = with(binding) {
        if (expressModifierPriceEditText.text.toString().isEmpty()) {
            if (expressModifierNameEditText.getText().toString().length > 0) {
                currentItem?.apply {
                    expressModifierName = expressModifierNameEditText.getText().toString()
                    expressModifierPrice = Money()
                }
            } else {
                currentItem?.apply {
                    expressModifierName = null
                    expressModifierPrice = null
                }
            }
        } else {
            val modifierPrice = Money(expressModifierPriceEditText.getText().toString())
            currentItem?.expressModifierPrice = modifierPrice

            if (modifierPrice.isGreaterThanZero && expressModifierNameEditText.getText()
                    .toString().length == 0
            ) {
                currentItem?.expressModifierName = getString(R.string.additional_price)

            } else if (expressModifierNameEditText.getText().toString().length > 0) {
                currentItem?.expressModifierName = expressModifierNameEditText.getText().toString()
            } else {
                currentItem?.apply {
                    expressModifierName = null
                    expressModifierPrice = null
                }
            }
        }

        // The only call that asks for the item to be added once the totals are updated.
        recalculateTotals(shouldUpdate = true)
    }

    /**
     * Copies the view model's result into the fields and views. quantity changes here, and the add
     * button is enabled or disabled as the result says.
     */
    private fun applyUpdate(data: UpdateData) =
        with(binding) {
            quantity = data.quantity
            totalPrice = data.totalPrice
            itemPrice.text = totalPrice.toString()
            discountValue = data.discountValue
            quantityValueSell.setTextAndMoveCursorToEnd(quantity.toString())
            btnAddItem.isEnabled = data.addItemEnabled
        }

    /**
     * Passes the current selection to the cart and then closes the screen.
     */
    private fun addItemToCart() {
        CartApi.addItem(
            currentItem,
            quantity,
            currentPrice,
            selectedPriceNabPk,
            discountValue,
            isPercentMode,
            selectedOptions,
        )

        finishOrDismiss()
    }

    /**
     * Owners, admins and managers get an Override button for items that allow out-of-stock sales,
     * and it continues with applyExpressModifier as if stock were sufficient. Everyone else gets a
     * plain alert from the BaseActivity, and nothing is shown if the activity is not one.
     */
    private fun showErrorDialog(message: String) {
        val errorMessage = getString(R.string.error)
        if (loginApi.isMerchantOwnerOrAdminOrManager
            && currentItem?.allowOutOfStock == true
        ) {
            AlertDialog.Builder(activity)
                .setTitle(errorMessage)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.override) { _, _ ->
                    applyExpressModifier()
                }
                .setPositiveButton(R.string.ok, null)
                .show()
        } else {
            (activity as? BaseActivity)?.showAlertDialog(errorMessage, message)
        }
    }

    /**
     * On confirm the quantity is set directly, and the text is updated, which fires the quantity
     * TextWatcher. recalculateTotals then runs with the new value.
     */
    private fun showQuantityDialog(hasFractionalEnabled: Boolean) {
        QuantityInputDialog(
            context = requireContext(),
            allowDecimals = hasFractionalEnabled,
            initialQuantity = quantity.toBigDecimal(),
            onConfirm = { newQuantity: BigDecimal ->
                quantity = newQuantity.toItemQuantity()
                binding.quantityValueSell.setText(quantity.toString())
                recalculateTotals(quantity)
            }).show()
    }
}
