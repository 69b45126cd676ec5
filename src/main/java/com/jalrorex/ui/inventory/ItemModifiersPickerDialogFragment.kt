/*
 * Shows a dialog that lists option sets from a cursor and lets the user toggle which ones are
 * selected, starting from option set ids passed in the arguments. When the fragment is created, a
 * coroutine loads those preselected sets on the io dispatcher into selectedOptionSets and then
 * refreshes the adapter. Each row looks up its option set by row id and shows a check mark while
 * that set is in the list, and tapping a row adds or removes it. Every pause posts the current
 * list on the default EventBus, and onDestroyView closes the adapter's cursor.
 */
package com.jalrorex.ui.inventory

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.helpers.ItemOptionsHelper
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.events.OptionSetsSelectedEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class ItemModifiersPickerDialogFragment : BaseDialogFragment() {

	private lateinit var toolbar: MaterialToolbar
	private val toViewIds = intArrayOf(R.id.fieldNameTextView)
	private val fromColumns = arrayOf("_name", "_option_count")
	/**
	 * Falls back to an empty array when there are no arguments or the key is absent.
	 */
	private val optionSetIds: LongArray by lazy { arguments?.getLongArray(ARG_OPTION_SET_IDS) ?: longArrayOf() }
	private lateinit var adapter: OptionSetAdapter
	private val itemOptionsApi: ItemOptionsApi by inject()
	/**
	 * Shared by the load coroutine, getView and toggleSelection; contains and remove depend on how
	 * DbOptionSets defines equality.
	 */
	internal val selectedOptionSets: ArrayList<DbOptionSets> = arrayListOf()
	private val dispatchers: CoroutineDispatchers by inject()

	init {
		// Loads the preselected option sets off the main thread once the fragment is created
		lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.CREATED) {
				loadOptionSetsWork()
			}
		}

	}


	private suspend fun loadOptionSetsWork() {
		withContext(dispatchers.io) {
			loadOptionSetsByIds()
		}
		// The load can finish before onCreateView has built the adapter; in that case the rows
		// read the filled list when they are first drawn.
		if (::adapter.isInitialized) {
			adapter.notifyDataSetChanged()
		}
	}

	private fun loadOptionSetsByIds() {
		selectedOptionSets.addAll(itemOptionsApi.getOptionSetsByIds(optionSetIds))
	}

	private fun bindListAdapter(view: View) {
		view.findViewById<ListView>(android.R.id.list)?.adapter = adapter
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val view = inflater.inflate(R.layout.fragment_item_modifiers_picker, container, false)

		// The flags value 0 means the adapter registers no content observer, so it does not
		// requery by itself.
		adapter = OptionSetAdapter(
			requireContext(),
			R.layout.activity_item_modifiers_picker_item,
			ItemOptionsHelper(mGeneralApi, loginApi).getItemOptionsCursor(),
			fromColumns,
			toViewIds,
			0,
		)
		toolbar = view.findViewById(R.id.toolbar)
		toolbar.setTitle(R.string.select_modifiers)
		toolbar.setTitleTextColor(Color.WHITE)
		toolbar.setNavigationIcon(R.drawable.back_white)
		toolbar.setNavigationOnClickListener { dismissFromNavigation(it) }

		dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

		bindListAdapter(view)
		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Each onCreateView builds a new adapter with a fresh cursor, so the cursor is closed here
		// alongside the view.
		adapter.mItemOptionsCursor.close()
	}

	override fun onPause() {
		// Posted on every pause, so subscribers receive the current selection whenever the dialog
		// loses focus, not only when it is dismissed.
		EventBus.getDefault()
			.post(OptionSetsSelectedEvent(selectedOptionSets))
		super.onPause()
	}

	private inner class OptionSetAdapter(
		context: Context,
		layout: Int,
		private val c: Cursor,
		fromColumns: Array<String>,
		toViewIds: IntArray,
		flags: Int,
	) : SimpleCursorAdapter(context, layout, c, fromColumns, toViewIds, flags) {

		val mItemOptionsCursor: Cursor
			get() = c

		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
			var view = convertView

			// The holder is created only for new rows; recycled rows reuse the one already stored
			// in the tag.
			if (null == view) {
				val inflater: LayoutInflater = requireActivity().getLayoutInflater()
				view = inflater.inflate(
					R.layout.activity_item_modifiers_picker_item,
					parent,
					false
				)!!

				view.tag = ViewHolderItem(
					view.findViewById(R.id.fieldNameTextView),
					view.findViewById(R.id.imageViewCheckMarkPosition)
				)
			}

			val holder = view.tag as ViewHolderItem
			// CursorAdapter.getItemId moves the cursor to this position and returns its _id, so
			// the getString(0) below reads this same row.
			val itemId = getItemId(position)
			val dbOptionSets = itemOptionsApi.getOptionSetById(itemId)
			holder.itemOptionSetName.text = c.getString(0)

			val checkVisibility: Int = if (!selectedOptionSets.contains(dbOptionSets)) {
				View.INVISIBLE
			} else {
				View.VISIBLE
			}

			holder.imageViewCheckMarkItemOptionSelect.visibility = checkVisibility

			// The listener is reset on every bind so that it refers to the option set of the row's
			// current position.
			view.setOnClickListener { toggleSelection(holder, this@ItemModifiersPickerDialogFragment, dbOptionSets, this, it) }

			return view
		}

		private fun toggleSelection(
			holder: ViewHolderItem,
			fragment: ItemModifiersPickerDialogFragment,
			dbOptionSets: DbOptionSets?,
			adapter: OptionSetAdapter,
			v: View,
		) {
			// The check mark's visibility serves as the row's selected state; a null option set
			// can only go through the removal branch.
			if (holder.imageViewCheckMarkItemOptionSelect.visibility == View.VISIBLE) {
				fragment.selectedOptionSets.remove(dbOptionSets)
				holder.imageViewCheckMarkItemOptionSelect.visibility = View.INVISIBLE
			} else {
				if (null != dbOptionSets) {
					fragment.selectedOptionSets.add(dbOptionSets)
					holder.imageViewCheckMarkItemOptionSelect.visibility = View.VISIBLE
				}
			}
			// Redraws every row so the check marks match the list.
			adapter.notifyDataSetChanged()
		}
	}

	private inner class ViewHolderItem(
		val itemOptionSetName: TextView,
		val imageViewCheckMarkItemOptionSelect: ImageView,
	)

	private fun dismissFromNavigation(v: View) {
		finishOrDismiss()
	}

	companion object {
		val TAG = ItemModifiersPickerDialogFragment::class.simpleName

		private const val ARG_OPTION_SET_IDS = "arg_option_set_ids"

		/**
		 * Only each set's pk is stored, so sets with pk 3 and 7 become the array [3, 7], and the
		 * full objects are loaded again through the api.
		 */
		@JvmStatic
		fun newInstance(optionSetList: List<DbOptionSets>) =
			ItemModifiersPickerDialogFragment().apply {
				val args = Bundle()
				val optionIds = optionSetList
					.map { it.pk }
					.toLongArray()

				args.putLongArray(ARG_OPTION_SET_IDS, optionIds)
				arguments = args
			}
	}
}
