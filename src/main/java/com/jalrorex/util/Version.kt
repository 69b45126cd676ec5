/*
 * Builds the displayed version string from the build_version resource, using fixed build
 * identifiers, the current server's type and the platform constant.
 */
package com.jalrorex.util

import android.content.Context
import ban.card.payanywhere.R
import com.jalrorex.api.Vault

class Version {
    companion object {
        fun getVersion(ctx: Context): String {
            val serverTypes = Vault.getCurrentServer().serverType
            return ctx.getString(R.string.build_version, "7.4.1 [Chamaeleon - 14805]", serverTypes, Consts.APPLICATION_PLATFORM, "74156", "14805")
        }
    }
}
