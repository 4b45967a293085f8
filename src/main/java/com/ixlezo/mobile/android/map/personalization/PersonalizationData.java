/*
 * Holds the personalization state of one business: activity stream items, deals and events, like
 * state and count, and an affinity score. Four fields map to JSON keys through Gson annotations.
 * The liked flag and the deals carry no annotation and are filled through setLiked, set, or the
 * mutable list returned by getDeals. The has* queries scan these lists to decide which signals and
 * tooltips other classes show, and insertStreamItem keeps likes ordered relative to other items.
 */
package com.ixlezo.mobile.android.map.personalization;

import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PersonalizationData {
  private static final String kAffinityKey = "affinity";
  private static final String kActivityArrayKey = "activity";
  private static final String kLikesCountKey = "likes_count";
  private static final String kObjectIdKey = "object_id";

  @SerializedName(kActivityArrayKey)
  private final List<ActivityItem> mActivityItems = new ArrayList<>();

  private final ArrayList<Deal> mDeals = new ArrayList<>();

  @SerializedName(kObjectIdKey)
  private String mBusinessId = null;

  @SerializedName(kAffinityKey)
  private int mScore = 0;

  @SerializedName(kLikesCountKey)
  private int mLikeCount = 0;
  /**
   * Not annotated; changed only through setLiked or set.
   */
  private boolean mLiked = false;

  public List<ActivityItem> getActivityItems() { return mActivityItems; }

  public String getBusinessId() { return mBusinessId; }

  public ArrayList<Deal> getDeals() { return mDeals; }

  public int getLikeCount() { return mLikeCount; }

  public int getScore() { return mScore; }

  /**
   * Scans the deals and stops at the first for which isDeal is true; returns false for an empty
   * list.
   */
  public boolean hasDealStream() {
    boolean contains = false;

    for (Deal deal : mDeals) {
      if (deal.isDeal()) {
        contains = true;
        break;
      }
    }

    return contains;
  }

  public boolean hasEventStream() {
    boolean contains = false;

    for (Deal deal : mDeals) {
      if (deal.isEvent()) {
        contains = true;
        break;
      }
    }

    return contains;
  }

  public boolean hasStreamItem() {
    boolean hasStreamItem = false;

    // First, evaluate the state of mActivityItems.
    if (mActivityItems.size() != 0) {
      // More than one item, or a single item that is not a like, counts as a stream item.
      if (mActivityItems.size() != 1 || mActivityItems.get(0).mActivityType != ActivityType.LIKE) {
        hasStreamItem = true;
      } else {
        // A lone like item counts only when someone besides the user liked the place. Liked with a
        // count of 1 gives false, liked with 2 gives true, and not liked with 1 gives true.
        if (mLiked) {
          hasStreamItem = mLikeCount > 1;
        } else {
          hasStreamItem = mLikeCount > 0;
        }
      }
    }

    return hasStreamItem;
  }

  public void insertStreamItem(ActivityItem item) {
    // A like replaces an existing like or goes before a user-created place, otherwise it is appended.
    // Any other item goes first.
    if (item.mActivityType == ActivityType.LIKE) {
      if (mActivityItems.size() != 0) {
        ActivityItem compareItem;
        // With items [X, USER_CREATE_PLACE], the like is inserted at index 1. With [X, LIKE], it
        // replaces index 1. With neither kind present, it is appended at the end.
        for (int i = 0; i < mActivityItems.size(); i++) {
          compareItem = mActivityItems.get(i);
          if (compareItem.mActivityType == ActivityType.LIKE) {
            mActivityItems.remove(i);
            mActivityItems.add(i, item);
            break;
          } else if (compareItem.mActivityType == ActivityType.USER_CREATE_PLACE) {
            mActivityItems.add(i, item);
            break;
          } else if (i == mActivityItems.size() -1) {
            // Last item.
            mActivityItems.add(item);
          }
        }
      } else {
        mActivityItems.add(item);
      }
    } else {
      // A non-like item goes to the front, so the most recently inserted one is listed first.
      mActivityItems.add(0, item);
    }
  }

  public boolean isLiked() {
    return mLiked;
  }

  public void set(PersonalizationData personalizationData) {
    mBusinessId = personalizationData.mBusinessId;
    mLiked = personalizationData.mLiked;
    mScore = personalizationData.mScore;
    mLikeCount = personalizationData.mLikeCount;
    // The lists are refilled in place rather than replaced, so lists already obtained from
    // getActivityItems and getDeals stay live; the items themselves are shared with the source.
    mActivityItems.clear();
    mActivityItems.addAll(personalizationData.mActivityItems);
    mDeals.clear();
    mDeals.addAll(personalizationData.mDeals);
  }

  public void setBusinessId(String businessId) { mBusinessId = businessId; }

  public void setLikeCount(int likeCount) { mLikeCount = likeCount; }

  public void setLiked(boolean liked) {
    mLiked = liked;
  }

  public void setScore(int score) { mScore = score; }
}
