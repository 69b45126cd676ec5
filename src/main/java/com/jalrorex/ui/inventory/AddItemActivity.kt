/*
 * Hosts an AddItemDialogFragment in an otherwise empty layout, passing it the item key, category
 * name, edit mode and search flag read from the launching intent. Image-clearing requests and
 * activity results are forwarded to the fragment found by FRAGMENT_TAG. Back navigation either
 * returns to EditInventoryActivity with the task cleared or simply finishes.
 */
package com.jalrorex.ui.inventory

import android.content.Intent
import androidx.activity.addCallback
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding

class AddItemActivity : BaseActivity() {

    private val binding by viewBinding { EmptyActivityBinding.inflate(layoutInflater) }
    private var itemPk = 0L
    /**
     * Starts empty, but becomes null when extras exist without ARG_CATEGORY_NAME.
     */
    private var categoryName: String? = ""
    private var editMode = EditInventoryMode.CREATE
    private var fromSearch = false

    override fun clearAddItemImageView() {
        // This hard cast throws if no fragment with this tag is attached, unlike the safe cast in
        // onActivityResult.
        val currentFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as AddItemDialogFragment
        currentFragment.clearAddItemImageView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When this check fails, neither the fragment nor super receives the result.
        if (!isActivityValid()) return
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? AddItemDialogFragment)?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateActions() {

        setContentView(binding.root)

        intent.extras?.let {
            itemPk = it.getLong(ARG_ITEM_PK, 0L)
            categoryName = it.getString(ARG_CATEGORY_NAME)
            // A missing key yields 0 and therefore CREATE; for example, itemPk 42 selects UPDATE.
            editMode = if (itemPk > 0) EditInventoryMode.UPDATE else EditInventoryMode.CREATE
            fromSearch = it.getBoolean(FROM_SEARCH, false)
        }
        // A fragment restored with the activity is kept.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            val newFragment =
                AddItemDialogFragment.newInstance(
                    itemPk,
                    categoryName,
                    editMode,
                    fromSearch
                )
            supportFragmentManager.beginTransaction().apply {
                add(binding.fragmentContainer.id, newFragment, FRAGMENT_TAG)
                commit()
            }
        }

        // With a null owner, the callback is not tied to a lifecycle and stays enabled for the
        // activity's lifetime.
        onBackPressedDispatcher.addCallback(
            owner = null,
            onBackPressed = { if (fromSearch) startActivity(Intent(this@AddItemActivity, EditInventoryActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)) else finish() })
    }

    /**
     * The same keys must be used by whoever builds the launching intent.
     */
    companion object {
        const val ARG_ITEM_PK = "itemPk"
        const val ARG_CATEGORY_NAME = "categoryName"
        const val FRAGMENT_TAG = "addItemFragment"
        const val FROM_SEARCH = "fromSearch"
    }
}
