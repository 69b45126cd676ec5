/*
 * Converts OptionMembersDataModel to and from a seven-key JSON object, using Moshi adapters
 * obtained once at construction. Decoding matches each key against a fixed option list, stores the
 * value and clears one bit of a mask. After the object closes, the mask decides between a plain
 * constructor call and a reflective call of the defaults constructor, whose lookup is cached.
 * Encoding writes the seven keys in option-list order.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class OptionMembersDataModelJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<OptionMembersDataModel>() {
	/**
	 * Indices 0 to 6 are the branch numbers in fromJson, so reordering these names changes which
	 * field each key fills.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
			"id",
			"name",
			"amount",
			"amt",
			"total_amt",
			"service_fee_amount",
			"option_line_id"
  )

	private val idAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "id")

	private val nameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

	/**
	 * Shared by amount, amt and total_amt, just as idAdapter serves both id and option_line_id.
	 */
	private val amountAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
      emptySet(), "amount")

	private val serviceFeeAmountAdapter: JsonAdapter<BigDecimal> =
			moshi.adapter(BigDecimal::class.java, emptySet(), "serviceFeeAmount")

	@Volatile
	private var cachedConstructor: Constructor<OptionMembersDataModel>? = null

	/**
	 * 44 is exactly the result length: 21 + 22 + 1 characters.
	 */
	override fun toString(): String = buildString(44) {
		append("GeneratedJsonAdapter(").append("OptionMembersDataModel").append(')')
	}

	override fun fromJson(reader: JsonReader): OptionMembersDataModel {
		var id: Long? = null
		var name: String? = null
		var amount: BigDecimal? = null
		var amt: BigDecimal? = null
		var totalAmount: BigDecimal? = null
		var serviceFeeAmount: BigDecimal? = null
		var optionLineId: Long? = null
		// -1 has every bit set, and branch n clears bit n, so after the loop the low seven bits
		// show which keys were never read.
		var mask = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					id = idAdapter.fromJson(reader)
					mask = mask and 0xfffffffe.toInt()
				}
				1 -> {
					name = nameAdapter.fromJson(reader)
					mask = mask and 0xfffffffd.toInt()
				}
				2 -> {
					amount = amountAdapter.fromJson(reader)
					mask = mask and 0xfffffffb.toInt()
				}
				3 -> {
					amt = amountAdapter.fromJson(reader)
					mask = mask and 0xfffffff7.toInt()
				}
				4 -> {
					totalAmount = amountAdapter.fromJson(reader)
					mask = mask and 0xffffffef.toInt()
				}
				5 -> {
					// Only this key rejects an explicit JSON null; the others accept it and still
					// mark the key as seen.
					serviceFeeAmount = serviceFeeAmountAdapter.fromJson(reader) ?: throw Util.unexpectedNull( "serviceFeeAmount",
					"service_fee_amount", reader)
					mask = mask and 0xffffffdf.toInt()
				}
				6 -> {
					optionLineId = idAdapter.fromJson(reader)
					mask = mask and 0xffffffbf.toInt()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// 0xffffff80 means bits 0 to 6 are all cleared, so every key appeared. For example, a body
		// with only id and name leaves 0xfffffffc, so the reflective path runs and bits 2 to 6
		// select the defaults.
		if (mask == 0xffffff80.toInt()) {
			// All parameters with defaults are set, invoke the constructor directly
			return OptionMembersDataModel(
					id = id as Long?,
					name = name,
					amount = amount,
					amt = amt,
					totalAmount = totalAmount,
					serviceFeeAmount = serviceFeeAmount!!,
					optionLineId = optionLineId
      )
		}
		// Reflectively invoke the synthetic defaults constructor
		val localConstructor: Constructor<OptionMembersDataModel> =
				this.cachedConstructor ?: OptionMembersDataModel::class.java.getDeclaredConstructor(
				Long::class.javaObjectType, String::class.java, BigDecimal::class.java,
        BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java,
        Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
				.also { this.cachedConstructor = it }
		// The trailing null fills the marker parameter that the defaults constructor signature
		// requires.
		return localConstructor.newInstance(
				id,
				name,
				amount,
				amt,
				totalAmount,
				serviceFeeAmount,
				optionLineId,
        mask, null)
	}

	override fun toJson(writer: JsonWriter, model: OptionMembersDataModel?) {
		if (model == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("id")
		idAdapter.toJson(writer, model.id)
		writer.name("name")
		nameAdapter.toJson(writer, model.name)
		writer.name("amount")
		amountAdapter.toJson(writer, model.amount)
		writer.name("amt")
		amountAdapter.toJson(writer, model.amt)
		writer.name("total_amt")
		amountAdapter.toJson(writer, model.totalAmount)
		writer.name("service_fee_amount")
		serviceFeeAmountAdapter.toJson(writer, model.serviceFeeAmount)
		writer.name("option_line_id")
		idAdapter.toJson(writer, model.optionLineId)
		writer.endObject()
	}
}
