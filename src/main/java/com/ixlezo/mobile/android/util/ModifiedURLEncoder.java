/*
 * URL-encodes a string as UTF-8, then turns each plus into %20; a literal plus is already %2B, so
 * only spaces change.
 */
package com.ixlezo.mobile.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class ModifiedURLEncoder
{

	public static String utf8Encode(String s) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(s, "UTF-8").replaceAll(Pattern.quote("+"), "%20");
	}

}
