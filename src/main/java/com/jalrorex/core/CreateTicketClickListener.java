/*
 * Routes a click to ticket creation for one receipt: without internet it shows the activity's
 * no-connectivity alert, on tablets it shows a dialog fragment, and otherwise it starts a
 * full-screen activity.
 */
package com.jalrorex.core;

import android.content.Intent;
import android.view.View;

import com.jalrorex.api.model.Receipt;
import com.jalrorex.ui.sale.tickets.CreateTicketActivity;
import com.jalrorex.ui.sale.tickets.CreateTicketDialogFragment;

class CreateTicketClickListener implements View.OnClickListener {
    /**
     * Supplies the connectivity check, the device-type check and the fragment manager on each
     * click.
     */
    final BaseReaderActivity activity;
    final Receipt receipt;

    CreateTicketClickListener(BaseReaderActivity activity, Receipt receipt) {
        this.activity = activity;
        this.receipt = receipt;
    }

    @Override
    public void onClick(View view) {
        if (activity.connectivityVerifier.isConnectedToInternet()) {
            if (activity.mDeviceUtil.isTablet()) {
                CreateTicketDialogFragment.newInstance(receipt).show(activity.getSupportFragmentManager(), "");
            } else {
                Intent intent = new Intent(activity, CreateTicketActivity.class);
                // The receipt travels under this key, so the started activity must read the same
                // key.
                intent.putExtra("extra_update_card_receipt", receipt);
                activity.startActivity(intent);
            }
        } else {
            activity.showNoConnectivityAlert(null);
        }
    }
}
