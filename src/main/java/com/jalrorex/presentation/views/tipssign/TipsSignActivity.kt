/*
 * Hosts the tips-and-signature screen. It adds a TipsSignFragment to the layout's container and
 * watches TipsSignVM for navigation. The fragment shares this activity-scoped view model, so
 * navigation it triggers arrives here, where an activity intent is started and this screen is
 * finished.
 */
package com.jalrorex.presentation.views.tipssign

import android.os.Bundle
import com.jalrorex.core.UICoreActivity
import com.jalrorex.domain.util.NavEvent
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.panywhere.presentation.databinding.ActivityTipsSignBinding
import com.jalrorex.presentation.viewmodels.tipssign.TipsSignVM
import org.koin.androidx.viewmodel.ext.android.viewModel

class TipsSignActivity : UICoreActivity() {

    private val viewModel: TipsSignVM by viewModel()

    private fun handleNavigationEvent(activity: TipsSignActivity, event: SingleEvent<NavEvent>) {
        // Only an ActivityNavEvent acts; any other consumed value is ignored.
        when (val navEvent = event.consume()) {
            is NavEvent.ActivityNavEvent -> {
                activity.startActivity(navEvent.intent)
                activity.finish()
            }

            else -> { }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityTipsSignBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // The screen itself is the fragment, which the layout's container does not name.
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the fragment itself, so adding it only
            // when there is no saved state avoids a second copy.
            supportFragmentManager.beginTransaction().add(binding.fragmentContainerView.id, TipsSignFragment()).commit()
        }

        viewModel.navigationEvent.observe(this) { event -> handleNavigationEvent(this, event) }
    }

}
