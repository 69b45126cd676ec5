/*
 * Declares access to a possibly null parent DbTransaction and a CreditCard.
 */
package com.jalrorex.api.model;

import androidx.annotation.Nullable;

public interface VoidTransaction {
  @Nullable DbTransaction getParent();

  CreditCard getCreditCard();
}
