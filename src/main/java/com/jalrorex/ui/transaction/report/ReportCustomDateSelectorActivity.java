/*
 * Hosts the custom date range picker: after the base setup it sets the layout, turns the toolbar
 * into a close bar and places a new selector fragment in the report container.
 */
package com.jalrorex.ui.transaction.report;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.ui.transaction.BaseTransactionsActivity;

public class ReportCustomDateSelectorActivity extends BaseTransactionsActivity {
    @Override
    protected void onCreateActions() {
        // Base setup runs first; the toolbar and the fragment container can only be found after
        // setContentView below.
        super.onCreateActions();

        setContentView(R.layout.activity_report_custom_date_selector);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.close_darkblue);
        toolbar.setNavigationOnClickListener(this::onCloseClick);
        toolbar.setTitleTextColor(getResources().getColor(R.color.navigation_drawer_gray));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.reportFragment, new ReportCustomDateSelectorFragment());
        ft.commit();
    }

    /**
     * Closing sets no result, so any dates already chosen are dropped and nothing is returned to
     * the caller.
     */
    private void onCloseClick(View view) {
        this.finish();
    }
}
