/*
 * Loads a bundled asset as a UTF-8 string and optionally parses it into a JSONObject; read
 * failures are printed and yield null rather than throwing.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetUtils {
    
    private AssetUtils() {
        
    }
    
    public static String readAsset(Context context, String name) {
        
        try {
            InputStream inputStream = context.getAssets().open(name);
            
            int read;
            // Bytes are collected whole and decoded once at the end, so a multibyte UTF-8
            // character split across 1024-byte chunks still decodes correctly.
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream code = new ByteArrayOutputStream();

            while (-1 != (read = inputStream.read(bytes))) {
                code.write(bytes, 0, read);
            }

            inputStream.close();
            
            return code.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Returns null when the asset is missing or its text is not valid JSON; the parse error is
     * only printed.
     */
    public static JSONObject readJsonAsset(Context context, String name) {

        JSONObject json = null;
        String text = readAsset(context, name);
        
        try {
            json = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
}
