/*
 * Gson adapter that reads and writes Date values as "HH:mm:ss" strings in UTC, so a time of day
 * becomes milliseconds after the epoch.
 */
package com.ixlezo.mobile.android.model;

import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Place$ShortTimeTypeAdapter extends TypeAdapter<Date> {

    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("HH:mm:ss", Locale.US);

    static {
        // With UTC, "00:00:00" is time 0 whatever the device zone, and "01:30:00" becomes
        // 5,400,000 ms.
        FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        Date date = null;

        // A JSON null has to be consumed with nextNull so the reader moves on; the result stays
        // null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        }
        else {
            try {
                date = FORMATTER.parse(in.nextString());
            } catch (ParseException e) {
                // Text that won't parse is logged and gives null instead of failing the whole
                // read.
                LogEx.e("Can't parse short date", e);
            }
        }

        return date;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        }
        else {
            out.value(FORMATTER.format(value));
        }
    }

}
