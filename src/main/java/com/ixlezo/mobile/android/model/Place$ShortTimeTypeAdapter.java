package com.ixlezo.mobile.android.model;

import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.aa;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.a_2;
import com.google.gson.stream.c;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes times as "HH:mm:ss", e.g. "13:30:00". The parsed Date carries only that time of
 * day.
 */
class Place$ShortTimeTypeAdapter extends aa<Date> {

    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Returns null for a JSON null and for text that does not parse. Parse failures are logged,
     * not thrown.
     */
    @Override
    public Date read(a_2 in) throws IOException {
        Date date = null;

        if (in.f() == JsonToken.NULL) {
            in.j();
        }
        else {
            try {
                date = FORMATTER.parse(in.h());
            } catch (ParseException e) {
                LogEx.e("Can't parse short date", e);
            }
        }

        return date;
    }

    /**
     * Writes the same "HH:mm:ss" form that read accepts.
     */
    @Override
    public void write(c out, Date value) throws IOException {
        if (value == null) {
            out.f();
        }
        else {
            out.b(FORMATTER.format(value));
        }
    }

}
