/*
 * Callback that takes one PersonalizationData and returns a boolean.
 */
package com.ixlezo.mobile.android.map.personalization;

public interface PersonalizationDataVisitor {
  public boolean onVisit(PersonalizationData personalizationData);
}
