/*
 * Lists the two loyalty discount kinds, which Moshi maps to and from the JSON strings "dollar" and
 * "percent".
 */
package com.jalrorex.data.loyalty;

import com.squareup.moshi.Json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LoyaltyProgramDiscountType {
   @Json(name = "dollar")
   Dollar,
   @Json(name = "percent")
   Percent;

   /**
    * Built once from values(), so getEntries hands back this same list on every call.
    */
   private static final EnumEntries<LoyaltyProgramDiscountType> allEntries = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<LoyaltyProgramDiscountType> getEntries() {
      return allEntries;
   }
}
