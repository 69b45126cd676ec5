/*
 * Holds string resource ids for a flash report header: a title plus optional subtitle, quantity
 * and total labels.
 */
package com.jalrorex.domain.reports

import androidx.annotation.StringRes

data class FlashReportsItemHeader(
    @StringRes val titleLabel: Int,
    @StringRes val subtitleLabel: Int? = null,
    @StringRes val quantityLabel: Int? = null,
    @StringRes val totalLabel: Int? = null
) : FlashReportsBaseItem()
