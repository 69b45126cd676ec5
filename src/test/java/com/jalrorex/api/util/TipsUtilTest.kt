/*
 * Sets two tip presets on the DbSettings of the SettingsApi taken from the running Koin context:
 * 15 percent as preset 1 and a fixed 2 as preset 2. It then checks what TipsUtil makes of them for
 * a 10.05 charge. Koin must already be running, and presets are addressed by their number.
 */
package com.jalrorex.api.util

import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.DbSettings
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.settings.TipPresetType
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The tip preset buttons of the tip screen: a percent preset and a fixed preset on one charge. */
@RunWith(RobolectricTestRunner::class)
class TipsUtilTest {

    private lateinit var tips: TipsUtil

    @Before
    fun setUp() {
        val settings = GlobalContext.get().get<SettingsApi>()
        settings.dbSettings = DbSettings().apply {
            setTipPreset1(BigDecimal("15"))
            setTipPreset1Type(TipPresetType.TYPE_PERCENT)
            setTipPreset2(BigDecimal("2"))
            setTipPreset2Type(TipPresetType.TYPE_MONEY)
        }
        tips = TipsUtil(settings)
    }

    @Test
    fun aPercentPresetIsTakenOfTheChargeAndRoundedHalfUp() {
        val charge = Money("10.05")
        assertEquals("15%", tips.getTipAmountText(1))
        // 15% of 10.05 is 1.5075, which rounds half up to 1.51; the total is 10.05 + 1.51 = 11.56.
        assertEquals(Money("1.51"), tips.getTipForGivenAmount(charge, 1))
        assertEquals(Money("11.56"), tips.getTotalWithTip(charge, 1))
    }

    @Test
    fun aFixedPresetIsTheTipWhateverTheCharge() {
        val charge = Money("10.05")
        // Preset 2 is a fixed amount, so the tip is 2.00 whatever the charge, and the total is
        // 10.05 + 2.00 = 12.05.
        assertEquals(Money("2.00"), tips.getTipForGivenAmount(charge, 2))
        assertEquals(Money("12.05"), tips.getTotalWithTip(charge, 2))
    }
}
