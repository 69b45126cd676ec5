/*
 * Base payment home screen that reads the amount due from its launch intent and warns about
 * printer paper on smart terminals. After a printer refresh completes, it checks the selected
 * printers, but only on a smart terminal with a printer present and no warning shown yet. The
 * first selected printer that is offline ends the scan, and an alert appears only if that printer
 * is also out of paper. The displayed flag keeps the alert from appearing more than once.
 */
package com.jalrorex.paengine.core;

import android.os.Bundle;

import com.jalrorex.api.model.Printer;
import com.jalrorex.paengine.R;
import com.jalrorex.printer.interfaces.IPrinterApi;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class PACoreHomeActivity extends PACorePaymentActivity {

    private static final String TAG = "PACoreHomeActivity";

    protected Printer mPrinter;
    protected IPrinterApi mPrinterApi;
    protected String mAmount;

    protected boolean mPrinterErrorDialogDisplayed;

    /**
     * Expects mPrinterApi to be set, which onCreate does.
     */
    protected void checkForPrinter(){
        List<Printer> printers = mPrinterApi.getPrinters();

        for (Printer p : printers) {
            if (p != null) {

                if (p.isSelected()) {

                    if (!p.isOnline()) {

                        if (!mPrinterErrorDialogDisplayed) {
                            // The title and message come from string resources, with the
                            // paper-empty text appended to the offline text.
                            if ((getDeviceUtil().isSmartTerminal())&&(p.isOutOfPaper()) ) {
                                String msg = getString(R.string.printer_offline);
                                msg = msg.concat(getString(R.string.printer_paper_empty));
                                showAlertDialog(getString(R.string.error), msg, null);
                                mPrinterErrorDialogDisplayed = true;
                            }
                            // Only the first selected offline printer is checked
                            break;
                        }
                    }
                }
            }
        } // End of printers for loop
    } // End of checkForPrinter method

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mPrinterApi = KoinJavaComponent.get(IPrinterApi.class);

        // mAmount stays null when the intent has no amountDue extra.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("amountDue")) {
                mAmount = getIntent().getStringExtra("amountDue");
            }
        }
    } // end of onCreate

    @Override
    public void onPrinterRefreshCompleted() {
        super.onPrinterRefreshCompleted();
        //Handle Printer
        if (getDeviceUtil().isSmartTerminal()) {
            if (mPrinterApi.isPrinterExists()) {
                if (!mPrinterErrorDialogDisplayed) {
                    checkForPrinter();
                }
            }
        }
    }
}

// End of PACoreHomeActivity
