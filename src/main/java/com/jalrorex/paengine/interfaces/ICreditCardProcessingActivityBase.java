/*
 * Adds a close step, a result step and a keyed card start to the payment processing contract; the
 * keyed start takes the full card processing activity as its first argument.
 */
package com.jalrorex.paengine.interfaces;

import com.jalrorex.api.model.CreditCard;

public interface ICreditCardProcessingActivityBase extends IPAPaymentProcessingActivity {

    void closeProperly();

    void setActivityResult();

    void startCreditCardProcessingKeyed(ICreditCardProcessingActivity iCreditCardProcessingActivity, CreditCard creditCard, boolean b);
}
