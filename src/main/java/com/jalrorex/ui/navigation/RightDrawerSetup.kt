/*
 * Finds the right drawer fragment by its container ID and, when present, passes it the drawer
 * layout.
 */
package com.jalrorex.ui.navigation

import ban.card.payanywhere.R

private fun HomeActivity.RightDrawerSetup() {
    val rightNavDrawerFragment =
        supportFragmentManager.findFragmentById(R.id.right_navigation_drawer) as InventoryCategoriesFragment?

    rightNavDrawerFragment?.let {
        it.setup(mDrawerLayout)
    }
}
