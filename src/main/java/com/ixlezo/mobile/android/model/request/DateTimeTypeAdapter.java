/*
 * Gson adapter that writes dates as UTC strings with a literal Z. When reading, it first tries
 * that zoned pattern, then the same pattern without Z in the default time zone. A JSON null or an
 * unparseable string gives a null Date.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is used with Gson to parse and serialize dates.
 */
public class DateTimeTypeAdapter extends TypeAdapter<Date>
{
    private final SimpleDateFormat mSimpleDateFormat;
    private final SimpleDateFormat mSimpleDateFormatNoZone;

    public DateTimeTypeAdapter()
    {
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The trailing Z is only a literal, so UTC must be set here for it to be true.
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // No zone is set, so strings without Z are read in the default time zone.
        mSimpleDateFormatNoZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException
    {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(mSimpleDateFormat.format(date));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException
    {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String str = in.nextString();
        try {
            return mSimpleDateFormat.parse(str);
        }
        catch (ParseException e1) {
            try {
                return mSimpleDateFormatNoZone.parse(str);
            }
            catch (ParseException e2) {
                LogEx.d("Date parse exception: ", e2);
            }
        }
        // Reached only when both patterns fail; the failure is logged and null is returned.
        return null;

    }
}
