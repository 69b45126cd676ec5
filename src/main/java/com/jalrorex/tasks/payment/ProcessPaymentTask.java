/*
 * Runs a sale through the shared payment task and adds two hooks. Before processing, it asks the
 * lock handler to skip the next lock; afterwards, it chooses the next screen from pay mode, sale
 * mode, card and whether a tip prompt is needed.
 */
package com.jalrorex.tasks.payment;

import android.content.Context;

import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.interfaces.ILockHandler;
import com.jalrorex.paengine.tasks.payment.PAProcessPaymentTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;
import com.jalrorex.ui.navigation.PANavigationUtil;

import org.koin.java.KoinJavaComponent;

public class ProcessPaymentTask extends PAProcessPaymentTask {

    public ProcessPaymentTask(Context context, TaskCallBackWithResponse taskCallBack,
                              PayMode payMode, TransactionMode transactionMode, ISaleService saleService) {
        super(context, taskCallBack, payMode, transactionMode, saleService);
    }

    /**
     * A tip prompt is needed when both isPaxESeriesTerminal and the tip-before-transaction setting
     * hold, or when a positive tip is already set. For example, a null or zero tip on a device
     * failing that check gives false.
     */
    private boolean isTipPromptNeeded() {
        boolean hasTippingEnabled = KoinJavaComponent.<DeviceCapabilitiesProvider>get(DeviceCapabilitiesProvider.class).isPaxESeriesTerminal() && mSettingApi.getTipBeforeTransaction();
        boolean hasAmount = mTipAmount != null && mTipAmount.isGreaterThanZero();
        return hasTippingEnabled || hasAmount;
    }

    @Override
    protected void beforeProcessStart() {
        KoinJavaComponent.<ILockHandler>get(ILockHandler.class).preventLockNextTime();
    }

    @Override
    protected void setNextActivity() {
        mStartActivity = PANavigationUtil.getNextNavigationActivityAfterSale(mCurrentPayMode, mCurrentSaleMode, mCard, isTipPromptNeeded());
    }
}
