/*
 * Reads and writes SettingsDataModel as a JSON object with seven nested sections, each parsed by
 * its own Moshi adapter built once in the constructor. fromJson matches keys by index against
 * options, parses each known section and clears its bit in an int mask. It then calls either the
 * primary constructor or a reflectively found default-argument constructor. toJson writes the same
 * seven keys in the same order.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SettingsDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SettingsDataModel>() {

    /**
     * selectName returns a name's index in this list, so the when branches in fromJson and the bit
     * each one clears depend on this order; toJson repeats these keys as literals, so a renamed
     * key must change in both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("edge_settings", "merchant_settings",
        "user_settings", "feedback", "loyalty_vpc", "two_factor", "funding")

    /**
     * The last argument labels the adapter with the Kotlin property name, for example "loyalty"
     * for the "loyalty_vpc" key.
     */
    private val edgeSettingsAdapter: JsonAdapter<EdgeSettingsDataModel>
        = moshi.adapter(EdgeSettingsDataModel::class.java, emptySet(), "edgeSettings")

    private val merchantSettingsAdapter: JsonAdapter<MerchantSettingsDataModel>
        = moshi.adapter(MerchantSettingsDataModel::class.java, emptySet(), "merchantSettings")

    private val userSettingsAdapter: JsonAdapter<UserSettingsDataModel>
        = moshi.adapter(UserSettingsDataModel::class.java, emptySet(), "userSettings")

    private val feedbackAdapter: JsonAdapter<FeedbackDataModel>
        = moshi.adapter(FeedbackDataModel::class.java, emptySet(), "feedback")

    private val loyaltyAdapter: JsonAdapter<LoyaltyDataModel>
        = moshi.adapter(LoyaltyDataModel::class.java, emptySet(), "loyalty")

    private val twoFactorSettingsAdapter: JsonAdapter<TwoFactorSettingsDataModel>
        = moshi.adapter(TwoFactorSettingsDataModel::class.java, emptySet(), "twoFactorSettings")

    private val fundingSettingsAdapter: JsonAdapter<FundingSettingsDataModel>
        = moshi.adapter(FundingSettingsDataModel::class.java, emptySet(), "fundingSettings")

    /**
     * Volatile so a constructor stored by one thread is seen by others; concurrent first parses
     * may each look it up and store an equivalent Constructor.
     */
    @Volatile
    private var constructorCache: Constructor<SettingsDataModel>? = null

    override fun toString(): String {
        // 39 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 17 for
        // "SettingsDataModel" and 1 for ")".
        return buildString(39) {
                    append("GeneratedJsonAdapter(").append("SettingsDataModel").append(')')
                }
    }

    override fun fromJson(reader: JsonReader): SettingsDataModel  {
        // A key missing from the JSON leaves its variable null; the mask then decides whether the
        // constructor default replaces it.
        var edgeSettings: EdgeSettingsDataModel? = null
        var merchantSettings: MerchantSettingsDataModel? = null
        var userSettings: UserSettingsDataModel? = null
        var feedback: FeedbackDataModel? = null
        var loyalty: LoyaltyDataModel? = null
        var twoFactorSettings: TwoFactorSettingsDataModel? = null
        var fundingSettings: FundingSettingsDataModel? = null

        // Each cleared bit marks a field present in the JSON; set bits fall back to defaults.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    edgeSettings = edgeSettingsAdapter.fromJson(reader)
                    // Option index i clears bit i, so 1 through 64 cover indexes 0 to 6; a
                    // repeated key is parsed again and overwrites the earlier value.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    merchantSettings = merchantSettingsAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    userSettings = userSettingsAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    feedback = feedbackAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    loyalty = loyaltyAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    twoFactorSettings = twoFactorSettingsAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    fundingSettings = fundingSettingsAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                -1 -> {
                    // A name that is not in options is not consumed by selectName, so the name and
                    // its value must both be skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // -128 is ~127, the value left once all seven low bits are cleared, meaning every key
        // appeared. If only edge_settings appeared, mask0 is -2 and the reflective path below
        // runs.
        if (mask0 == -128) {
            return SettingsDataModel(
                edgeSettings,
                merchantSettings,
                userSettings,
                feedback,
                loyalty,
                twoFactorSettings,
                fundingSettings
            )
        }

        // Kotlin's synthetic default-argument constructor takes the seven fields, then an Int mask
        // and a marker; it is looked up once and then reused.
        val localConstructor: Constructor<SettingsDataModel> = constructorCache
            ?: SettingsDataModel::class.java.getDeclaredConstructor(
                EdgeSettingsDataModel::class.java,
                MerchantSettingsDataModel::class.java,
                UserSettingsDataModel::class.java,
                FeedbackDataModel::class.java,
                LoyaltyDataModel::class.java,
                TwoFactorSettingsDataModel::class.java,
                FundingSettingsDataModel::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .apply { constructorCache = this }

        // Each set bit in mask0 makes that parameter take its declared default instead of the null
        // passed here; the trailing null fills the marker.
        val localInstance = localConstructor.newInstance(
            edgeSettings,
            merchantSettings,
            userSettings,
            feedback,
            loyalty,
            twoFactorSettings,
            fundingSettings,
            mask0,
            null
        )

        return localInstance
    }

    override fun toJson(writer: JsonWriter, value: SettingsDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Each name is written unconditionally, even when its section is null; how a null section
        // is written is left to the child adapter.
        writer.name("edge_settings")
        edgeSettingsAdapter.toJson(writer, value.edgeSettings)
        writer.name("merchant_settings")
        merchantSettingsAdapter.toJson(writer, value.merchantSettings)
        writer.name("user_settings")
        userSettingsAdapter.toJson(writer, value.userSettings)
        writer.name("feedback")
        feedbackAdapter.toJson(writer, value.feedback)
        writer.name("loyalty_vpc")
        loyaltyAdapter.toJson(writer, value.loyalty)
        writer.name("two_factor")
        twoFactorSettingsAdapter.toJson(writer, value.twoFactorSettings)
        writer.name("funding")
        fundingSettingsAdapter.toJson(writer, value.fundingSettings)

        writer.endObject()
    }
}
