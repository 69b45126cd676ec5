/*
 * Converts lists of HistoryEntry objects to and from UTF-8 JSON array bytes, using ten key names
 * shared by both directions. serialize builds one map per entry and writes the array; deserialize
 * parses the array, reads each object with JsonFieldReader and sets count afterwards. Both catch
 * any Throwable and hand either the value or the failure to ApiResultFactory.fromResult, so
 * callers receive an Outcome instead of an exception.
 */
package com.zalmeza.android.fpjs_pro_internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultJsonMapper {
    /**
     * Each key name is computed once, on first use, and the same instance is read by serialize and
     * deserialize, so a round trip uses identical keys.
     */
    public final Lazy keyName1$delegate = LazyKt.lazy(q8.a);
    public final Lazy keyName2$delegate = LazyKt.lazy(m8.a);
    public final Lazy keyName3$delegate = LazyKt.lazy(v8.a);
    public final Lazy keyName4$delegate = LazyKt.lazy(r8.a);
    public final Lazy keyName5$delegate = LazyKt.lazy(u8.a);
    public final Lazy keyName6$delegate = LazyKt.lazy(t8.a);
    public final Lazy keyName7$delegate = LazyKt.lazy(p8.a);
    public final Lazy keyName8$delegate = LazyKt.lazy(n8.a);
    public final Lazy keyName9$delegate = LazyKt.lazy(o8.a);
    public final Lazy keyName10$delegate = LazyKt.lazy(s8.a);

    /**
     * items must contain only HistoryEntry objects; any other element throws a ClassCastException
     * that becomes a failed Outcome. An empty list produces the bytes of an empty JSON array.
     */
    public final Outcome serialize(List items) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (HistoryEntry entry : (List<HistoryEntry>) items) {
                // count is the only field boxed here; deserialize reads it back through getInt
                // under the same key.
                collection.add(MapsKt.mapOf(TuplesKt.to((String) this.keyName1$delegate.getValue(), entry.id),
                        TuplesKt.to((String) this.keyName2$delegate.getValue(), entry.name),
                        TuplesKt.to((String) this.keyName3$delegate.getValue(), entry.code),
                        TuplesKt.to((String) this.keyName4$delegate.getValue(), entry.message),
                        TuplesKt.to((String) this.keyName5$delegate.getValue(), entry.description),
                        TuplesKt.to((String) this.keyName6$delegate.getValue(), entry.source),
                        TuplesKt.to((String) this.keyName7$delegate.getValue(), entry.target),
                        TuplesKt.to((String) this.keyName8$delegate.getValue(), entry.details),
                        TuplesKt.to((String) this.keyName9$delegate.getValue(), Integer.valueOf(entry.count)),
                        TuplesKt.to((String) this.keyName10$delegate.getValue(), entry.tag)));
            }
            result = Result.constructor_impl(new JSONArray(collection).toString().getBytes(Charsets.UTF_8));
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.constructor_impl(ResultKt.createFailure(e));
        }
        return ApiResultFactory.fromResult(result);
    }

    public final Outcome deserialize(byte[] bytes) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Malformed JSON, or a top-level value that is not an array, throws here and the whole
            // call fails rather than returning a partial list.
            JSONArray array = new JSONArray(new String(bytes, Charsets.UTF_8));
            int length = array.length();
            int index = 0;
            Iterable indices = RangesKt.until(0, length);
            ArrayList objects = new ArrayList<>();
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                // getJSONObject throws on any element that is not a JSON object, so one bad
                // element fails the entire list.
                JSONObject item = array.getJSONObject(((IntIterator) it).nextInt());
                if (item != null) {
                    objects.add(item);
                }
            }
            // Objects are converted in the order they appear in the array, so entries keep the
            // input order.
            ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(objects, 10));
            int size = objects.size();
            while (index < size) {
                Object element = objects.get(index);
                index++;
                JSONObject object = (JSONObject) element;
                // The trailing 8 leaves count at its default value.
                HistoryEntry entity = new HistoryEntry(JsonFieldReader.getString((String) this.keyName1$delegate.getValue(), object),
                        JsonFieldReader.getString((String) this.keyName2$delegate.getValue(), object),
                        JsonFieldReader.getInt((String) this.keyName3$delegate.getValue(), object),
                        JsonFieldReader.optString((String) this.keyName4$delegate.getValue(), object),
                        JsonFieldReader.optString((String) this.keyName5$delegate.getValue(), object),
                        JsonFieldReader.optString((String) this.keyName6$delegate.getValue(), object),
                        JsonFieldReader.optString((String) this.keyName7$delegate.getValue(), object),
                        JsonFieldReader.optString((String) this.keyName8$delegate.getValue(), object),
                        JsonFieldReader.optString((String) this.keyName10$delegate.getValue(), object), 8);
                // count is read separately and only overwrites the default when getInt returns a
                // value.
                Number count = JsonFieldReader.getInt((String) this.keyName9$delegate.getValue(), object);
                if (count != null) {
                    entity.count = count.intValue();
                }
                entries.add(entity);
            }
            // An empty JSON array gives an empty list as a successful result.
            result = Result.constructor_impl(entries);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.constructor_impl(ResultKt.createFailure(e));
        }
        return ApiResultFactory.fromResult(result);
    }
}
