/*
 * Turns a value into a JSON request body through a Moshi adapter, either serialized into memory at
 * once or deferred until the body is written.
 */
package retrofit2.converter.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

final class MoshiRequestBodyConverter<T> implements Converter<T, RequestBody> {
  /**
   * Both body kinds carry this JSON UTF-8 type, and the streaming body class reads it from here.
   */
  static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

  private final JsonAdapter<T> adapter;
  private final boolean streaming;

  MoshiRequestBodyConverter(JsonAdapter<T> adapter, boolean streaming) {
    this.adapter = adapter;
    this.streaming = streaming;
  }

  @Override
  public RequestBody convert(T value) throws IOException {
    // Streaming defers serialization to writeTo, so adapter errors surface when the body is sent,
    // not from convert.
    if (streaming) {
      return new c_2<>(adapter, value);
    } else {
      // Buffered path serializes now, so failures throw here and the full byte length is known
      // before sending.
      Buffer buffer = new Buffer();
      JsonWriter jsonWriter = JsonWriter.of(buffer);
      adapter.toJson(jsonWriter, value);
      return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
  }
}
