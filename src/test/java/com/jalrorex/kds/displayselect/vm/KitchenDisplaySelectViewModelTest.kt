/*
 * Checks how KitchenDisplaySelectViewModel.combineDisplays merges the stored, selected displays
 * with the ones discovery reports. Three displays are stored as selected, and the network reports
 * a moved Grill, Bar and a new Expo. Displays that are not reported are dropped, and the result is
 * sorted by name.
 */
package com.jalrorex.kds.displayselect.vm

import com.jalrorex.kds.displayselect.SelectableKitchenDisplay
import com.jalrorex.kds.model.KitchenDisplay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The kitchen displays listed while discovery runs: those the network reports, by name, a changed one to be chosen again. */
@RunWith(RobolectricTestRunner::class)
class KitchenDisplaySelectViewModelTest {

    /**
     * Each test display differs only in id, name and address.
     */
    private fun display(id: String, name: String, ip: String) = KitchenDisplay("kds", "1.0", ip, id, name)

    @Test
    fun theDisplaysTheNetworkReportsAreListedByName() {
        val viewModel = GlobalContext.get().get<KitchenDisplaySelectViewModel>()
        val grill = display("KDS1", "Grill", "10.0.0.2")
        val bar = display("KDS2", "Bar", "10.0.0.3")
        val stored = listOf(grill, bar, display("KDS3", "Fryer", "10.0.0.4")).map { SelectableKitchenDisplay(it, true) }
        val movedGrill = grill.copy(ip = "10.0.0.9")
        val expo = display("KDS4", "Expo", "10.0.0.5")

        val listed = viewModel.combineDisplays(stored, listOf(movedGrill, bar, expo))

        assertEquals(
            listOf(SelectableKitchenDisplay(bar, true), SelectableKitchenDisplay(expo, false), SelectableKitchenDisplay(movedGrill, false)),
            listed,
        )
    }
}
