/*
 * Creates, edits or deletes a discount through a form with a name, a value in percent or fixed
 * amount, and a color, then hands the result to DiscountViewModel. newInstance sets discount, mode
 * and picker mode. onViewCreated then loads the palette, builds the views from those fields, wires
 * the listeners and starts collecting the view model's state and effects. A successful update
 * closes the dialog on tablets or finishes the host activity on phones, and a failed one shows an
 * error dialog. The delete menu item appears only in UPDATE mode.
 */
package com.jalrorex.ui.inventory

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentAddDiscountBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.model.Discount
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.util.image.ImageHandler
import com.jalrorex.view.ColorPickerSwatch
import com.jalrorex.view.CustomDiscountEditText
import extensions.finishedOrFinishing
import java.math.BigDecimal
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddDiscountDialogFragment : BaseDialogFragment(),
    ColorPickerSwatch.OnColorSelectedListener, MenuProvider {

    /**
     * Null when creating a new discount. Otherwise this is the edited discount: hasUnsavedChanges
     * compares against it, and it is passed to updateDiscount and deleteDiscount.
     */
    private var discount: Discount? = null
    private var mode: EditInventoryMode? = null
    private var callback: TaskCallBack? = null
    /**
     * Filled by loadColors in onViewCreated. drawColorPalette and onColorSelected read it, so
     * loadColors must run before setUpViews.
     */
    private lateinit var colorList: IntArray

    private val binding by viewBinding(FragmentAddDiscountBinding::bind)

    private val model: DiscountViewModel by viewModel()

    private val dialogCreator: CommonDialogCreator
            by inject()

    /**
     * Unit of the entered value. newInstance sets it (PERCENT when given null) and the toggle
     * buttons change it. It is sent with updateDiscount.
     */
    private var pickerModeView: CustomDiscountEditText.MoneyPickerMode =
        CustomDiscountEditText.MoneyPickerMode.PERCENT

    /**
     * Color sent on save. It stays Color.GRAY until onColorSelected runs.
     */
    private var selectedColor: Int = Color.GRAY

    private fun loadColors() {
        colorList = requireContext().resources.getIntArray(R.array.discount_colors)
    }

    /**
     * The user action is logged before validation, so invalid attempts are recorded too.
     * validateInput returns true on failure, so the early return skips the update. The outcome
     * arrives later through uiState.
     */
    private fun saveDiscount() {
        appendMappedUserAction(UserActions.ACTION_ADD_DISCOUNT)
        if (validateInput()) {
            return
        }
        model.updateDiscount(
            binding.discountName.text.toString(),
            binding.editTextExpressDiscount.value,
            selectedColor,
            pickerModeView,
            discount
        )
    }

    /**
     * The value is reset to zero only when creating, so an existing discount keeps its number.
     * Exactly one toggle button ends up selected.
     */
    private fun updateAmountType(mode: CustomDiscountEditText.MoneyPickerMode) {

        val mBinding = binding
        mBinding.editTextExpressDiscount.setMode(mode)
        if (discount == null) {
            mBinding.editTextExpressDiscount.setValue(BigDecimal(0))
        }
        when (mode) {
            CustomDiscountEditText.MoneyPickerMode.AMOUNT -> {
                mBinding.amountTypeToggle.buttonPercent.isSelected = false
                mBinding.amountTypeToggle.buttonDollar.isSelected = true
            }

            CustomDiscountEditText.MoneyPickerMode.PERCENT -> {
                mBinding.amountTypeToggle.buttonDollar.isSelected = false
                mBinding.amountTypeToggle.buttonPercent.isSelected = true
            }
        }
    }

    /**
     * Both collectors run in the view lifecycle scope, so they stop when the view is destroyed.
     */
    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            model.uiState.collect { uiState ->
                when (uiState) {
                    UpdateDiscountSuccessful -> {
                        // Closes whatever dialog dialogCreator currently holds, such as one shown
                        // through a DialogViewEffect below, before leaving the screen.
                        dialogCreator.dismissCurrentDialog()
                        if (deviceUtil.isTablet()) {
                            dialog?.dismiss()
                        } else {
                            activity?.finish()
                        }
                    }
                    UpdateDiscountFailed -> {
                        dialogCreator.dismissCurrentDialog()

                        (requireActivity() as BaseActivity).showUnableToSaveInventoryDialog()
                    }
                    InitialStateDiscount.INSTANCE -> {
                        // ignore
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            model.viewEffects.collect { viewEffect ->
                if (viewEffect is DialogViewEffect) {
                    viewEffect.dialogContent.display(requireContext(), dialogCreator)
                }
            }
        }
    }

    /**
     * Used only in UPDATE mode. It hides both unit buttons, so the unit cannot be switched while
     * editing.
     */
    private fun populateFields() {
        val mBinding = binding
        // name
        mBinding.discountName.setText(discount?.name)

        mBinding.amountTypeToggle.buttonDollar.visibility = View.INVISIBLE
        mBinding.amountTypeToggle.buttonPercent.visibility = View.INVISIBLE
        val textLength = mBinding.discountName.length()
        val spannable: Spannable? = mBinding.discountName.text
        // Puts the cursor after the last character. For example, the name "Staff" has length 5, so
        // the cursor lands after the final f.
        Selection.setSelection(spannable, textLength)
        // color
        discount?.color?.let { color ->
            if (color != 0) {
                // A stored color of 0 is skipped, which leaves the dot gray and selectedColor at
                // its default.
                onColorSelected(color)
            }
        }
    }


    /**
     * Called by the palette's listener and by populateFields. It tints the dot's background
     * drawable, stores the color for saving, then redraws the palette with this color marked.
     */
    override fun onColorSelected(color: Int) {
        val colorBackground = binding.imageViewSelectDiscountColorDot.background
        ImageHandler.applyColorFilter(
            colorBackground,
            color
        )
        selectedColor = color
        binding.categoryColorPickerPanel.drawPalette(colorList, color)
    }

    private fun drawColorPalette() {
        binding.categoryColorPickerPanel.drawPalette(colorList, selectedColor)
        binding.categoryColorPickerPanel.visibility = View.VISIBLE
    }

    /**
     * Order matters here. The dot is tinted gray before populateFields may recolor it, and
     * updateAmountType may zero the value before the discount's own value is restored below.
     */
    private fun setUpViews() {
        val mBinding = binding
        mBinding.toolbar.visibility = View.VISIBLE
        mBinding.toolbar.apply {
            setNavigationIcon(R.drawable.close_white)
            setNavigationContentDescription(R.string.close)
            setNavigationOnClickListener {
                // The prompt appears only for an edited discount with changes. "Save and exit"
                // goes through saveDiscount, so the form closes only after a success state; if
                // validation fails, it stays open.
                if (hasUnsavedChanges()) {
                    showAlertDialog(
                        R.string.not_saved_changes_title,
                        R.string.not_saved_changes_description,
                        R.string.save_and_exit,
                        R.string.discard,
                        false,
                        { _, _ ->
                            saveDiscount()
                        },
                        { _, _ ->
                            finishOrDismiss()
                        }
                    )
                } else {
                    finishOrDismiss()
                }
            }
        }


        with(mBinding.categoryColorPickerPanel) {
            init(PALETTE_COLUMNS, this@AddDiscountDialogFragment)
        }

        ImageHandler.applyColorFilter(
            binding.imageViewSelectDiscountColorDot.background,
            ContextCompat.getColor(requireActivity(), R.color.gray)
        )

        drawColorPalette()

        /* set input view */
        updateAmountType(pickerModeView)

        if (mode === EditInventoryMode.UPDATE) {
            populateFields()
        }

        // Runs after updateAmountType, so an existing discount's value overrides the zero written
        // there.
        discount?.let {
            mBinding.editTextExpressDiscount.setValue(it.value)
        } ?: let {
            mBinding.editTextExpressDiscount.setValue(BigDecimal(0))
        }

    }

    private fun setUpListeners() {
        val mBinding = binding

        mBinding.amountTypeToggle.buttonPercent.setOnClickListener { view ->
            pickerModeView = CustomDiscountEditText.MoneyPickerMode.PERCENT
            updateAmountType(pickerModeView)
        }

        mBinding.amountTypeToggle.buttonDollar.setOnClickListener { view ->
            pickerModeView = CustomDiscountEditText.MoneyPickerMode.AMOUNT
            updateAmountType(pickerModeView)
        }

        mBinding.saveDiscountButton.setOnClickListener {
            saveDiscount()
        }
    }


    /*
     * true - if form is invalid
     */
    private fun validateInput(): Boolean {
        // All checks run with no early exit, so every error shows at once.
        var inputValidationFailed = false
        val mBinding = binding
        // discount name
        if (mBinding.discountName.getText().toString().trim().isEmpty()) {
            mBinding.discountName.setError(getString(R.string.enter_discount_name))
            inputValidationFailed = true
        }

        // check for duplicates
        val discountName = mBinding.discountName.getText().toString().trim()
        // In UPDATE mode a match is allowed when the trimmed name equals the discount's own
        // trimmed name. Keeping "Staff" on the "Staff" discount passes, while renaming it to
        // another existing name fails. In every other mode any match fails.
        if (model.discountNameAlreadyExists(discountName)) {
            if (mode == EditInventoryMode.UPDATE) {
                if (discount != null && discount?.name?.trim() != discountName) {
                    showSnackBarMessage(R.string.discount_duplicate)
                    inputValidationFailed = true
                }
            } else {
                showSnackBarMessage(R.string.discount_duplicate)
                inputValidationFailed = true
            }
        }

        // discount price

        if (mBinding.editTextExpressDiscount.getValue().signum() <= 0) {
            mBinding.editTextExpressDiscount.setError(getString(R.string.enter_discount_price))
            inputValidationFailed = true
        }
        return inputValidationFailed
    }

    private fun confirmDelete() {
        // Skips the dialog when finishedOrFinishing reports this fragment as finished or
        // finishing.
        if (finishedOrFinishing(this)) {
            return
        }
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.dialog_delete_discount_title)
        builder.setMessage(R.string.dialog_delete_discount_message)
        builder.setCancelable(false)
        // Deletion is requested only when an existing discount is loaded. The "no" button has no
        // listener and only closes the alert.
        builder.setPositiveButton(R.string.yes) { _, _ ->
            discount?.let {
                model.deleteDiscount(it)
            }
        }
        builder.setNegativeButton(R.string.no, null)
        builder.show()
    }


    /**
     * Always false when creating, so closing a new form never prompts. Names are compared
     * untrimmed, so "Sale " differs from "Sale". Values use compareTo, so 5.0 equals 5.00.
     */
    private fun hasUnsavedChanges(): Boolean = discount?.let {
        val mBinding = binding
        val isColorChanged = it.color != selectedColor
        val isNameChanged = it.name != mBinding.discountName.text.toString()
        val isValueChanged =
            it.value.compareTo(mBinding.editTextExpressDiscount.value) != 0

        (isColorChanged || isNameChanged || isValueChanged)
    } ?: false

    /**
     * Called from onCreateMenu. In CREATE mode it also moves focus to the name field. A null mode
     * gives an empty title.
     */
    private fun updateToolbarTitle(toolbar: MaterialToolbar) {
        toolbar.title = when (mode) {
            EditInventoryMode.UPDATE -> getString(R.string.edit_discount)
            EditInventoryMode.CREATE -> {
                lifecycleScope.launch {
                    binding.discountName.requestFocus()
                }
                getString(R.string.add_discount)
            }
            EditInventoryMode.DELETE -> getString(R.string.delete_discount)
            else -> ""
        }
    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This local binding shadows the property. The viewBinding delegate binds to the returned
        // root view afterwards.
        val binding = FragmentAddDiscountBinding.inflate(
            inflater,
            container,
            false)
        setTabletWindowSpecs()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        // Tied to the view lifecycle at RESUMED, so the menu is added while the fragment is
        // resumed and removed automatically afterwards.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // The colors must load before setUpViews draws the palette, and the views must exist
        // before the listeners and collectors touch them.
        loadColors()
        setUpViews()
        setUpListeners()
        observeState()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Only UPDATE mode gets the delete action. The title is refreshed each time the menu is
        // built.
        if (mode === EditInventoryMode.UPDATE) {
            menuInflater.inflate(R.menu.delete_white_menu, menu)
        }
        updateToolbarTitle(binding.toolbar)
    }

    /**
     * Returns true only for the delete item, leaving other items to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_delete -> {
                appendMappedUserAction(UserActions.ACTION_DELETE_DISCOUNT)
                confirmDelete()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the host activity's open-dialog flag on every dismissal.
        EditInventoryActivity.isEditDialogOpen = false
    }

    private fun showProgress(message: String) {
        // Does nothing while the fragment has no context.
        context?.let {
            dialogCreator.showProgressDialog(it, message)
        }
    }

    companion object {
        private const val PALETTE_COLUMNS = 6

        @JvmStatic
        fun newInstance(
            discount: Discount?,
            mode: EditInventoryMode?,
            pickerMode: CustomDiscountEditText.MoneyPickerMode?,
            callBack: TaskCallBack?
        ): AddDiscountDialogFragment {
            // A null discount means create. A null pickerMode falls back to PERCENT.
            val fragment = AddDiscountDialogFragment()
            fragment.discount = discount
            fragment.mode = mode
            fragment.pickerModeView =
                pickerMode
                    ?: CustomDiscountEditText.MoneyPickerMode.PERCENT
            fragment.callback = callBack
            return fragment
        }
    }
}
