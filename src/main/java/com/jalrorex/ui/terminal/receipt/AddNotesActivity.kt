/*
 * Lets the user edit one free-text note and returns it to the calling activity as the "notes"
 * result extra. The launch extras "notesTitle", "notesHints" and "notes" set the toolbar title,
 * the hint and the starting text. Both the save text and the navigation icon go through
 * saveAndFinish, which returns the field's current text with RESULT_OK. The clear menu item only
 * empties the field; it does not finish the activity.
 */
package com.jalrorex.ui.terminal.receipt

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuProvider
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityAddNotesBinding
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.receipts.BaseReceiptOptionsActivity

class AddNotesActivity : BaseReceiptOptionsActivity(), MenuProvider {

    private val binding by viewBinding { ActivityAddNotesBinding.inflate(layoutInflater) }

    private var notesText: String? = null

    companion object {
        const val EMPTY_TEXT = ""
    }

    /**
     * The result must be set before finish() so the caller receives it.
     */
    private fun saveAndFinish() {
        setResult()
        binding.noteET.hideSoftKeyboard()
        finish()
    }

    private fun onNavigationClick(view: View) {
        saveAndFinish()
    }

    /**
     * Clearing only resets the field's text, so saving afterwards returns an empty note rather
     * than no note.
     */
    override fun onMenuItemSelected(menuItem: MenuItem) = if (menuItem.itemId == R.id.clearNote) {
        binding.noteET.setText(EMPTY_TEXT)
        true
    } else {
        false
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_terminal_note, menu)
    }

    override fun onCreateActions() {
        super.onCreateActions()

        setContentView(binding.root)

        setUpViews()

        intent.extras?.run {
            val notesTitle = "notesTitle"
            // If the "notesTitle" key is absent, the toolbar title stays as the layout sets it. If
            // the key is present but null or empty, the add_a_note string is used instead.
            if (containsKey(notesTitle)) {
                val title = getString(notesTitle)
                if (title.isNotNullAndNotEmpty()) {
                    binding.toolbar.title = title
                } else {
                    binding.toolbar.title = this@AddNotesActivity.getString(R.string.add_a_note)
                }
            }

            val notesHints = "notesHints"
            if (containsKey(notesHints)) {
                val hints = getString(notesHints)
                if (hints.isNotNullAndNotEmpty()) {
                    binding.noteET.hint = hints
                }
            }

            val notes = "notes"
            if (containsKey(notes)) {
                // Any present value is stored, including null. The field is filled only when the
                // value is non-empty, so an empty note leaves the hint visible.
                notesText = getString(notes)
                if (notesText.isNotNullAndNotEmpty()) {
                    binding.noteET.setText(notesText)
                }
            }
        }
    }

    private fun onSaveClick(view: View) {
        saveAndFinish()
    }

    fun setResult() {
        val returnIntent = Intent()
        // The note is always sent, even when empty, so a blank field overwrites any earlier note
        // in the caller.
        returnIntent.putExtra("notes", binding.noteET.text.toString())
        setResult(Activity.RESULT_OK, returnIntent)
    }

    fun setUpViews() {
        with(binding) {
            toolbar.setNavigationIcon(R.drawable.back_darkblue)
            toolbar.setNavigationOnClickListener { onNavigationClick(it) }

            // The activity is passed as the lifecycle owner, so its menu provider is removed when
            // the activity is destroyed.
            toolbar.addMenuProvider(this@AddNotesActivity, this@AddNotesActivity)

            saveTV.setOnClickListener { onSaveClick(it) }

            noteET.requestFocus()
        }
    }

}
