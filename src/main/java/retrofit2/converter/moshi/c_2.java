package retrofit2.converter.moshi;

import com.squareup.moshi.JsonAdapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

// Request body that writes the JSON straight to the sink when it is sent.
final class c_2<T> extends RequestBody {

  private final JsonAdapter<T> adapter;
  private final T value;

  public c_2(JsonAdapter<T> adapter, T value) {
    this.adapter = adapter;
    this.value = value;
  }

  /**
   * The media type matches the buffered path, so both modes send the same Content-Type.
   */
  @Override public MediaType contentType() {
    return MoshiRequestBodyConverter.MEDIA_TYPE;
  }

  /**
   * The value is serialized on every write, so changes made to it after convert appear in the sent
   * JSON.
   */
  @Override public void writeTo(BufferedSink sink) throws IOException {
    adapter.toJson(sink, value);
  }

}
