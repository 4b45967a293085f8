/*
 * Turns activity items into view URIs and ids, and converts them to and from JSON. The URI helpers
 * read an item's actor, direct or indirect object type and pass the matching id to the IntentUtils
 * builder for a collection, place or user. findObjectId searches both object slots for a given
 * type. The JSON helpers build a new Gson on each call. That Gson picks the ActivityItem subclass
 * from "activity_type" and the ActivityObject subclass from "type", and it accepts String[] fields
 * written either as JSON arrays or as one comma-separated string.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.net.Uri;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityItemAddPlace;
import com.ixlezo.mobile.android.model.activity.ActivityItemCollectionCreate;
import com.ixlezo.mobile.android.model.activity.ActivityItemCollectionUpdate;
import com.ixlezo.mobile.android.model.activity.ActivityItemComment;
import com.ixlezo.mobile.android.model.activity.ActivityItemFollow;
import com.ixlezo.mobile.android.model.activity.ActivityItemLike;
import com.ixlezo.mobile.android.model.activity.ActivityItemMarkerDescription;
import com.ixlezo.mobile.android.model.activity.ActivityItemSave;
import com.ixlezo.mobile.android.model.activity.ActivityItemUnknown;
import com.ixlezo.mobile.android.model.activity.ActivityItemUserCreatePlace;
import com.ixlezo.mobile.android.model.activity.ActivityObject;
import com.ixlezo.mobile.android.model.request.DateTimeTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * A utility class for getting URL's from ActivityItem objects.
 * <p>
 * Use this class if you want to find the "view page" URL's for the actors, direct object, and indirect object associated with an {@link ActivityItem}
 * </p>
 */
public class ActivityItemUtils {

  private ActivityItemUtils() {
    // This is a utility class. You can't instantiate this.
  }

  /**
   * Returns null for a null item or an item without a user. The context is passed on without a
   * check.
   */
  public static Uri getUserUri(Context c, ActivityItem item) {
    if (item == null || item.mUser == null) {
      return null;
    }
    return IntentUtils.getUserURI(c, item.mUser.getId());
  }

  /**
   * Returns null when c or item is null or the direct object type is null. It also returns null
   * for any type other than COLLECTION, PLACE or USER, because no case assigns uri for them.
   */
  public static Uri getDirectObjectUri(Context c, ActivityItem item) {
    if (c == null || item == null) {
      return null;
    }
    Uri uri = null;
    IxlezoObject.ObjectType directObjType = item.getDirectObjectType();
    if (directObjType != null) {
      switch (directObjType) {
        case COLLECTION:
          uri = IntentUtils.getCollectionURI(c, item.getDirectObjectId());
          break;
        case PLACE:
          uri = IntentUtils.getPlaceURI(c, item.getDirectObjectId());
          break;
        case USER:
          uri = IntentUtils.getUserURI(c, item.getDirectObjectId());
          break;
      }
    }
    return uri;
  }

  /**
   * Uses the same rules as getDirectObjectUri, but reads the indirect object's type and id.
   */
  public static Uri getIndirectObjectUri(Context c, ActivityItem item) {
    if (c == null || item == null) {
      return null;
    }
    Uri uri = null;
    IxlezoObject.ObjectType indirectObjType = item.getIndirectObjectType();
    if (indirectObjType != null) {
      switch (indirectObjType) {
        case COLLECTION:
          uri = IntentUtils.getCollectionURI(c, item.getIndirectObjectId());
          break;
        case PLACE:
          uri = IntentUtils.getPlaceURI(c, item.getIndirectObjectId());
          break;
        case USER:
          uri = IntentUtils.getUserURI(c, item.getIndirectObjectId());
          break;
      }
    }
    return uri;
  }

  /**
   * Checks the direct slot before the indirect slot, so a match in the direct slot wins when both
   * hold the type. Within a slot it prefers the id getter and falls back to the embedded object's
   * mId. If a matching direct slot has neither, the search goes on to the indirect slot. It
   * returns null when nothing matches. item must not be null, because it is dereferenced without a
   * check.
   */
  private static String findObjectId(ActivityItem item, IxlezoObject.ObjectType type) {
    if (item.getDirectObjectType() == type) {
      if (item.getDirectObjectId() != null) {
        return item.getDirectObjectId();
      } else if (item.mDirectObject != null) {
        return item.mDirectObject.mId;
      }
    }

    if (item.getIndirectObjectType() == type) {
      if (item.getIndirectObjectId() != null) {
        return item.getIndirectObjectId();
      } else if (item.mIndirectObject != null) {
        return item.mIndirectObject.mId;
      }
    }
    return null;
  }

  public static String findCollectionId(ActivityItem item) {
    return findObjectId(item, IxlezoObject.ObjectType.COLLECTION);
  }

  /**
   * Business ids are looked up under the PLACE object type.
   */
  public static String findBusinessId(ActivityItem item) {
    return findObjectId(item, IxlezoObject.ObjectType.PLACE);
  }

  public static Gson createActivityItemGson() {
    // Subtypes are chosen by the string value of the discriminator field, and the fallback type is
    // registered for other values. For example, activity_type "2" selects ActivityItemFollow.
    RuntimeTypeAdapterFactory<ActivityItem> typeFactory = RuntimeTypeAdapterFactory.of(ActivityItem.class, "activity_type")
            .registerSubtype(ActivityItemLike.class, "1")
            .registerSubtype(ActivityItemFollow.class, "2")
            .registerSubtype(ActivityItemComment.class, "3")
            .registerSubtype(ActivityItemMarkerDescription.class, "32")
            .registerSubtype(ActivityItemAddPlace.class, "43")
            .registerSubtype(ActivityItemCollectionCreate.class, "41")
            .registerSubtype(ActivityItemCollectionUpdate.class, "42")
            .registerSubtype(ActivityItemSave.class, "48")
            .registerSubtype(ActivityItemUserCreatePlace.class, "50")
            .registerFallbackType(ActivityItemUnknown.class);

    // The object field uses its own discriminator, "type". For example, "8" selects
    // ActivityObjectActivity.
    RuntimeTypeAdapterFactory<ActivityObject> objFactory = RuntimeTypeAdapterFactory.of(ActivityObject.class, "type")
            .registerSubtype(ActivityObject.ActivityObjectPlace.class, "1")
            .registerSubtype(ActivityObject.ActivityObjectCollection.class, "2")
            .registerSubtype(ActivityObject.ActivityObjectUser.class, "3")
            .registerSubtype(ActivityObject.ActivityObjectActivity.class, "8")
            .registerFallbackType(ActivityObject.ActivityObjectVoid.class);

    // serializeNulls makes null fields appear as JSON null in the output instead of being left
    // out. Date fields are read and written through DateTimeTypeAdapter.
    return new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
            .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory())
            .registerTypeAdapterFactory(typeFactory)
            .registerTypeAdapterFactory(objFactory)
            .create();
  }

  /**
   * A null string gives null. Malformed JSON makes Gson throw instead of returning null.
   */
  public static ActivityItem fromJson(String json) {
    return json == null ? null : createActivityItemGson().fromJson(json, ActivityItem.class);
  }

  public static ActivityItem[] arrayFromJson(String json) {
    return json == null ? null : createActivityItemGson().fromJson(json, ActivityItem[].class);
  }

  /**
   * Any exception during serialization is caught and turned into null, so a caller cannot tell a
   * failure from a null argument.
   */
  public static String toJson(ActivityItem ai) {
    if (ai != null) {
      try {
        return createActivityItemGson().toJson(ai);
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Copies the list into an array so that it is written as one JSON array of items. A null list
   * gives null.
   */
  public static String toJson(List<ActivityItem> ais) {
    if (ais == null) {
      return null;
    } else {
      ActivityItem[] items = new ActivityItem[ais.size()];
      ais.toArray(items);
      return toJson(items);
    }
  }

  /**
   * Unlike the single-item overload, this one does not catch exceptions, so a serialization
   * failure reaches the caller.
   */
  private static String toJson(ActivityItem[] arr) {
    return arr == null ? null : createActivityItemGson().toJson(arr);
  }

  /**
   * Reads a JSON string as a comma-separated String[]; other values go to the default String[] adapter.
   */
  public static class StringArrayTypeAdapterFactory implements TypeAdapterFactory {
    public StringArrayTypeAdapterFactory() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      TypeAdapter<String[]> arr;
      if (String[].class.isAssignableFrom(type.getRawType())) {
        // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise use,
        // which stops the wrapper from calling itself.
        final TypeAdapter<String[]> delegate = gson.getDelegateAdapter(this, TypeToken.get(String[].class));
        arr = new TypeAdapter<String[]>() {
          @Override
          public void write(JsonWriter out, String[] value) throws IOException {
            delegate.write(out, value);
          }

          @Override
          public String[] read(JsonReader in) throws IOException {
            String[] value;
            switch (in.peek()) {
              case STRING:
                String stringValue = in.nextString();
                // String.split keeps spaces and drops trailing empty pieces. So "a, b" gives ["a",
                // " b"], and "a,," gives ["a"].
                value = stringValue.split(",");
                break;
              // Default sits above BEGIN_ARRAY, so every other token, null included, falls
              // through to the delegate.
              default:
              case BEGIN_ARRAY:
                value = delegate.read(in);
                break;
            }
            return value;
          }
        };
      } else {
        return null;
      }
      return (TypeAdapter<T>) arr;
    }
  }
}
