/*
 * Chooses imperial or metric units and formats distances in them. The user's choice is stored
 * under one key in the default shared preferences as "imperial" or "metric". When nothing is
 * stored, the device locale's country decides: US, LR and MM map to Imperial and every other
 * country to Metric. Formatting converts metres to miles for Imperial, and uses the smaller unit
 * (feet or metres) below half a mile or 500 metres. Mile inputs are converted to metres first, so
 * they pass through the same path.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixlezo.mobile.android.R;

import java.util.Locale;

@SuppressWarnings("unused")
public class MeasurementLocale
  {
  /**
   * Miles per metre; the mile helpers divide by this to get metres, so 1 mile becomes about
   * 1609.34 metres.
   */
  public static final double METERS_TO_MILES = 0.000621371;
  public static final double METERS_TO_KM = 0.001;
  public static final double MILES_TO_FEET = 5280.0;

  private final static String VALUE_IMPERIAL = "imperial";
  private final static String VALUE_METRIC = "metric";
  private final static String PREF_KEY_USER_SELECTED_UNITS = "user_selected_measurement_units";

  public enum UnitLocale { Imperial, Metric }

  public static UnitLocale getDefault()
    {
    return getFrom(Locale.getDefault());
    }

  public static UnitLocale getSelectedLocale(Context context)
    {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    // A null value means the user never chose a unit.
    String units = preferences.getString(PREF_KEY_USER_SELECTED_UNITS, null);

    //default locale
    if(units == null)
      {
      return getDefault();
      }

    // Any stored value other than "metric" reads as Imperial.
    if (units.equals(VALUE_METRIC))
      {
      return UnitLocale.Metric;
      }
    else
      {
      return UnitLocale.Imperial;
      }
    }

  public static boolean setSelectedLocale(Context context, UnitLocale units)
    {
    String value;
    // Every value other than Imperial, including null, is stored as metric.
    if(units == UnitLocale.Imperial)
      {
      value = VALUE_IMPERIAL;
      }
    else
      {
      value = VALUE_METRIC;
      }
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // commit writes synchronously and returns whether the write succeeded.
    return preferences.edit().putString(PREF_KEY_USER_SELECTED_UNITS, value).commit();
    }

  public static UnitLocale getFrom(Locale locale)
    {
    // A locale without a country has an empty code, which matches none of the three and falls to
    // Metric.
    String countryCode = locale.getCountry();
    if ("US".equals(countryCode))
      {
      return UnitLocale.Imperial;
      }
    else if ("LR".equals(countryCode))
      {
      return UnitLocale.Imperial;
      }
    else if ("MM".equals(countryCode))
      {
      return UnitLocale.Imperial;
      } // if ... else if

    return UnitLocale.Metric;
    }

  public static String distanceMetersToLocaleString(Context context, float meters, boolean showUnitAbbreviation)
    {
    return distanceMetersToLocaleString(context, getSelectedLocale(context), meters, showUnitAbbreviation);
    }

  /**
   * Example: 700 m in Imperial is 0.435 miles, below 0.5, so it is shown as about 2297 feet. 1000
   * m in Metric is at least 500, so it is shown as 1.0 kilometres. Rounding is set by the format
   * resources.
   */
  public static String distanceMetersToLocaleString(Context context, UnitLocale unitLocale, float meters, boolean showUnitAbbreviation)
    {
    if (unitLocale == UnitLocale.Imperial)
      {
      final float miles = (float)(meters * METERS_TO_MILES);
      if (showUnitAbbreviation)
        {
        return miles < 0.5f ? context.getString(R.string.distance_feet_format_abb, miles * MILES_TO_FEET) : context.getString(
            R.string.distance_miles_format_abb, miles);
        }
      else
        {
        return miles < 0.5f ? context.getString(R.string.distance_feet_format, miles * MILES_TO_FEET) : context.getString(
          R.string.distance_miles_format, miles);
        }
      }
    else
      {
      if (showUnitAbbreviation)
        {
        return meters < 500 ? context.getString(R.string.distance_meters_format_abb, meters) : context.getString(
          R.string.distance_kilometers_format_abb, meters * METERS_TO_KM);
        }
      else
        {
        return meters < 500 ? context.getString(R.string.distance_meters_format, meters) : context.getString(
          R.string.distance_kilometers_format, meters * METERS_TO_KM);
        }
      }
    } // distanceMetersToLocaleString(..)

  public static String distanceMilesToLocaleString(Context context, float miles, boolean showUnitAbbreviation)
    {
    // The result follows the selected unit, so a metric user sees a mile input in metres or
    // kilometres.
    return distanceMetersToLocaleString(context, (float)(miles / METERS_TO_MILES), showUnitAbbreviation);
    }

  public static String distanceMilesToLocaleString(Context context, UnitLocale unitLocale, float miles, boolean showUnitAbbreviation)
    {
    return distanceMetersToLocaleString(context, unitLocale, (float)(miles / METERS_TO_MILES), showUnitAbbreviation);
    }
  } // class
