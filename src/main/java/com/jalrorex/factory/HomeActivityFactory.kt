/*
 * Picks the home screen class to launch: TerminalHomeActivity in terminal mode, otherwise
 * HomeActivity. Unlike the inherited terminalModelUIRequired, only the terminal-mode flag counts,
 * so a Pax device outside terminal mode still gets HomeActivity.
 */
package com.jalrorex.factory

import com.jalrorex.api.GeneralApi
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import org.koin.java.KoinJavaComponent

object HomeActivityFactory : BaseActivitySwitchFactory() {

    /**
     * Returns HomeActivity based on the theme
     *
     * @return Java class of Home Screen.
     */
    @JvmStatic
    fun getHomeActivityForBusinessTheme(): Class<out AbstractHomeActivity> {
        val generalApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
        return if (generalApi.isTerminalMode) {
            TerminalHomeActivity::class.java
        } else {
            HomeActivity::class.java
        }
    }
}
