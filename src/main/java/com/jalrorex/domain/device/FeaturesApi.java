/*
 * Declares feature-availability checks that callers query before offering a capability. Each check
 * returns a plain boolean and takes no arguments, except the service-fee check, which receives
 * nullable fee data.
 */
package com.jalrorex.domain.device;

import com.jalrorex.domain.payments.AddServiceFeeData;

import org.jetbrains.annotations.Nullable;

public interface FeaturesApi {
    boolean isSendInvoiceSupported();

    boolean isCitiPaySupportedEnv();

    boolean isCitiPaySupported();

    boolean isEbtSnapButtonSupported();

    boolean isPinDebitButtonSupported();

    boolean isPinDebitSettingSupported();

    boolean isPinDebitSupportedEnv();

    boolean isInventorySupported();

    boolean isManualBatchCloseSupported();

    boolean isAutoBatchCloseSupported();

    boolean isStoreForwardSupported();

    boolean isStoreForwardSupportedEnv();

    /**
     * Null is an accepted argument; how the answer depends on the fee data is left to the
     * implementation.
     */
    boolean isAddServiceFeeRequired(@Nullable AddServiceFeeData addServiceFeeData);

    boolean isThemeSwitchingSupported();

    boolean isAdjustTipsSupported();
}
