/*
 * Gates entry into test-drive mode. onCreate checks loginApi.isTestDriveUserExist, and if it is
 * false it replaces the whole task with LoginActivity and stops before any layout is set.
 * Otherwise it shows the bound layout and wires two buttons: test drive resets active tickets and
 * opens home, while login just finishes this screen.
 */
package com.jalrorex.ui.testdrive

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.databinding.ActivityTestDriveLaunchBinding
import com.jalrorex.api.ticketstabs.TicketsAndTabsApi
import com.jalrorex.core.CoreActivity
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.login.LoginActivity
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getDefaultScope

class TestDriveLaunchActivity : CoreActivity() {

    private val binding: ActivityTestDriveLaunchBinding by viewBinding { inflateBinding(this) }

    private fun inflateBinding(activity: TestDriveLaunchActivity): ActivityTestDriveLaunchBinding =
        ActivityTestDriveLaunchBinding.inflate(activity.layoutInflater)

    /**
     * Resolved from the Koin default scope on first access only, so the lookup happens when the
     * test drive button is pressed; SYNCHRONIZED makes concurrent first reads share one instance.
     */
    private val ticketsApiLazy: Lazy<TicketsAndTabsApi> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getDefaultScope().get<TicketsAndTabsApi>()
        }
    internal val ticketsApi: TicketsAndTabsApi
        get() = ticketsApiLazy.value

    private fun bindClickListeners() {
        binding.testDriveButton.setOnClickListener {
            onTestDriveClicked(it)
        }

        binding.loginButton.setOnClickListener {
            onLoginClicked(it)
        }
    }

    private fun onTestDriveClicked(view: View) {
        lifecycleScope.launch {
            mDialogCreator.dismissCurrentDialog()
            // Runs after the current dialog is dismissed and before home starts, so home opens
            // with an empty active ticket list.
            ticketsApi.setActiveTickets(ArrayList())
            startHomeActivity(null)
        }
    }

    private fun onLoginClicked(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!loginApi.isTestDriveUserExist) {
            val intent = Intent(this@TestDriveLaunchActivity, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task, so pressing back from
            // login cannot return to this screen.
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

            startActivity(intent)
            finish()
            // Returning here skips setContentView and bindClickListeners, so the binding is never
            // inflated on this path.
            return
        }
        setContentView(binding.root)
        bindClickListeners()
    }

}
