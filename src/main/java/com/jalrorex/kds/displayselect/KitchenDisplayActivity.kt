/*
 * Hosts KitchenDisplaySelectFragment in fragmentContainer and adds it only when the activity first
 * starts.
 */
package com.jalrorex.kds.displayselect

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.jalrorex.kds.R

class KitchenDisplayActivity : AppCompatActivity(R.layout.activity_kitchen_display) {
    companion object {
        const val LAUNCH_EDIT_INVENTORY = 112
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add<KitchenDisplaySelectFragment>(R.id.fragmentContainer)
            }
        }
    }
}
