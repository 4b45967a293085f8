/*
 * A Gson factory that claims only List<Deal>. It wraps the list adapter Gson would otherwise use,
 * so that reading accepts an array, a single object, or either of those inside a JSON string.
 * Writing goes straight to that delegate, so output takes the delegate's form. Every other type is
 * left to the remaining factories.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Deal;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of deals in any of the forms the servers send it: a JSON array, a single deal
 * object, or either of those encoded in a string (as in "deals_json"). Other types are left to
 * the other factories.
 */
public class DealsTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson to ask the next factory for this type.
        if (!isDealList(type)) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it; gson.getAdapter(type) here would return this adapter again and recurse.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<Deal> dealAdapter = gson.getAdapter(Deal.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                switch (in.peek()) {
                    // The string's content is parsed as JSON a second time: "[{...}]" goes to the
                    // delegate as an array, and "{...}" becomes a one-deal list.
                    case STRING:
                        // An empty string reads as no deals.
                        return fromTree(new JsonParser().parse(in.nextString()));
                    case BEGIN_OBJECT:
                        List<Deal> deals = new ArrayList<>();
                        // The object is read as a single Deal and wrapped in a one-element list;
                        // the unchecked cast holds because isDealList let only List<Deal> types
                        // through.
                        deals.add(dealAdapter.read(in));
                        return (T) deals;
                    default:
                        // Arrays and JSON null take the default path.
                        return delegate.read(in);
                }
            }

            private T fromTree(JsonElement element) {
                if (element.isJsonObject()) {
                    List<Deal> deals = new ArrayList<>();
                    deals.add(dealAdapter.fromJsonTree(element));
                    return (T) deals;
                }
                // Whatever is not an object after the second parse, such as an array, is read by
                // the delegate.
                return delegate.fromJsonTree(element);
            }
        };
    }

    private static boolean isDealList(TypeToken<?> type) {
        // Accepts List<Deal> and List subtypes such as ArrayList<Deal>. Raw List, List<Object> and
        // List<? extends Deal> don't match, because the single type argument must be exactly
        // Deal.class.
        if (!List.class.isAssignableFrom(type.getRawType()) || !(type.getType() instanceof ParameterizedType)) {
            return false;
        }
        Type[] arguments = ((ParameterizedType) type.getType()).getActualTypeArguments();
        return arguments.length == 1 && arguments[0] == Deal.class;
    }
}
