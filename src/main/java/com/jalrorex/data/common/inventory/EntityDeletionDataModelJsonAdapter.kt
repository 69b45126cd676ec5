/*
 * Converts EntityDeletionDataModel to and from a JSON object with Moshi. fromJson reads each name
 * once and stores its value in a local. It clears bit 0 of mask0 when entityName appears. It then
 * builds the model with the plain constructor if entityName was seen, or else with a defaults
 * constructor found by reflection and kept in cachedConstructor. toJson writes both fields in a
 * fixed order.
 */
package com.jalrorex.data.common.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EntityDeletionDataModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<EntityDeletionDataModel>() {
    /**
     * The index order here is what selectName returns below: 0 for entityName and 1 for entityId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("entityName", "entityId")

    private val entityNameAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "entityName")

    private val entityIdAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "entityId")

    /**
     * Volatile so a stored constructor is seen by other threads; first calls that race only repeat
     * the lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<EntityDeletionDataModel>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("EntityDeletionDataModel").append(')')
    }

    @Suppress("DEPRECATION")
    public override fun fromJson(reader: JsonReader): EntityDeletionDataModel {
        var entityName: String? = null
        var entityId: Long? = null
        // While bit 0 is set, entityName takes its default; the bit stays set until that name is
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    entityName = entityNameAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null is
                    // passed rather than the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // entityId has no default and so has no mask bit; a null value is rejected
                    // here, and a missing key is rejected below through missingProperty.
                    entityId = entityIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "entityId", "entityId",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // Example: {"entityName":"a","entityId":5} leaves mask0 at 0xfffffffe and takes this
        // branch, while {"entityId":5} leaves -1 and goes the reflective way.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return EntityDeletionDataModel(
                entityName = entityName,
                entityId = entityId ?: throw Util.missingProperty(
                    "entityId", "entityId", reader
                )
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EntityDeletionDataModel> =
                this.cachedConstructor ?: EntityDeletionDataModel::class.java.getDeclaredConstructor(
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.cachedConstructor = it }
            // The set bits in the passed mask0 tell the defaults constructor which parameters take
            // their defaults.
            return localConstructor.newInstance(
                entityName,
                entityId ?: throw Util.missingProperty("entityId", "entityId", reader),
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: EntityDeletionDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("entityName")
        entityNameAdapter.toJson(writer, value_.entityName)
        writer.name("entityId")
        entityIdAdapter.toJson(writer, value_.entityId)
        writer.endObject()
    }
}
