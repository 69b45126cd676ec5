/*
 * Lets the user create a named set of identifiers or edit an existing one, with rows added from a
 * text field and removed by swiping. On start it loads the set and, in update mode, its
 * identifiers on the IO dispatcher; it then builds the toolbar, list and listeners on the main
 * thread. Saving in create mode sends the name and whole list to one task whose result comes back
 * to this activity's own callbacks. Saving in update mode runs a chain of delete, then create,
 * then rename, each step started from the previous step's success callback. Three shared lists
 * track the displayed rows, pending deletions and rows added in this session.
 */
package com.jalrorex.ui.settings.tickets

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCrudIdentifierSetBinding
import com.daimajia.swipe.SwipeLayout
import com.jalrorex.api.model.DbIdentifierSets
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.identifierSets.CreateIdentifierSetsTask
import com.jalrorex.tasks.identifierSets.CreateIdentifierTask
import com.jalrorex.tasks.identifierSets.DeleteIdentifierSetsTask
import com.jalrorex.tasks.identifierSets.DeleteIdentifierTask
import com.jalrorex.tasks.identifierSets.UpdateIdentifierSetTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Vector

class CRUDIdentifierSetActivity : BaseActivity(), TaskCallBackWithResponse, MenuProvider {
    override fun taskCancelled() {}


    private val binding by viewBinding { ActivityCrudIdentifierSetBinding.inflate(layoutInflater) }

    private val adapter by lazy { IdentifiersAdapter() }
    /**
     * Rows shown and saved; in update mode it starts with the stored identifiers, and additions
     * and swipe removals change it directly.
     */
    private val identifierList: MutableList<DbIdentifiers> = mutableListOf()
    /**
     * Stored identifiers removed by the user, sent to the delete task on save and cleared only
     * after a successful delete, so a failed delete keeps them queued for the next save.
     */
    private val identifiersToDelete : MutableList<DbIdentifiers> = mutableListOf()
    /**
     * Identifiers added in this session; removing one of these only drops it from here and is
     * never queued for deletion.
     */
    private val newIdentifiers : MutableList<DbIdentifiers> = mutableListOf()
    /**
     * Loaded in onCreateActions; when it is null, additions are built without a set and the update
     * chain ends without a rename.
     */
    private var identifierSet: DbIdentifierSets? = null
    private var canProceed: Boolean =true
    private var createSucceeded : Boolean = true
    /**
     * Read from the "crudMode" extra and falls back to CREATE when the extra is missing.
     */
    private val editMode: EditInventoryMode by lazy {  intent.extras?.let { BundleCompat.getSerializable(it, "crudMode", EditInventoryMode::class.java) } ?: EditInventoryMode.CREATE
    }

    /**
     * Gives -1 when the caller passes no "identifierSetPk" extra.
     */
    private val identifierSetPk : Long by lazy { intent.getLongExtra("identifierSetPk", -1) }

    /**
     * Views and listeners are set up only after the IO load returns, so the adapter, created
     * lazily on first use, copies the loaded identifiers.
     */
    override fun onCreateActions() {
        setContentView(binding.root)

        lifecycleScope.launch(dispatchers.main) {
            dialogCreator.showProgressDialog(context, getString(R.string.loading))
            withContext(dispatchers.io){
                identifierSet = mIdentifierSetsApi.getSetByPk(identifierSetPk)
                // In create mode the set is still looked up but the list stays empty.
                if(identifierSet != null && editMode == EditInventoryMode.UPDATE){
                    val list = mIdentifierSetsApi.getIdentifiersBySet(identifierSetPk)
                    if(list != null){
                        identifierList.addAll(list)
                    }
                }
            }
            setUpViews()
            setUpListeners()
            dialogCreator.dismissCurrentDialog()
        }



    }

    fun setUpViews(){

        binding.apply {
            val toolBar = toolbar
            // Registering with the activity as lifecycle owner removes the menu provider when the
            // activity is destroyed.
            toolBar.addMenuProvider(this@CRUDIdentifierSetActivity, this@CRUDIdentifierSetActivity)
            toolBar.title = getString(R.string.identifier_set_period)
            toolBar.setNavigationIcon(R.drawable.back_darkblue)
            toolBar.setNavigationOnClickListener {finish() }

            // Editing an existing set pre-fills its name and relabels the save button.
            if(identifierSet != null && editMode == EditInventoryMode.UPDATE){
                identifierSetNameET.setText(identifierSet?.name)
                saveSetButton.setText(R.string.update)
            }

            // First access to the lazy adapter happens here, and its init block copies
            // identifierList into the rows.
            identifierListView.adapter = adapter
        }
    }

    fun setUpListeners(){
        binding.addIdentifier.setOnClickListener {
            // Only an empty field is rejected; a name of a single space passes this check.
            if(binding.identifierNameET.text.toString().isEmpty()) {
                binding.identifierNameET.error = getString(R.string.identifier_name)
                return@setOnClickListener
            }
            // With a loaded set the new identifier is built for that set, otherwise it is built
            // without one.
            val newIdentifier : DbIdentifiers = if(identifierSet != null) {
                mIdentifierSetsApi.newIdentifier(
                    binding.identifierNameET.text.toString(),
                    identifierSet!!
                    )
            } else{
                mIdentifierSetsApi.newIdentifier(binding.identifierNameET.text.toString())
            }
            identifierList.add(newIdentifier)
            // Kept in both lists: identifierList drives the display and save, newIdentifiers
            // drives the create step of the update chain.
            newIdentifiers.add(newIdentifier)

            // Rebuilds the adapter rows from identifierList before the field is cleared for the
            // next entry.
            adapter.refresh()
            binding.identifierNameET.setText("")


        }

        // Clears the missing-name error as soon as the field has any text.
        binding.identifierNameET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    binding.identifierNameET.error = null
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        binding.identifierSetNameET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    binding.identifierSetNameET.error = null
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        binding.saveSetButton.setOnClickListener {
            // Checks run in order: set name, at least one identifier, then test-drive mode, which
            // cannot create sets.
            if(binding.identifierSetNameET.text.toString().isEmpty()){
                binding.identifierSetNameET.error = this.getString(R.string.enter_set_name)
                return@setOnClickListener
            }

            if(identifierList.isEmpty()) {
                showSnackBarMessageLong(this.getString(R.string.add_identifiers_to_the_set))
                return@setOnClickListener
            }
            if(generalApi.isTestDrive) {
                showSnackBarMessageLong(this.getString(R.string.create_identifiers_not_supported) )
                return@setOnClickListener
            }
            when(editMode){
                EditInventoryMode.CREATE -> {
                    // Disabled to block repeated saves; handleResponse re-enables it only on
                    // failure.
                    binding.saveSetButton.isEnabled = false
                    // The activity itself receives the result of the set creation
                    CreateIdentifierSetsTask(this@CRUDIdentifierSetActivity, binding.identifierSetNameET.text.toString(), identifierList)
                        .execute()
                }

                EditInventoryMode.UPDATE -> {
                   if(identifierSet != null){
                       // Drops queued deletions before checking that the set still has entries, so
                       // a set cannot be saved empty.
                       identifierList.removeAll(identifiersToDelete)
                       if(identifierList.isEmpty()){
                           showSnackBarMessageLong(R.string.add_identifiers_to_the_set)
                           return@setOnClickListener
                       }
                       binding.saveSetButton.isEnabled = false
                       // Starts the update chain; every failure path in the chain re-enables the
                       // button.
                       deleteIdentifiers()
                    }
                }

                else -> {
                    // Any mode other than CREATE or UPDATE only shows an error and saves nothing.
                    binding.saveSetButton.isEnabled = true
                    showSnackBarMessageLong(this@CRUDIdentifierSetActivity.getString(R.string.error_message_fields_not_added))
                }
            }
        }

    }

    /**
     * First step of the update chain. With deletions queued it runs the delete task and continues
     * from its callback; with none it goes straight to create, or to rename if nothing was added.
     */
    private fun deleteIdentifiers(){
        if(identifiersToDelete.isNotEmpty()){

            NABLog.d(TAG, this.getString(R.string.deleting_identifiers))
            val task = DeleteIdentifierTask(identifiersToDelete, object : TaskCallBackWithResponse {
                override fun taskCancelled() {}
                override fun handleResponse(result: Any?) {
                    // Task results are a Vector whose first item is a success Boolean and whose
                    // second, when present, is an error message.
                    if(result is Vector<*>){
                        if(result.isNotEmpty()){
                            if(result.get(0) as Boolean){
                               canProceed = true
                               identifiersToDelete.clear()
                               // After a successful delete, create runs only if rows were added,
                               // otherwise the chain goes to the rename step.
                               if(newIdentifiers.isNotEmpty()){
                                   createIdentifiers()
                               }else{
                                   updateIdentifierSet()
                               }
                            }else{
                              onDeleteFailed()
                            }
                        }

                    } else{
                        onDeleteFailed()
                    }

                }

                override fun taskStart() {
                    dialogCreator.showProgressDialog(context, getString(R.string.deleting_identifiers) )
                }

                override fun taskComplete() {
                    dialogCreator.dismissCurrentDialog()
                }

            })
            task.execute()
        }else{
            if(newIdentifiers.isNotEmpty()){
                createIdentifiers()
            }else{
                updateIdentifierSet()
            }

        }
    }

    /**
     * Leaves identifiersToDelete as it is and re-enables the button so the user can retry the
     * save.
     */
    private fun onDeleteFailed(){
        canProceed = false
        binding.saveSetButton.isEnabled=true
        showSnackBarMessageShort(getString(R.string.error_deleting_identifiers))
    }


    /**
     * In test-drive mode the set is deleted through the API directly and the screen closes without
     * a task; otherwise the result arrives in the task callback.
     */
    private fun deleteIdentifierSet() {

        if(generalApi.isTestDrive) {
            identifierSet?.let { mIdentifierSetsApi.deleteIdentifierSet(it) }
            showSnackBarMessageShort(R.string.deleted_successfully)
            finish()
            return
        }
        val task = DeleteIdentifierSetsTask(object : TaskCallBackWithResponse {
            override fun taskCancelled() {}
            override fun handleResponse(result: Any?){
                if (result is Vector<*>) {
                    if (result.isNotEmpty()) {
                        // Success closes the screen; a failure with a non-empty message shows it
                        // in an alert, and a failure with no message shows nothing.
                        if (result.get(0) as Boolean) {
                            showSnackBarMessageShort(R.string.deleted_successfully)
                            finish()
                        } else if(result.get(1) is String && (result.get(1) as String).isNotEmpty()){
                            showAlertDialog(result.get(1) as String)
                        }
                    }

                } else {
                    // A result that is not a Vector shows a generic loading error.
                    showAlertDialog(R.string.error_loading)
                }

            }

            override fun taskStart() {
                dialogCreator.showProgressDialog(context, getString(R.string.uploading_changes) )
            }

            override fun taskComplete() {
                dialogCreator.dismissCurrentDialog()
            }

        }, identifierSet)
        task.execute()
    }

    /**
     * Last step of the update chain: the rename runs only when the name differs ignoring case, so
     * changing "Tables" to "tables" sends nothing and just closes the screen.
     */
    private fun updateIdentifierSet() {
        val task = identifierSet?.let {

            val newName : String = binding.identifierSetNameET.text.toString()
            if(!it.name.equals(newName, ignoreCase = true)){
                // The name is written onto the loaded set object before the task sends it.
                it.name = binding.identifierSetNameET.text.toString()
                NABLog.d(TAG, getString(R.string.updating_identifier_set))
                UpdateIdentifierSetTask(it, object : TaskCallBackWithResponse {
                    override fun taskCancelled() {}
                    override fun handleResponse(result: Any?) {
                        if(result is Vector<*>){
                            if(result.isNotEmpty()){
                                if(result.get(0) as Boolean){
                                    showSnackBarMessageLong(R.string.success)
                                    finish()
                                } else{
                                  // Uses the task's message when it is a non-empty String,
                                  // otherwise the generic database error.
                                  val msg = (result.get(1) as? String)?.takeIf { it.isNotEmpty() } ?: getString(R.string.error_updating_database)
                                    showAlertDialog(msg)
                                  binding.saveSetButton.isEnabled = true
                                }
                            }


                        } else{
                            showAlertDialog(R.string.error_updating_database)
                            binding.saveSetButton.isEnabled = true
                        }
                    }
                    override fun taskStart() {
                        dialogCreator.showProgressDialog(context, getString(R.string.updating_identifier_set) )
                    }

                    override fun taskComplete() {
                        dialogCreator.dismissCurrentDialog()
                    }
                })
                    .execute()
            }else{
                finish()
            }
        }
        // A null identifierSet makes let return null, so the screen still closes.
        if(task == null){
            finish()
        }
    }
    /**
     * Sends the rows added this session together with the set; on success it clears them and moves
     * on to the rename step, on failure it re-enables the save button.
     */
    private fun createIdentifiers() {
        if(newIdentifiers.isNotEmpty()){
            NABLog.d(TAG, getString(R.string.creating_identifiers))
            val task = CreateIdentifierTask(newIdentifiers, identifierSet, object : TaskCallBackWithResponse {
                override fun taskCancelled() {}
                override fun handleResponse(result: Any?) {
                    if(result is Vector<*>){
                        if(result.isNotEmpty()){
                            if(result.get(0) as Boolean){
                               // Clearing newIdentifiers means a later save does not send these
                               // rows again.
                               createSucceeded = true
                               newIdentifiers.clear()
                               updateIdentifierSet()
                            } else{
                              createSucceeded = false
                                binding.saveSetButton.isEnabled = true
                                // Falls back to the generic database error when the second item is
                                // missing, not a String or empty.
                                val errMsg = (result.get(1) as? String)?.takeIf { it.isNotEmpty() } ?: getString(R.string.error_updating_database)
                                showAlertDialog(errMsg)
                            }
                        }


                    } else{
                        showAlertDialog(R.string.error_updating_database)
                        createSucceeded = false
                        binding.saveSetButton.isEnabled = true
                    }
                }
                override fun taskStart() {
                    dialogCreator.showProgressDialog(context, getString(R.string.creating_identifiers) )
                }

                override fun taskComplete() {
                    dialogCreator.dismissCurrentDialog()
                }
            })
            task.execute()
        }
    }
    /**
     * These activity-level callbacks serve the create-set task started in create mode.
     */
    override fun taskStart() {
        dialogCreator.showProgressDialog(context, getString(R.string.uploading_changes) )
    }

    override fun taskComplete() {
        dialogCreator.dismissCurrentDialog()
    }

    /**
     * Result of creating the whole set: success closes the screen, failure shows the task's
     * message or the generic error and re-enables saving.
     */
    override fun handleResponse(result: Any?) {
        if(result is Vector<*>){
            if(result.isNotEmpty()){
                if(result.get(0) as Boolean){
                    showSnackBarMessageLong(R.string.success)
                    finish()
                } else{
                    val msg = (result.get(1) as? String)?.takeIf { it.isNotEmpty() } ?: getString(R.string.error_updating_database)
                    showAlertDialog(msg)
                    binding.saveSetButton.isEnabled = true
                }
            }


        } else{
            showAlertDialog(R.string.error_updating_database)
            binding.saveSetButton.isEnabled = true
        }
    }

    /**
     * Shows the current rows, each with a swipe-revealed option that removes that identifier.
     */
    inner class IdentifiersAdapter :
        BaseAdapter() {
        private val inflater: android.view.LayoutInflater = this@CRUDIdentifierSetActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * A separate snapshot of identifierList minus pending deletions, rebuilt by refresh.
         */
        private val items: ArrayList<DbIdentifiers> = ArrayList<DbIdentifiers>()

        init {
            refresh()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        /**
         * Uses the row position as the id, so ids shift when rows are removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var view = convertView
            // Reuses a recycled row when the list passes one, inflating a new row only otherwise.
            if (convertView == null) {
                view = inflater.inflate(R.layout.identifier_row, parent, false)
            }
            val identifierNameTV: TextView? = view?.findViewById(R.id.identifierNameTV)
            val identifier = items[position]
            identifierNameTV?.text = identifier.name
            // The remove option is wired only when the row's root view is a SwipeLayout.
            val swipeLayout: SwipeLayout? = view as? SwipeLayout
            swipeLayout?.apply {
                    val ticketOptions: FrameLayout? = findViewById(R.id.ticketOptions)
                ticketOptions?.setOnClickListener {
                    // With an nabPk other than -1, a row added this session is dropped from
                    // newIdentifiers, while any other row is queued in identifiersToDelete, and in
                    // both cases it leaves identifierList and the rows. With -1 it leaves only the
                    // displayed rows, so a later refresh shows it again from identifierList.
                    if(identifier.nabPk  != -1L){
                        if(newIdentifiers.contains(identifier)){
                                newIdentifiers.remove(identifier)
                        }else{
                            identifiersToDelete.add(identifier)
                        }
                        identifierList.remove(identifier)
                        items.remove(identifier)

                        this@IdentifiersAdapter.notifyDataSetChanged()
                    }else{
                        items.remove(identifier)
                        this@IdentifiersAdapter.notifyDataSetChanged()
                    }
                 }
                // The layout is disabled while it opens and enabled again once it closes.
                this.addSwipeListener(object : SwipeLayout.SwipeListener {
                    override fun onStartOpen(layout: SwipeLayout) {
                        layout.isEnabled = false
                    }
                    override fun onStartClose(layout: SwipeLayout) {}
                    override fun onOpen(layout: SwipeLayout) {}
                    override fun onClose(layout: SwipeLayout) {
                        layout.isEnabled = true
                    }

                    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {}
                    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {}
                })
            }
            return view!!
        }

        /**
         * Copies identifierList, removes queued deletions and notifies the list before toggling
         * its visibility.
         */
        fun refresh() {
            items.clear()
            items.addAll(this@CRUDIdentifierSetActivity.identifierList)
            if(this@CRUDIdentifierSetActivity.identifiersToDelete.size > 0){
                items.removeAll(this@CRUDIdentifierSetActivity.identifiersToDelete)
            }

            notifyDataSetChanged()
            // Hides the list entirely when there are no rows.
            binding.identifierListView.visibility = if(items.isNotEmpty()) {
                View.VISIBLE
            }else{
                View.GONE
            }
        }

    }

    companion object {
        val TAG: String = CRUDIdentifierSetActivity::class.java.simpleName
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Only an existing set gets the menu, whose clear-cart item serves as the delete-set
        // action.
        if (editMode == EditInventoryMode.UPDATE)  {
            menu.clear()
            menuInflater.inflate(R.menu.cart_menu, menu)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_clear_cart -> {
                // Records the delete action, then asks for confirmation; only the positive button
                // calls deleteIdentifierSet.
                appendMappedUserAction(UserActions.ACTION_DELETE_IS)
                showAlertDialog(
                    R.string.delete,
                    R.string.delete_set_message,
                    R.string.yes,
                    R.string.cancel,
                    false,
                    DialogInterface.OnClickListener { _, _ -> deleteIdentifierSet() },
                    null
                )
                return true
            }
        }

        // Returning false leaves other menu items for other handlers.
        return false
    }




}
