/*
 * Declares lookup of a multimedia item by name, optionally with raw bytes.
 */
package com.jalrorex.data.interfaces

import com.jalrorex.api.model.DbMultimediaItem

interface MultimediaFetcher {
    fun getMultimediaItem(name: String?, @Suppress("SAP_PARAMETER_IS_ARRAY") rawObj: ByteArray? =null) : DbMultimediaItem?
}
