package com.ixlezo.mobile.android.model.request;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a String[] from either a JSON array or one comma-separated string, so "a,b" and
 * ["a","b"] give the same array. Other types are left to the other factories.
 */
public class StringArrayTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!String[].class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        final TypeAdapter<String[]> delegate = gson.getDelegateAdapter(this, TypeToken.get(String[].class));
        TypeAdapter<String[]> adapter = new TypeAdapter<String[]>() {
            @Override
            public void write(JsonWriter out, String[] value) throws IOException {
                // Always written as a JSON array.
                delegate.write(out, value);
            }

            @Override
            public String[] read(JsonReader in) throws IOException {
                String[] value;
                switch (in.peek()) {
                    case STRING:
                        // String.split drops trailing empty parts, so "a,b," reads as {"a", "b"}.
                        value = in.nextString().split(",");
                        break;
                    default:
                        value = delegate.read(in);
                        break;
                }
                return value;
            }
        };
        return (TypeAdapter<T>) adapter;
    }
}
