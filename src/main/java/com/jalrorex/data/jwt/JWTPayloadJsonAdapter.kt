/*
 * Converts JWTPayload to and from JSON, using one shared Long adapter for all three fields.
 * fromJson matches keys by their position in options, skips any other key and leaves absent fields
 * null. toJson always writes iat, exp and id in that order.
 */
package com.jalrorex.data.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class JWTPayloadJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<JWTPayload>() {
	/**
	 * Positions here pick the when branches in fromJson, so reordering the names means reordering
	 * the branches.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("iat", "exp", "id")

	private val longAdapter: JsonAdapter<Long?> =
		moshi.adapter(
			Long::class.javaObjectType,
			emptySet(),
			"iat",
		)

	override fun toString(): String =
		buildString(32) { append("GeneratedJsonAdapter(").append("JWTPayload").append(')') }

	override fun fromJson(reader: JsonReader): JWTPayload {
		var iat: Long? = null
		var exp: Long? = null
		var id: Long? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> iat = longAdapter.fromJson(reader)
				1 -> exp = longAdapter.fromJson(reader)
				2 -> id = longAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// No field is required, so {"exp":5} yields a payload with only exp set.
		return JWTPayload(
			iat,
			exp,
			id,
		)
	}

	override fun toJson(
		writer: JsonWriter,
		payload: JWTPayload?,
	) {
		// A null payload is rejected here rather than written as JSON null.
		if (payload == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("iat")
		longAdapter.toJson(writer, payload.iat)
		writer.name("exp")
		longAdapter.toJson(writer, payload.exp)
		writer.name("id")
		longAdapter.toJson(writer, payload.id)
		writer.endObject()
	}
}
