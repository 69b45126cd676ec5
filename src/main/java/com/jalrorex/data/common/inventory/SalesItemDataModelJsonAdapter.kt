/*
 * Reads and writes the JSON form of SalesItemDataModel with Moshi, mapping snake_case keys such as
 * "allow_outof_stock" to the model's properties and back. fromJson stores each recognised key in a
 * local variable and clears that property's bit in an int mask. Once the object closes, the mask
 * decides whether to call the constructor directly or to call Kotlin's defaults constructor by
 * reflection, which is given the mask and handles the absent keys. That reflective constructor is
 * looked up once and kept in constructorCache. toJson writes all seventeen properties in a fixed
 * key order, passing each value to one of the per-type adapters built when the adapter is created.
 */
package com.jalrorex.data.common.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SalesItemDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SalesItemDataModel>() {
    /**
     * selectName returns the position of a key in this list, so the when branches 0 to 16 in
     * fromJson depend on this exact order. Inserting or reordering a name means renumbering the
     * branches and the mask bits together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("created_date",
        "option_set_ids", "id", "name", "description", "price", "receipt_message",
        "is_taxable", "is_trackable", "allow_outof_stock", "is_favorite", "is_active",
        "categories", "image_id", "tags", "is_gc", "is_fractional")

    /**
     * One nullable String adapter serves createdDate, name, description, price and receiptMessage,
     * so a JSON null for any of them is read as null. The trailing name argument only labels the
     * lookup, which is why it names just the first of those properties.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "createdDate")

    /**
     * The element type is the boxed Long because a type argument of List cannot be primitive. The
     * list itself may be null.
     */
    private val optionSetIdsAdapter: JsonAdapter<List<Long>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Long::class.javaObjectType), emptySet(), "optionSetIds")

    private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "id")

    /**
     * Shared by taxable, trackable, allowOutOfStock, favorite, active and isGc. The boxed type
     * lets each of them read a JSON null as null.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "taxable")

    private val categoriesAdapter: JsonAdapter<List<CategoryDataModel>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        CategoryDataModel::class.java), emptySet(), "categories")

    private val imageIdAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "imageId")

    private val tagsAdapter: JsonAdapter<List<TagDataModel>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        TagDataModel::class.java), emptySet(), "tags")

    /**
     * Unlike booleanAdapter, this uses the primitive boolean type, and fromJson rejects a JSON
     * null for is_fractional instead of storing it.
     */
    private val fractionalAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "usesFractionalQuantity")

    @Volatile
    private var constructorCache: Constructor<SalesItemDataModel>? = null

    /**
     * The capacity 40 equals the length of the result: 21 characters for the prefix, 18 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("SalesItemDataModel").append(')')
        }

    override fun fromJson(reader: JsonReader): SalesItemDataModel {
        var createdDate: String? = null
        var optionSetIds: List<Long>? = null
        var id: Long? = null
        var name: String? = null
        var description: String? = null
        var price: String? = null
        var receiptMessage: String? = null
        var taxable: Boolean? = null
        var trackable: Boolean? = null
        var allowOutOfStock: Boolean? = null
        var favorite: Boolean? = null
        var active: Boolean? = null
        var categories: List<CategoryDataModel>? = null
        var imageId: Long? = null
        var tags: List<TagDataModel>? = null
        var isGc: Boolean? = null
        // Starts as false, unlike the other locals. When is_fractional is absent, its mask bit
        // stays set, so this value reaches only the defaults constructor, together with that set
        // bit.
        var usesFractionalQuantity: Boolean? = false

        reader.beginObject()
        // mask0 starts with every bit set, and reading the key at option index n clears bit n (bit
        // 0 for created_date up to bit 16 for is_fractional). Index 2, id, never clears its bit
        // because id is checked separately. A key repeated in the input overwrites the local and
        // clears an already cleared bit, so the last value wins.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    createdDate = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    optionSetIds = optionSetIdsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // A JSON null for id throws at once through unexpectedNull. A missing id is caught
                // later by missingProperty when the model is built.
                2 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    description = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    price = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    receiptMessage = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    taxable = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    trackable = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    allowOutOfStock = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    favorite = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    active = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    categories = categoriesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    imageId = imageIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    tags = tagsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    isGc = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    // The null check runs before the bit is cleared, so a cleared bit 16
                    // guarantees a non-null value and the !! in the direct constructor call cannot
                    // fail.
                    usesFractionalQuantity =
                        fractionalAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("usesFractionalQuantity",
                                "is_fractional", reader)

                    mask0 = mask0 and 0xfffeffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffe0004 has bits 0, 1 and 3 through 16 cleared, which happens only when all sixteen
        // keys other than id were read; bit 2 and the unused high bits stay set. Example: input
        // lacking only "tags" leaves bit 14 set, giving 0xfffe4004, so the else branch runs.
        if (mask0 == 0xfffe0004.toInt()) {
            // All parameters present
            return SalesItemDataModel(
                createdDate = createdDate,
                optionSetIds = optionSetIds,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
                description = description,
                price = price,
                receiptMessage = receiptMessage,
                taxable = taxable,
                trackable = trackable,
                allowOutOfStock = allowOutOfStock,
                favorite = favorite,
                active = active,
                categories = categories,
                imageId = imageId,
                tags = tags,
                isGC = isGc,
                usesFractionalQuantity = usesFractionalQuantity!!
            )
        } else {
            // The defaults constructor takes the seventeen property types in the constructor's
            // parameter order, then the int mask and the DEFAULT_CONSTRUCTOR_MARKER type. This
            // list must match SalesItemDataModel's constructor exactly, or getDeclaredConstructor
            // throws NoSuchMethodException. Primitive long and boolean appear for id and
            // usesFractionalQuantity, the two properties passed as non-null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SalesItemDataModel> = this.constructorCache ?:
                    SalesItemDataModel::class.java.getDeclaredConstructor(
                        String::class.java,
                        List::class.java,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        List::class.java,
                        Long::class.javaObjectType,
                        List::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorCache = it
                    }

            // The synthetic defaults constructor fills in the values whose mask bits are still set
            return localConstructor.newInstance(
                createdDate,
                optionSetIds,
                id ?: throw Util.missingProperty("id", "id", reader),
                name,
                description,
                price,
                receiptMessage,
                taxable,
                trackable,
                allowOutOfStock,
                favorite,
                active,
                categories,
                imageId,
                tags,
                isGc,
                usesFractionalQuantity,
                mask0,
            null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SalesItemDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is named and written in the same order as the options list. Null values
        // go through the nullable adapters, and whether their names then appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("created_date")
        stringAdapter.toJson(writer, value_.createdDate)
        writer.name("option_set_ids")
        optionSetIdsAdapter.toJson(writer, value_.optionSetIds)
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("price")
        stringAdapter.toJson(writer, value_.price)
        writer.name("receipt_message")
        stringAdapter.toJson(writer, value_.receiptMessage)
        writer.name("is_taxable")
        booleanAdapter.toJson(writer, value_.taxable)
        writer.name("is_trackable")
        booleanAdapter.toJson(writer, value_.trackable)
        writer.name("allow_outof_stock")
        booleanAdapter.toJson(writer, value_.allowOutOfStock)
        writer.name("is_favorite")
        booleanAdapter.toJson(writer, value_.favorite)
        writer.name("is_active")
        booleanAdapter.toJson(writer, value_.active)
        writer.name("categories")
        categoriesAdapter.toJson(writer, value_.categories)
        writer.name("image_id")
        imageIdAdapter.toJson(writer, value_.imageId)
        writer.name("tags")
        tagsAdapter.toJson(writer, value_.tags)
        writer.name("is_gc")
        booleanAdapter.toJson(writer, value_.isGC)
        writer.name("is_fractional")
        // is_fractional goes through the primitive adapter, so it is always written as true or
        // false.
        fractionalAdapter.toJson(writer, value_.usesFractionalQuantity)
        writer.endObject()
    }
}
