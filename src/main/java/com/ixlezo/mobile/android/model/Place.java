/*
 * Holds one place (a business) that Gson fills from JSON fields. A place can also be built from a
 * map-engine BusinessData and turned back into one. Getters derive display values: category fields
 * fall back to the first entry of mCategories and are cached on first read, deals and opening
 * hours are parsed lazily from embedded JSON strings, and address and phone text is formatted by
 * country and device locale. Image and deep-link URLs are built from the SessionManager
 * environment for the given Context. Parceling writes the whole object as one JSON string, which
 * PlaceCreator parses back.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.place.PlaceExternalMeta;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.PhotoUtil;
import com.ixlezo.mobile.android.util.ShareUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * getId, setId, getName, setName and getType override members of the IxlezoObservable hierarchy,
 * so a Place can be handled as a generic object of type PLACE.
 */
public class Place extends IxlezoObservable implements Parcelable {

    private static final String NAME = "name";
    private static final String SLUG = "slug";
    private static final String PHONE = "phone";
    private static final String ZIP = "zip";
    private static final String CATEGORIES = "categories";
    private static final String DESCRIPTION = "description";
    private static final String DISPLAY_URL = "display_url";
    private static final String PRICE = "price";
    private static final String PHRASES = "phrases";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String TWITTER_ID = "twitter";
    private static final String FOURSQUARE_ID = "foursquare_id";
    private static final String INSTAGRAM_ID = "instagram_id";
    private static final String OPENTABLE = "opentable_id";
    private static final String WEBSITE = "website";
    private static final String ATTRIBUTION = "attribution";
    private static final String ATTRIBUTION_FOURSQUARE = "foursquare";
    private static final String TAGS = "tags";
    private static final String BID = "bid";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String COUNTRY = "country";
    private static final String ANALYTICS_PARTNERS = "analytics_partners";
    private static final String FOURSQUARE_DERIVED_RATING = "foursquare_derived_rating";
    private static final String LOGO_IMAGE = "logo_image";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String CATEGORY_SHORT_NAME = "category_short_name";
    private static final String CATEGORY_ICON = "category_icon";
    private static final String LON = "lon";
    private static final String LAT = "lat";
    private static final String VISIBILITY = "visibility";
    private static final String VISIBILITY_BOOST = "visibility_boost";
    private static final String IS_ACTIVE = "is_active";
    private static final String DEALS_JSON = "deals_json";
    private static final String FOURSQUARE_IMAGE_URL = "foursquare_image_url";
    private static final String FOURSQUARE_TIPS_COUNT = "foursquare_tips_count";
    private static final String RELATED_BUSINESSES = "related_businesses";
    private static final String COVER_IMAGE_URL = "cover_image_url";
    private static final String IS_LIKED = "is_liked";
    private static final String ADDRESS = "address";
    private static final String LIKES_COUNT = "likes_count";
    private static final String COMMENTS_COUNT = "comments_count";
    private static final String MAPS_COUNT = "maps_count";
    private static final String HOURS_JSON = "hours_json";
    /**
     * Joins category names and phrases in the display strings built by getCategoryString and
     * getPhrasesString.
     */
    private static final String DEFAULT_DELIMITER = " ・ ";
    /**
     * A price level n maps to the first n characters of this string, so its length of four is also
     * the highest valid price.
     */
    private static final String MAX_PRICE = "$$$$";
    private static final String EXTERNAL_META = "tripadvisor_meta";
    private static final String ACTIVITY_ITEM = "activity";

    /**
     * Placeholders in the address format string resources; the braces are escaped because the
     * patterns go to String.replaceAll as regular expressions.
     */
    private static final String ADDRESS_REGEX = "\\{address\\}";
    private static final String CITY_REGEX = "\\{city\\}";
    private static final String STATE_REGEX = "\\{state\\}";
    private static final String COUNTRY_REGEX = "\\{country\\}";
    private static final String ZIP_REGEX = "\\{zip\\}";
    private static final String SEPARATOR_REGEX = "\\{separator\\}";

    /**
     * Parcelable requires this field; PlaceCreator rebuilds a Place from the JSON string written
     * by writeToParcel.
     */
    public static final Parcelable.Creator<Place> CREATOR = new PlaceCreator();

    @SerializedName(NAME)
    private String mName;
    @SerializedName(SLUG)
    private String mSlug;
    @SerializedName(PHONE)
    public String mPhone;
    @SerializedName(ZIP)
    public String mZip;
    @SerializedName(CATEGORIES)
    public List<Category> mCategories;
    @SerializedName(DESCRIPTION)
    public String mDescription;
    @SerializedName(DISPLAY_URL)
    private String mDisplayUrl;
    @SerializedName(PRICE)
    public int mPrice;
    @SerializedName(PHRASES)
    public String[] mPhrases;
    @SerializedName(FACEBOOK_ID)
    private String mFacebookId;
    @SerializedName(TWITTER_ID)
    private String mTwitterId;
    @SerializedName(FOURSQUARE_ID)
    public String mFoursquareId;
    @SerializedName(INSTAGRAM_ID)
    private String mInstagramId;
    @SerializedName(OPENTABLE)
    public String mOpentableId;
    @SerializedName(WEBSITE)
    public String mWebsite;
    @SerializedName(ATTRIBUTION)
    private String mAttribution;
    @SerializedName(TAGS)
    private String[] mTags;
    /**
     * The place id is read from the "bid" key, and getId and setId expose it.
     */
    @SerializedName(BID)
    private String mId;
    @SerializedName(CITY)
    public String mCity;
    @SerializedName(STATE)
    public String mState;
    @SerializedName(COUNTRY)
    public String mCountry;
    @SerializedName(ANALYTICS_PARTNERS)
    private int mAnalyticsPartners;
    // also read from "rating"
    @SerializedName(value = FOURSQUARE_DERIVED_RATING, alternate = "rating")
    public float mFoursquareDerivedRating;
    @SerializedName(LOGO_IMAGE)
    public int mLogoImage;
    /**
     * 0 means unset, and getCategoryId then copies the id from the first category.
     */
    @SerializedName(CATEGORY_ID)
    private int mCategoryId;
    @SerializedName(CATEGORY_NAME)
    private String mCategoryName;
    @SerializedName(CATEGORY_SHORT_NAME)
    private String mCategoryShortName;
    @SerializedName(CATEGORY_ICON)
    private int mCategoryIcon;
    /**
     * mLon and mLat feed mLocation, which setLon and setLat keep in step once it exists.
     */
    @SerializedName(LON)
    private double mLon;
    @SerializedName(LAT)
    private double mLat;
    @SerializedName(VISIBILITY)
    private int mVisibility;
    @SerializedName(IS_ACTIVE)
    private boolean mActive;
    /**
     * Raw JSON array of deals, parsed on first call to getDeals.
     */
    @SerializedName(DEALS_JSON)
    private String mDealsJson;
    /**
     * Related places are nested Place objects, parsed with the same field mapping.
     */
    @SerializedName(RELATED_BUSINESSES)
        public ArrayList<Place> mRelatedBusinesses;
    @SerializedName(COVER_IMAGE_URL)
    public String mCoverImageUrl;
    @SerializedName(IS_LIKED)
    public boolean mIsLiked;
    @SerializedName(ADDRESS)
    public String mAddress;
    @SerializedName(LIKES_COUNT)
    public int mLikesCount;
    @SerializedName(COMMENTS_COUNT)
    public int mCommentsCount;
    @SerializedName(MAPS_COUNT)
    public int mMapsCount;
    /**
     * JSON array of day entries, each with a day name and intervals of "HH:mm:ss" strings;
     * getGroupedBusinessHours parses it.
     */
    @SerializedName(HOURS_JSON)
    private String mHoursJson;
    @SerializedName(EXTERNAL_META)
    public PlaceExternalMeta mExternalMeta;
    @SerializedName(ACTIVITY_ITEM)
    public ActivityItem mActivityItem;

    /**
     * Cache for getDeals; it stays null until the first read finds mDealsJson set.
     */
    public List<Deal> mDeals = null;
    /**
     * No SerializedName, so it is not tied to a JSON key; getLocation builds it from mLon and mLat
     * on demand.
     */
    private com.ixlezo.citymapsengine.LonLat mLocation;

    public Place() {
        // Needed
    }

    /**
     * Copies the engine record; a null argument leaves every field at its default. Only the text
     * before the first comma is kept as the street address, so "12 Main St, Springfield" becomes
     * "12 Main St". Phrases are split on commas, and a null phrase string gives an empty array
     * rather than null.
     */
    public Place(BusinessData businessData) {
        if (businessData != null) {
            setId(businessData.getBusinessId());
            setName(businessData.getName());
            setPhone(businessData.getPhoneNumber());
            setAddress(businessData.getAddress() == null ? null :
                    businessData.getAddress().split(",")[0]);
            setCity(businessData.getCity());
            setState(businessData.getState());
            setCountry(businessData.getCountry());
            setPhrases(businessData.getPhrases() == null ? new String[0] :
                    businessData.getPhrases().split(","));
            setPrice(businessData.getPrice());
            setLogoImage(businessData.getLogoId());
            setCategoryIcon(businessData.getCategoryIconId());
            setCategoryId(businessData.getCategoryId());
            setCategoryName(businessData.getCategoryName());
            setLocation(businessData.getLocation());
            setAnalyticsPartners(businessData.getPartner());
            setFoursquareDerivedRating(businessData.getStarRating());
        }
    }

    /**
     * Goes through BusinessData so both sources share one field mapping; the argument must be
     * non-null because convertToBusinessData is called on it.
     */
    public Place(MarkerPlace place) {
        this(place.convertToBusinessData());
    }

    /**
     * Example: 2 gives "$$" and 4 gives "$$$$"; 0, negative values and values above 4 give "".
     */
    public static String getPriceString(int price) {
        if (price > 0 && price <= MAX_PRICE.length()) {
            return MAX_PRICE.substring(0, price);
        }
        return "";
    }

    /**
     * With no stored cover URL, the endpoint URL is built from the place id, and a positive size
     * appends "/contain" plus the size (size 300 adds "/contain300"). With a stored URL, PhotoUtil
     * resizes it for a positive size. A size of 0 or less returns the unsized URL in both cases.
     */
    public String getCoverImageUrl(Context context, int size) {
        String coverImageUrl;
        if (TextUtils.isEmpty(mCoverImageUrl)) {
            coverImageUrl = SessionManager.getInstance(context).getEnvironment()
                    .buildUrlString(Endpoint.Type.PLACE_COVER_IMAGE, mId);
            if (size > 0) {
                coverImageUrl += "/contain" + size;
            }
        } else {
            coverImageUrl = size > 0 ?
                    PhotoUtil.urlForSize(mCoverImageUrl, size) : mCoverImageUrl;
        }
        return coverImageUrl;
    }

    public static String getLogoImageUrl(Context context, int logoImage, int categoryIcon) {
        // Always uses the category icon; logoImage is ignored.
        return SessionManager.getInstance(context).getEnvironment().
                buildUrlString(Endpoint.Type.CATEGORY_ICON, categoryIcon);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only what survives a JSONUtils round trip is carried across the parcel, because
        // PlaceCreator reads this same string back with JSONUtils.fromJson.
        out.writeString(JSONUtils.toJson(this));
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public String getId() {

        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    public void setActive(boolean isActive) {
        mActive = isActive;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getStreetAddress() {
        return mAddress;
    }

    private void setAnalyticsPartners(int analyticsPartners) {
        mAnalyticsPartners = analyticsPartners;
    }

    /**
     * Matches "foursquare" ignoring case; a null attribution gives false.
     */
    public boolean isFoursquareAttribution() {
        return mAttribution != null && mAttribution.equalsIgnoreCase(ATTRIBUTION_FOURSQUARE);
    }

    public void setAttribution(String attribution) {
        mAttribution = attribution;
    }

    /**
     * The first category's icon takes precedence whenever mCategories is non-empty. Unlike the id
     * and name getters, this result is not cached, so it follows later changes to the list.
     */
    public int getCategoryIcon() {
        return (CollectionUtils.isEmpty(mCategories) ?
                mCategoryIcon : mCategories.get(0).mCategoryIcon);
    }

    public void setCategoryIcon(int categoryIcon) {
        mCategoryIcon = categoryIcon;
    }

    /**
     * The first read that finds 0 copies the id from the first category and keeps it. Later
     * changes to mCategories are not picked up unless setCategoryId(0) clears the cached value.
     */
    public int getCategoryId() {
        if (mCategoryId == 0 && !CollectionUtils.isEmpty(mCategories)) {
            mCategoryId = mCategories.get(0).mCategoryId;
        }
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * A null name is treated as unset and filled once from the first category; an empty string
     * counts as set and is returned as is.
     */
    public String getCategoryName() {
        if (mCategoryName == null && !CollectionUtils.isEmpty(mCategories)) {
            mCategoryName = mCategories.get(0).getName();
        }
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * Same caching rule as getCategoryName, using the first category's mShortName.
     */
    public String getCategoryShortName() {
        if (mCategoryShortName == null && !CollectionUtils.isEmpty(mCategories)) {
            mCategoryShortName = mCategories.get(0).mShortName;
        }
        return mCategoryShortName;
    }

    public void setCategoryShortName(String categoryShortName) {
        mCategoryShortName = categoryShortName;
    }

    public String getCategoryString() {
        return getCategoryString(DEFAULT_DELIMITER);
    }

    /**
     * Empty names are skipped, and the delimiter goes only between kept names: ["Cafe", "", "Bar"]
     * gives "Cafe ・ Bar". A null list gives "", and a list with only empty names also gives "".
     */
    private String getCategoryString(String delimiter) {
        String categoryString;
        if (mCategories == null) {
            categoryString = "";
        } else {
            StringBuilder categoryList = new StringBuilder();
            boolean first = true;
            for (Category category : mCategories) {
                String name = category.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (!first) {
                        categoryList.append(delimiter);
                    } else {
                        first = false;
                    }
                    categoryList.append(name);
                }
            }
            categoryString = categoryList.toString();
        }
        return categoryString;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCommentsCount(int commentsCount) {
        mCommentsCount = commentsCount;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    /**
     * Parsed once and cached in mDeals; the result is null when there is no deals JSON.
     */
    public List<Deal> getDeals() {
        if (mDeals == null && mDealsJson != null) {
            mDeals = parseDeals();
        }
        return mDeals;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDisplayUrl(String displayUrl) {
        mDisplayUrl = displayUrl;
    }

    public void setFacebookId(String facebookId) {
        mFacebookId = facebookId;
    }

    /**
     * Passes getCategoryIcon rather than the raw field, so the first category's icon is used when
     * there is one.
     */
    public String getLogoImageUrl(Context context) {
        return getLogoImageUrl(context, mLogoImage, getCategoryIcon());
    }

    public void setFoursquareDerivedRating(float foursquareDerivedRating) {
        mFoursquareDerivedRating = foursquareDerivedRating;
    }

    public void setHoursJson(String hoursJson) {
        mHoursJson = hoursJson;
    }

    /**
     * Parses mHoursJson, whose times are read by ShortTimeTypeAdapter, then merges consecutive
     * days with identical hour text into one BusinessHours entry. Day labels come from
     * R.array.weekdays, indexed by PlaceHours.dayOfWeek (Sunday is 0). Returns null when there is
     * no hours JSON or the JSON parses to null. Example: days 1 to 5 at "9:00 AM - 5:00 PM"
     * followed by day 6 closed give two entries, one spanning day 1 to day 5 and one for day 6.
     */
    public ArrayList<BusinessHours> getGroupedBusinessHours(Context context) {
        ArrayList<BusinessHours> groupedBusinessHours;
        if (mHoursJson == null) {
            groupedBusinessHours = null;
        } else {
            ArrayList<PlaceHours> businessHours = new GsonBuilder().registerTypeAdapter(Date.class,
                                                            new ShortTimeTypeAdapter()).create()
                                                    .fromJson(mHoursJson,
                                                       new com.google.gson.reflect.TypeToken<ArrayList<PlaceHours>>()
                                                       {}.getType());
            if (businessHours == null) {
                groupedBusinessHours = null;
            } else {
                // let's group the hours:
                ArrayList<BusinessHours> hoursList = new ArrayList<>();

                // Both parsing and display use UTC, so "09:00:00" shows as "9:00 AM" whatever the
                // device time zone is.
                SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a", Locale.US);
                displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Range state: lastDay and lastBlockHours hold the previous day's index and hour
                // text, firstDayName opens the current range, and currentDayName is the latest day
                // that extended it (null while the range covers one day).
                int lastDay = -1;
                String lastBlockHours = null;
                String currentDayName = null;
                String firstDayName = null;
                for (PlaceHours blockHours : businessHours) {

                    // dayOfWeek is the day's position in DAY_NAMES, so it also picks the localized
                    // name from the resource array.
                    String dayName = context.getResources()
                            .getStringArray(R.array.weekdays)[blockHours.dayOfWeek()];
                    String thisDaysHours = null;

                    // set the start of the range if none is set yet
                    if (blockHours.isOpenAllDay() && firstDayName == null) {
                        // Any day opens a range when none is set yet.
                        firstDayName = dayName;
                    } else if (firstDayName == null) {
                        firstDayName = dayName;
                    }

                    // set hours for this day 
                    if (blockHours.isOpenAllDay()) {
                        thisDaysHours = context.getResources().getString(R.string.hours_open_all_day);
                    } else if (blockHours.intervals.size() > 0) {
                        // Several intervals on one day are stacked one per line, for example
                        // "11:00 AM - 2:00 PM\n5:00 PM - 10:00 PM".
                        for (PlaceHoursInterval interval : blockHours.intervals) {
                            String hours = String.format("%s - %s",
                                                         displayFormat.format(interval.start),
                                                         displayFormat.format(interval.end));
                            if (thisDaysHours != null) {
                                hours = thisDaysHours + '\n' + hours;
                            }
                            thisDaysHours = hours;
                        }
                    } else {
                        thisDaysHours = context.getResources().getString(R.string.hours_closed);
                    }

                    if (lastBlockHours == null || !lastBlockHours.equals(thisDaysHours)
                        || (++lastDay % 7) != blockHours.dayOfWeek()) {
                        // this is a new range, so if we have previous data we need to store it.
                        // on the first iteration lastBlockHours is null and the range start set above is kept.
                        if (lastBlockHours != null) {
                            // Stores the finished range and starts a new one at today's name.
                            hoursList.add(new BusinessHours(firstDayName, currentDayName,
                                                            lastBlockHours));
                            currentDayName = null;
                            firstDayName = dayName;
                        }
                    } else {
                        // Same hours as the day before, so this day extends the current range.
                        currentDayName = dayName;
                    }
                    lastDay = blockHours.dayOfWeek();
                    lastBlockHours = thisDaysHours;

                }
                // The loop only stores a range when the next one starts, so the last range is
                // added here.
                if (lastBlockHours != null && firstDayName != null) {
                    hoursList.add(
                            new BusinessHours(firstDayName, currentDayName, lastBlockHours));
                }
                groupedBusinessHours = hoursList;
            }
        }
        return groupedBusinessHours;
    }

    public void setInstagramId(String instagramId) {
        mInstagramId = instagramId;
    }

    /**
     * Keeps mLocation in step: it is created with the current mLon if absent, otherwise its
     * latitude is changed in place. That in-place change is also seen by any holder of the LonLat
     * returned by getLocation or passed to setLocation.
     */
    public void setLat(double lat) {
        mLat = lat;
        if (mLocation == null) {
            mLocation = new LonLat(mLon, mLat);
        } else {
            mLocation.latitude = mLat;
        }
    }

    public void setLiked(boolean isLiked) {
        mIsLiked = isLiked;
    }

    public void setLikesCount(int likesCount) {
        mLikesCount = likesCount;
    }

    public String getFormattedAddressString(Context context) {
        return getFormattedAddressString(context, "\n");
    }

    /**
     * Chooses a format resource. A US or USA country on a US-locale device uses
     * full_address_format_us_in_us. Any other country is looked up by name, so "DE" looks for
     * full_address_format_de. When there is no country, or the lookup returns 0, the generic
     * full_address_format is used.
     */
    public String getFormattedAddressString(Context context, String separator) {
        // check locale to determine correct formatting
        final String format_sig = "full_address_format";

        boolean isDefaultLocale = false;
        boolean hasDefinedCountry = !TextUtils.isEmpty(mCountry);
        int fmt = 0;

        if (hasDefinedCountry && Locale.getDefault().equals(Locale.US)
            && ((mCountry.equalsIgnoreCase("us")) || (mCountry.equalsIgnoreCase("usa")))) {
            fmt = R.string.full_address_format_us_in_us;
        } else if (hasDefinedCountry) {
            String resName = String.format("%s_%s", format_sig, mCountry.toLowerCase());
            fmt = context.getResources()
                    .getIdentifier(resName, "string", context.getPackageName());
        }
        if (fmt == 0) {
            isDefaultLocale = true;
        }

        String format = context.getString(
                isDefaultLocale ? context.getResources()
                        .getIdentifier(format_sig, "string", context.getPackageName()) : fmt);

        String address = getFormattedAddressString(format, mAddress, mCity, mState, mCountry, mZip,
                                                   separator);
        // Rendering with every value empty leaves only the format's own punctuation and layout. A
        // matching result means the place has no address data, so "" is returned instead of stray
        // separators.
        String addressEmpty = getFormattedAddressString(format, "", "", "", "", "", "");
        if (TextUtils.equals(address, addressEmpty)) {
            address = "";
        }
        return address;
    }

    /**
     * For US addresses, state abbreviations are expanded through UsaStateMap when the device
     * locale is not US. Null or empty parts become "", and an empty separator becomes a newline,
     * before the placeholders are substituted.
     */
    private String getFormattedAddressString(String format, String address, String city,
            String state, String country, String zip, String separator) {

        if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(country)
            && (country.equalsIgnoreCase("us") || country.equalsIgnoreCase("usa"))
            && !Locale.getDefault().equals(Locale.US)) {
            state = UsaStateMap.getFullStateName(state);
        }

        address = TextUtils.isEmpty(address) ? "" : address;
        city = TextUtils.isEmpty(city) ? "" : city;
        state = TextUtils.isEmpty(state) ? "" : state;
        country = TextUtils.isEmpty(country) ? "" : country;
        zip = TextUtils.isEmpty(zip) ? "" : zip;
        separator = TextUtils.isEmpty(separator) ? "\n" : separator;

        String result = format.replaceAll(ADDRESS_REGEX, address)
                            .replaceAll(CITY_REGEX, city)
                            .replaceAll(STATE_REGEX, state)
                            .replaceAll(COUNTRY_REGEX, country)
                            .replaceAll(ZIP_REGEX, zip)
                            .replaceAll(SEPARATOR_REGEX, separator)
                            .trim();
        // Cleanup for empty parts: ",," is removed, ", ," becomes " , ", runs of spaces collapse,
        // and leading and trailing commas are stripped. Example: "12 Main St, , CA 94000" becomes
        // "12 Main St ,  CA 94000", then "12 Main St , CA 94000".
        while (result.contains(",,")) {
            result = result.replace(",,", "");
        }
        while (result.contains(", ,")) {
            result = result.replace(", ,", " , ");
        }
        result = result.trim();
        while (result.contains("  ")) {
            result = result.replace("  ", " ");
        }
        while (result.startsWith(",")) {
            result = result.substring(1).trim();
        }
        while (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1).trim();
        }
        return result;
    }

    /**
     * Defaults to region "US" and maps exactly "USA" to "US"; other country values go to the
     * formatter unchanged. The result is null when there is no phone number.
     */
    public String getFormattedPhoneString() {
        String country = "US";
        if (!TextUtils.isEmpty(mCountry)) {
            country = mCountry.equals("USA") ? "US" : mCountry;
        }

        return (!TextUtils.isEmpty(mPhone)) ?
                getFormattedPhoneStringForCountry(mPhone, country) : null;
    }

    @SuppressWarnings("deprecation")
    private String getFormattedPhoneStringForCountry(String phoneNumber, String country) {

        String formattedNumber;
        // The region-aware overload needs API 21; older devices use the one-argument form and fall
        // back to the raw number when it throws SecurityException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber, country);
        } else {
            try {
                formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);
            } catch (SecurityException e) { // the deprecated method may throw
                formattedNumber = phoneNumber;
            }
        }
        return formattedNumber;
    }

    public void setLogoImage(int logoImage) {
        mLogoImage = logoImage;
    }

    /**
     * Mirror of setLat for longitude.
     */
    public void setLon(double lon) {
        mLon = lon;
        if (mLocation == null) {
            mLocation = new LonLat(mLon, mLat);
        } else {
            mLocation.longitude = mLon;
        }
    }

    /**
     * Built lazily from mLon and mLat, then reused, so the same object is returned on every later
     * call.
     */
    public LonLat getLocation() {
        if (mLocation == null) {
            mLocation = new LonLat(mLon, mLat);
        }
        return mLocation;
    }

    /**
     * mLon and mLat are left unchanged, so they can differ from the coordinates in the object
     * getLocation returns.
     */
    public void setLocation(LonLat location) {
        mLocation = location;
    }

    public void setMapsCount(int mapsCount) {
        mMapsCount = mapsCount;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * Splits on commas without trimming: "pizza, pasta" gives ["pizza", " pasta"]. A null argument
     * clears the phrases.
     */
    public void setPhrasesString(String phrasesString) {
        if (phrasesString != null) {
            mPhrases = phrasesString.split(",");
        } else {
            mPhrases = null;
        }
    }

    public void setPhrases(String[] phrases) {
        mPhrases = phrases;
    }

    public String getPhrasesString() {
        return getPhrasesString(DEFAULT_DELIMITER);
    }

    /**
     * Null or empty phrases give ""; otherwise the phrases are joined with the delimiter and then
     * title-cased by StringUtils.toTitleCase.
     */
    private String getPhrasesString(String delimiter) {
        String phrasesString;
        if (mPhrases == null || mPhrases.length == 0) {
            phrasesString = "";
        } else {
            phrasesString = StringUtils.toTitleCase(TextUtils.join(delimiter, mPhrases));
        }
        return phrasesString;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    public String getPriceString() {
        return getPriceString(mPrice);
    }

    public void setState(String state) {
        mState = state;
    }

    public void setTags(String[] tags) {
        mTags = tags;
    }

    public void setTwitterId(String twitterId) {
        mTwitterId = twitterId;
    }

    @Override
    public IxlezoObject.ObjectType getType() {
        return IxlezoObject.ObjectType.PLACE;
    }

    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    /**
     * The slug, if present, is the path; otherwise the share URL is used. The link always uses
     * http and the IXLEZO server host. A malformed URL is logged and gives "".
     */
    public String getDeepLink(Context context) {
        String externalUrlString = "";

        try {
            String path = (mSlug == null) ?
                    ShareUtils.getShareUrl(context, getId(), IxlezoObject.ObjectType.PLACE) : mSlug;

            Server server = SessionManager.getInstance(context).getEnvironment()
                    .getServer(Server.Type.IXLEZO);

            URL externalUrl = new URL("http", server.getHost(), path);
            externalUrlString = externalUrl.toString();
        } catch (MalformedURLException exception) {
            LogEx.e(Place.class.getSimpleName(), exception.getMessage(), exception);
        }

        return externalUrlString;
    }

    public String getIxlezoImageUrl(Context context) {
        // Always uses the category icon.
        return SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.CATEGORY_ICON, getCategoryIcon());
    }

    /**
     * Arrays.asList wraps the parsed array in a fixed-size list, so callers of getDeals cannot add
     * or remove deals.
     */
    private List<Deal> parseDeals() {
        return (mDealsJson == null) ? null :
                Arrays.asList(new GsonBuilder().serializeNulls().create().fromJson(mDealsJson, Deal[].class));
    }

    /**
     * Tries the category name, then the short name, then "Other", so the BusinessData built below
     * always gets a non-empty category name.
     */
    private String getAnyCategoryName() {
        String categoryName = getCategoryName();
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = getCategoryShortName();
        }
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "Other";
        }
        return categoryName;
    }

    /**
     * @return a new BusinessData with only the needed info.
     */
    public BusinessData convertToBusinessData() {
        // Category fields go through the getters so their first-category fallbacks apply. Phrases
        // are joined with "," so that Place(BusinessData) splits them back into the same array.
        BusinessData businessData = new BusinessData();
        businessData.setBusinessId(getId());
        businessData.setName(getName());
        businessData.setPhoneNumber(mPhone);
        businessData.setLogoId(mLogoImage);
        businessData.setCategoryIconId(getCategoryIcon());
        businessData.setCategoryId(getCategoryId());
        businessData.setCategoryName(getAnyCategoryName());
        businessData.setAddress(mAddress);
        businessData.setCity(mCity);
        businessData.setState(mState);
        businessData.setCountry(mCountry);
        businessData.setLocation(getLocation());
        businessData.setPartner(mAnalyticsPartners);
        businessData.setStarRating(mFoursquareDerivedRating);
        if (mPhrases != null) {
            businessData.setPhrases(TextUtils.join(",", mPhrases));
        }
        return businessData;
    }

    /**
     * One day entry from the hours JSON; its field names match the JSON keys through Gson's
     * default field mapping.
     */
    private static class PlaceHours {
        public String day;
        public List<PlaceHoursInterval> intervals;

        public static final ArrayList<String> DAY_NAMES = new ArrayList<>(
                Arrays.asList("SUNDAY",
                                       "MONDAY",
                                       "TUESDAY",
                                       "WEDNESDAY",
                                       "THURSDAY",
                                       "FRIDAY",
                                       "SATURDAY"));

        /**
         * True only for a single interval whose start and end both parse to time 0 (00:00:00 in
         * UTC), which marks a day open all day.
         */
        public Boolean isOpenAllDay() {
            return intervals.size() == 1 && intervals.get(0).start.getTime() == 0
                     && intervals.get(0).end.getTime() == 0;
        }

        /**
         * Matches the upper-case English day name exactly; any other spelling gives -1.
         */
        public int dayOfWeek() {
            return DAY_NAMES.indexOf(day);
        }
    }

    /**
     * Start and end are parsed by ShortTimeTypeAdapter as times on the epoch day in UTC, so
     * midnight has getTime() of 0.
     */
    private class PlaceHoursInterval {
        public Date start;
        public Date end;
    }

    /**
     * Reads and writes Date values as "HH:mm:ss" strings through one shared static formatter. A
     * string that fails to parse is logged and becomes a null Date.
     */
    private static class ShortTimeTypeAdapter extends TypeAdapter<java.util.Date> {
        public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("HH:mm:ss",
                                                                               Locale.US);

        static {
            // UTC means "00:00:00" parses to time 0, which isOpenAllDay depends on, and display in
            // UTC gives back the same clock time.
            FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, java.util.Date value)
                throws IOException {

            if (value == null) {
                out.nullValue();
                return;
            }

            out.value(FORMATTER.format(value));
        }

        @Override
        public java.util.Date read(JsonReader in)
                throws IOException {

            // A JSON null is consumed and gives a null Date, not a parse error.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            try {
                return FORMATTER.parse(in.nextString());
            } catch (ParseException e) {
                LogEx.e("Can't parse short date", e);
                return null;
            }
        }
    }

    /**
     * One display row: a day label and that range's hour text.
     */
    public class BusinessHours {
        public final String days;
        public final String hours;

        public BusinessHours(String firstDay, String lastDay, String hours) {
            // A null lastDay means the range covers one day, so the label is that day's name
            // alone; otherwise it reads "first - last".
            if (lastDay != null && !firstDay.equals(lastDay)) {
                this.days = String.format("%s - %s", firstDay, lastDay);
            } else {
                this.days = firstDay;
            }
            this.hours = hours;
        }
    }
}
