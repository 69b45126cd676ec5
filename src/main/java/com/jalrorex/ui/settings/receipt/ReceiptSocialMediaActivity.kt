/*
 * Loads four social media user names from ReceiptInfoApi into editable fields and writes the
 * trimmed field text back through the same API when the user leaves. On creation the layout is
 * set, both system back and the toolbar navigation icon are routed to one save-then-finish
 * handler, and a coroutine fills the fields.
 */
package com.jalrorex.ui.settings.receipt

import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySocialMediaSettingsBinding
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ReceiptSocialMediaActivity : BaseActivity() {

    private val binding by viewBinding {
        ActivitySocialMediaSettingsBinding.inflate(layoutInflater)
    }

    private val receiptInfoApi by inject<ReceiptInfoApi>()

    override fun onCreateActions() {
        setContentView(binding.root)

        // This callback takes over default back handling, so a system back press also saves
        // instead of just closing the activity.
        onBackPressedDispatcher.addCallback {
            onNavigationClick()
        }

        setUpViews()
    }

    // Saves the entered user names before closing the screen.
    private fun onNavigationClick() {
        lifecycleScope.launch {
            // The save suspends to completion before finish runs, so the activity stays open until
            // all four writes return.
            saveUserNames()
            finish()
        }
    }

    private fun setUpViews() {
        lifecycleScope.launch {
            with(binding.toolbar) {
                setSupportActionBar(this)

                setNavigationIcon(R.drawable.back_darkblue)
                setNavigationOnClickListener {
                    onNavigationClick()
                }
            }

            with(receiptInfoApi) {
                val fbUserName = getFBUserNameSafely()
                // A blank stored name leaves the field untouched; for example, "  " is skipped,
                // while " bob " is shown as "bob".
                if (fbUserName.isNotBlank()) {
                    binding.fbEditText.setText(fbUserName.trim())
                }
                val instaUserName = getInstaUserNameSafely()
                if (instaUserName.isNotBlank()) {
                    binding.instagramEditText.setText(instaUserName.trim())
                }
                val twitterUserName = getTwitterUserNameSafely()
                if (twitterUserName.isNotBlank()) {
                    binding.twitterEditText.setText(twitterUserName.trim())
                }
                val yelpUserName = getYelpUserNameSafely()
                if (yelpUserName.isNotBlank()) {
                    binding.yelpEditText.setText(yelpUserName.trim())
                }
            }
        }
    }

    private suspend fun saveUserNames() {
        with(receiptInfoApi) {
            // Empty fields are still written, as empty strings, so clearing a field replaces the
            // stored name.
            setFBUserNameSafely(binding.fbEditText.text.toString().trim())
            setInstaUserNameSafely(binding.instagramEditText.text.toString().trim())
            setTwitterUserNameSafely(binding.twitterEditText.text.toString().trim())
            setYelpUserNameSafely(binding.yelpEditText.text.toString().trim())
        }
    }
}
