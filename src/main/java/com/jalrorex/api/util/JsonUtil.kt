/*
 * Writes location and tax fields into JSON objects for a transaction, reading tax rates from the
 * injected SettingsApi.
 */
package com.jalrorex.api.util

import com.jalrorex.api.SettingsApi
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject

class JsonUtil(private val settingsApi: SettingsApi) {

    companion object {
        const val LATITUDE_JSON = "latitude"
        const val LONGITUDE_JSON = "longitude"
        const val DEGREES_90 = 90.0
        const val DEGREES_180 = 180.0
        const val CUSTOM_JSON = "custom"
        const val STATE_JSON = "state"
        const val CITY_JSON = "city"
        const val COUNTY_JSON = "county"
    }

    @Throws(JSONException::class)
    fun putLocationIfValid(transaction: JSONObject, latitude: Double?, longitude: Double?) {
        // Nothing is written unless both coordinates are present; each is then range-checked on
        // its own, so a valid latitude is kept even when the longitude is out of range.
        if (latitude != null && longitude != null) {
            if (latitude in -DEGREES_90..DEGREES_90) {
                transaction.put(LATITUDE_JSON, latitude)
            }
            if (longitude in -DEGREES_180..DEGREES_180) {
                transaction.put(LONGITUDE_JSON, longitude)
            }
        }
    }

    @Throws(JSONException::class)
    fun putTaxBreakdownIfValid(): JSONObject {
        val taxJson = JSONObject()
        // Both branches always write all four keys: with automatic tax the three rates go under
        // state, city and county and custom is zero, otherwise the single taxPercent goes under
        // custom.
        if (settingsApi.taxAutoEnabled) {
            taxJson.put(STATE_JSON, settingsApi.taxPercent)
            taxJson.put(CITY_JSON, settingsApi.cityTaxPercent)
            taxJson.put(COUNTY_JSON, settingsApi.countyTaxPercent)
            taxJson.put(CUSTOM_JSON, BigDecimal.ZERO)
        } else {
            taxJson.put(STATE_JSON, BigDecimal.ZERO)
            taxJson.put(CITY_JSON, BigDecimal.ZERO)
            taxJson.put(COUNTY_JSON, BigDecimal.ZERO)
            taxJson.put(CUSTOM_JSON, settingsApi.taxPercent)
        }

        return taxJson
    }

}
