/*
 * Reads and writes CategoryDataModel as JSON. Each key is matched by its position in a fixed list,
 * and each value is passed to a Moshi adapter for its type. fromJson records in a bit mask which
 * optional keys appeared. When all of them appeared it calls the normal constructor; otherwise it
 * calls the Kotlin defaults constructor by reflection and passes the mask, so missing fields get
 * their declared defaults. toJson writes all six keys in a fixed order.
 */
package com.jalrorex.data.common.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CategoryDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CategoryDataModel>() {
    /**
     * The order of these keys fixes the indexes that selectName returns, and the when branches in
     * fromJson depend on those indexes. Reordering the list without the branches puts values into
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "created_date",
            "id",
            "name",
            "color",
            "_kds_displays",
            "is_active",
    )

    /**
     * This one String adapter reads and writes created_date, name and color.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "createdDate")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "id")

    private val listAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "kitchenDisplays")

    /**
     * javaObjectType asks for the boxed Boolean type, which matches the nullable active parameter.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "active")

    @Volatile
    private var constructorCache: Constructor<CategoryDataModel>? = null

    /**
     * 39 is only a size hint for the StringBuilder.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("CategoryDataModel").append(')')
    }

    override fun fromJson(reader: JsonReader): CategoryDataModel {
        // Every bit starts set, and bit n is cleared when the parameter at position n is read. Bit
        // 1 (id) is never cleared because id has no default.
        var mask = -1
        var createdDate: String? = null
        var id: Long? = null
        var name: String? = null
        var color: String? = null
        var kitchenDisplays: List<String>? = null
        var active: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    createdDate = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                // An id that is present but null fails here, at once. A missing id fails only
                // after the whole object has been read.
                1 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    color = stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    kitchenDisplays = listAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    active = booleanAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0, 2, 3, 4 and 5 from -1 leaves binary ...11000010, which is 0xffffffc2,
        // so this equality holds only when all five optional keys appeared. If color is missing,
        // bit 3 stays set and mask is 0xffffffca, so the reflective branch runs.
        if (mask == 0xffffffc2.toInt()) {
            // All parameters with reflection default values are present
            // All other parameters with reflection default values are non-null
            return CategoryDataModel(
                    createdDate = createdDate,
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    name = name,
                    color = color,
                    kitchenDisplays = kitchenDisplays,
                    active = active
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<CategoryDataModel> = this.constructorCache ?:
                    CategoryDataModel::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaPrimitiveType, String::class.java, String::class.java,
                    List::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorCache = it }
            // Each set bit in mask tells the synthetic constructor to use that parameter's
            // declared default instead of the value passed. The final null fills the
            // DefaultConstructorMarker slot.
            val result: CategoryDataModel = localConstructor.newInstance(
                    createdDate,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    name,
                    color,
                    kitchenDisplays,
                    active,
                    mask,
                    /* DefaultConstructorMarker */ null
            )
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value_: CategoryDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null, using the same names and adapters that
        // fromJson reads, so the output can be parsed back.
        writer.beginObject()
        writer.name("created_date")
        stringAdapter.toJson(writer, value_.createdDate)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("_kds_displays")
        listAdapter.toJson(writer, value_.kitchenDisplays)
        writer.name("is_active")
        booleanAdapter.toJson(writer, value_.active)
        writer.endObject()
    }
}
