/*
 * Reads and writes a base type's subclasses by a label in one JSON field. Callers first chain
 * of(), registerSubtype() and registerFallbackType(), then give the factory to Gson. When Gson
 * asks for the base type, create() turns the registrations into delegate adapters, one per label
 * and one per class. Registrations made after that are missing from the adapter it returned.
 * Reading parses the whole object into a tree and picks a delegate by label. Writing picks one by
 * the value's exact class, then adds the label field when needed.
 */
package com.ixlezo.mobile.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the subclasses of a base type that JSON objects tell apart by one field (the
 * type field): registerSubtype(ActivityItemLike.class, "1") makes {"activity_type": 1, ...} an
 * ActivityItemLike. The type field stays in the object, so the subclasses can read it too. An
 * object with an unregistered or missing label becomes the fallback type when one is registered,
 * and is an error otherwise. Written objects get the label of their class when they don't carry
 * a type field value themselves.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    /**
     * create() compares raw types exactly, so a field declared as a subclass of this type is not
     * handled by this factory.
     */
    private final Class<T> mBaseType;
    private final String mTypeFieldName;
    /**
     * registerSubtype() keeps this map and the next one in step as inverses of each other; the
     * linked maps keep registration order.
     */
    private final Map<String, Class<? extends T>> mLabelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> mSubtypeToLabel = new LinkedHashMap<>();
    /**
     * Null means unknown labels are an error; the fallback has no label of its own, so it never
     * appears in mSubtypeToLabel.
     */
    private Class<? extends T> mFallbackType;

    private RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        if (baseType == null || typeFieldName == null) {
            throw new NullPointerException();
        }
        mBaseType = baseType;
        mTypeFieldName = typeFieldName;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName);
    }

    /**
     * @throws IllegalArgumentException when the class or the label is registered already
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype, String label) {
        if (subtype == null || label == null) {
            throw new NullPointerException();
        }
        // Checking both maps keeps label and class one-to-one, which write() needs to find a
        // single label for a class.
        if (mSubtypeToLabel.containsKey(subtype) || mLabelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        mLabelToSubtype.put(label, subtype);
        mSubtypeToLabel.put(subtype, label);
        return this;
    }

    /**
     * The class for objects whose label is unknown or missing.
     */
    public RuntimeTypeAdapterFactory<T> registerFallbackType(Class<? extends T> fallbackType) {
        mFallbackType = fallbackType;
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Returning null lets Gson ask its other factories, also for subclasses of the base type.
        if (type.getRawType() != mBaseType) {
            return null;
        }

        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new HashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new HashMap<>();
        for (Map.Entry<String, Class<? extends T>> entry : mLabelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each subtype gets Gson's next adapter
            // instead of this one, which would recurse.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }
        final TypeAdapter<?> fallbackDelegate = mFallbackType == null ? null
                : gson.getDelegateAdapter(this, TypeToken.get(mFallbackType));
        // Adding the fallback by class lets its instances be written as well as read.
        if (mFallbackType != null) {
            subtypeToDelegate.put(mFallbackType, fallbackDelegate);
        }

        // nullSafe() writes a null value as JSON null and reads JSON null as null, so read() and
        // write() never see null.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (!element.isJsonObject()) {
                    throw new JsonParseException("cannot deserialize " + mBaseType + " from " + element);
                }
                JsonElement labelElement = element.getAsJsonObject().get(mTypeFieldName);
                // getAsString turns the number 1 into "1", so {"activity_type": 1} matches the
                // label "1"; a missing or null field gives a null label.
                String label = (labelElement == null || labelElement.isJsonNull()) ? null : labelElement.getAsString();

                // An unregistered label finds no delegate here and so also falls back.
                TypeAdapter<?> delegate = label == null ? null : labelToDelegate.get(label);
                if (delegate == null) {
                    delegate = fallbackDelegate;
                }
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + mBaseType + " subtype named " + label
                            + "; did you forget to register a subtype?");
                }
                @SuppressWarnings("unchecked")
                R result = (R) delegate.fromJsonTree(element);
                return result;
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // Lookup is by exact runtime class, so a subclass of a registered subtype is not
                // found and throws below.
                Class<?> srcType = value.getClass();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonElement element = delegate.toJsonTree(value);
                String label = mSubtypeToLabel.get(srcType);
                // Fallback objects (no label) and trees that are not objects are written as the
                // delegate produced them.
                if (label != null && element.isJsonObject()) {
                    JsonElement own = element.getAsJsonObject().get(mTypeFieldName);
                    if (own == null || own.isJsonNull()) {
                        // A new object puts the type field first, then copies every other field in
                        // order.
                        JsonObject labelled = new JsonObject();
                        labelled.add(mTypeFieldName, new JsonPrimitive(label));
                        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                            if (!entry.getKey().equals(mTypeFieldName)) {
                                labelled.add(entry.getKey(), entry.getValue());
                            }
                        }
                        element = labelled;
                    }
                }
                elementAdapter.write(out, element);
            }
        }.nullSafe();
    }
}
