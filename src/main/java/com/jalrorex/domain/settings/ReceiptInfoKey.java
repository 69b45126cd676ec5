/*
 * Keys for business details a receipt can carry: name and logos, postal address, phone, fax,
 * website and email, message and disclaimer text, email options, map, ratings, social media links
 * and sold-by fields.
 */
package com.jalrorex.domain.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ReceiptInfoKey {
    NAME,
    LOGO,
    SECOND_SCREEN_CUSTOM_LOGO,
    ADDRESS1,
    ADDRESS2,
    CITY,
    STATE,
    ZIP,
    COUNTRY,
    PHONE,
    FAX,
    WEBSITE,
    EMAIL,
    MESSAGE,
    DISCLAIMER,
    EMAIL_ME,
    EMAIL_BCC,
    SHOW_MAP,
    CUSTOMER_RATINGS,
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    YELP,
    SOCIAL_MEDIA,
    SOLD_BY,
    DISPLAY_COMPANY_LOGO,
    SOLD_BY_NAME;

    @NotNull
    public static EnumEntries<ReceiptInfoKey> getEntries() {
        return entries;
    }

    /**
     * Cached once at class initialisation, so every getEntries call returns the same list.
     */
    private static final EnumEntries<ReceiptInfoKey> entries = EnumEntriesKt.enumEntries(values());
}
