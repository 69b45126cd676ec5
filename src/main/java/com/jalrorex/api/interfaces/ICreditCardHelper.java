/*
 * Declares create, read, update and delete for stored credit cards; each read or write result may
 * be null.
 */
package com.jalrorex.api.interfaces;

import com.jalrorex.api.model.CreditCard;

import org.jetbrains.annotations.Nullable;

public interface ICreditCardHelper {

    boolean deleteCreditCard(@Nullable CreditCard creditCard);

    @Nullable CreditCard getCreditCard(long id);

    @Nullable CreditCard newCreditCard(@Nullable CreditCard creditCard);

    @Nullable CreditCard updateCreditCard(@Nullable CreditCard creditCard);

}
