package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.activity.StoryObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A utility class with common string helpers.
 */
public class StringUtils {

  /**
   * This utility class gives us an internal helper for building toString overrides with methods
   *   that allow for chaining.
   */
  public static class ToStringBuilder {
    /**
     * Entries are appended back to back, each rendered as "name = value".
     */
    final StringBuilder mBuilder = new StringBuilder();
    
    public ToStringBuilder append(final String name, final Object value) {
      mBuilder.append(format(name, value));
      return this;
    }

    @Override
    public String toString() {
      return mBuilder.toString();
    }

    private String format(final String name, final Object value) {
      // String.format prints a null value as "null" rather than throwing.
      return String.format("%s = %s", name, value);
    }
  }

  /**
   * Replaces all tokens in the provided string with their provided value. Returns the new string.
   */
  public static String replaceAllTokens(String string, Map<String, String> tokens) {
    // Tokens are replaced in map iteration order, so a value that itself contains "{otherKey}" may
    // be replaced again by a later entry. A null value makes String.replace throw
    // NullPointerException. Example: "{city} has {n}" with city=Boston, n=3 gives "Boston has 3".
    for (Map.Entry<String, String> entry : tokens.entrySet()) {
      String value = entry.getValue();
      string = string.replace("{" + entry.getKey() + "}", value);
    }
    return string;
  }
  
  /**
   * Writes the provided String to the output stream and closes it.
   * 
   * @return Returns true if succeeded
   * @throws IOException
   */
  public static boolean writeToFile(final String string, final OutputStream stream)
      throws IOException {
    // getBytes uses the platform default charset, which is UTF-8 on Android. If write throws, the
    // exception propagates after close; otherwise the result is always true.
    try {
      stream.write(string.getBytes());
    }
    finally {
      stream.close();
    }
    return true;
  }
  
  /**
   * Builds a toString value for various classes. The parameter names are joined with spaces,
   *   wrapped as "ClassName [ ... ]" and used as a format string for the provided data.
   *    
   * @return The formatted string
   */
  public static String buildToString(final Class clazz, final String[] params, final Object[] data) {
    final StringBuilder builder = new StringBuilder(clazz.getSimpleName() + " [");
    // Starts null so the first name gets no leading space; every later name is preceded by one
    // space.
    String delimiter = null;
    for (String param : params) {
      // Set up the delimiter value
      if (TextUtils.isEmpty(delimiter)) {
        delimiter = " ";
      }
      else {
        builder.append(delimiter);
      }
      
      builder.append(param);
    }
    
    // The joined names become the format string, so each name carries its own specifier. Example:
    // Place with params {"id=%d", "name=%s"} and data {7, "a"} gives "Place [id=7 name=a]". A
    // literal % must be written %%.
    return String.format(builder.append("]").toString(), data);
  }

  /**
   * Serializes an LonLat object to a string with lon,lat coordinate pair
   */
  public static String lonLatToString(LonLat point) {
    // A null point gives "null". Locale.US keeps '.' as the decimal mark so ',' only separates the
    // pair; %f prints six decimals, e.g. "-73.985000,40.748000".
    return point == null ? String.valueOf(point) : String.format(Locale.US, "%f,%f",
        point.longitude, point.latitude);
  }
  
  /**
   * Returns true if the string is a number, optionally signed and with a fractional part
   */
  public static boolean isNumeric(String str) {
    // Needs digits on both sides of the dot: "1.5" and "-2" match, ".5", "1." and "" do not. A
    // null string throws.
    return str.matches("[-+]?\\d+(\\.\\d+)?");
  }
  
  /**
   * Returns true if the string contains only digits
   */
  public static boolean isNumericDigitsOnly(String str) {
    // No sign or dot is allowed, and "" returns false.
    return str.matches("\\d+");
  }
  

  public static boolean isEmpty(final CharSequence cs) {
    return cs == null || cs.toString().isEmpty();
  }
  
  public static boolean equals(final String one, final String two) {
    // Two nulls are equal; null and any non-null string are not.
    return one == two || (one != null && two != null && one.equals(two));
  }

  /**
   * With compareEmpty set, null and "" also count as equal.
   */
  public static boolean equals(final String one, final String two, final boolean compareEmpty) {
    return one == two || (compareEmpty && isEmpty(one) && isEmpty(two)) || 
        (one != null && two != null && one.equals(two));
  }
  
  public static boolean isNotEmpty(final CharSequence cs) {
    return !isEmpty(cs);
  }
  
  public static boolean equalsIgnoreCase(final String string1, final String string2) {
    // Returns false whenever either side is null, even when both are.
    return string1 != null && string2 != null ? equals(string1.toUpperCase(), 
        string2.toUpperCase()) : false;
  }
  
  /**
   * Gets the Strings between a start and end String.
   * 
   * @param str the String containing the substrings
   * @param open the String identifying the start of the substring
   * @param close the String identifying the end of the substring
   * @return a String Array of substrings, or <code>null</code> if any argument is null
   */
  private static String[] substringsBetween(String str, String open, String close) {
    // Callers must handle null, which is returned when any argument is null.
    if (str == null || open == null || close == null) {
      return null;
    }
    ArrayList<String> list = new ArrayList<String>();
    int start;
    
    // Each pass takes the text between the first open and the first close, then cuts the string
    // just past the first character of close. Example: "a @{1} b @{2}" with "@{" and "}" yields
    // ["1", "2"]. The loop ends once open is no longer found.
    do {
      start = str.indexOf(open);
      if (start >= 0) {
        start += open.length();
      }
      int end = str.indexOf(close);
      if (end > start) {
        list.add(str.substring(start, end));
      }
      
      // Continue with the remainder after the close string
      if (end >= 0 && end <= str.length() - 1) {
        str = str.substring(end + 1);
      }
      else {
        str = "";
      }
    } while (start != -1);
    
    return CollectionUtils.asArray(list, String.class);
  }

  /**
   * A delimiter is added after every item and the last one is trimmed. Example: {"a","b"} with ','
   * gives "a,b". Null items appear as "null".
   */
  public static String join(String[] code, char delimiter) {

    if (code == null || code.length == 0) {
      return "";
    }

    String out = "";
    for (String str : code) {
        out += str;
        out += delimiter;
    }

    if (out.length() > 0) {
      out = out.substring(0, out.length() - 1);
    }

    return out;
  }

  public static String join(List<String> code, char delimiter) {

    if (code == null || code.size() == 0) {
      return "";
    }

    String out = "";
    for (String str : code) {
        out += str;
        out += delimiter;
    }

    if (out.length() > 0) {
      out = out.substring(0, out.length() - 1);
    }

    return out;
  }

  public static String join(List<String> code, String delimiter) {

    if (code == null || code.size() == 0) {
      return "";
    }

    String out = "";
    int count = 0;
    for (String str : code) {
      // The delimiter goes only between items, so no trimming is needed afterwards.
      if (count < code.size() - 1)
        out += str + delimiter;
      else
        out += str;
      count++;
    }

    return out;
  }

  /**
   * Encodes the string with the default URLEncoder and restores the characters that
   *   encodeURIComponent leaves unescaped.
   */
  public static String encodeURIComponent(String str) {
    try {
      // URLEncoder does form encoding, so '+' here always came from a space; a literal plus was
      // already sent as %2B. Example: "a b!" gives "a%20b!". UTF-8 is always supported; if the
      // catch were reached, the input would be returned unchanged.
      str = URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!")
          .replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll(
              "\\%7E", "~");
    }
    catch (UnsupportedEncodingException e) {
      // Eat the exception
    }

    return str;
  }

  /**
   * Parses a list of objects and turns the generic "@{}" with object ids into linked objects
   *   available within the app.
   */
  public static Spanned getLinkedStory(final Context context, String content, 
      final Map<String, StoryObject> objects) {
    // Parse through each of the mentions
    final String[] mentions = substringsBetween(content, "@{", "}");
    if (mentions != null) {
      // Replace all the object ids with the appropriate content (linking through).
      for (String object : mentions) {
        // String.replace replaces every occurrence, so a repeated mention is fully handled on its
        // first pass.
        final String searchStr = "@{" + object + "}";
        final StoryObject obj = objects.get(object);
        Uri uri = null;
        
        // Verify that the object exists and can build a valid link
        if (obj != null && ((uri = (obj.mObjectType == IxlezoObject.ObjectType.PLACE ?
            IntentUtils.getPlaceURI(context, object) : obj.mObjectType ==
                IxlezoObject.ObjectType.USER ? IntentUtils.getUserURI(context, object) :
                obj.mObjectType == IxlezoObject.ObjectType.COLLECTION ?
                IntentUtils.getCollectionURI(context, object) : null)) != null)) {
          // Only PLACE, USER and COLLECTION objects whose URI builder returns non-null get a link.
          // URI and name are both HTML-escaped because the result goes through Html.fromHtml.
          content = content.replace(searchStr, String.format("<font face=\"sans-serif-medium\">" +
              "<a href=\"%s\">%s</a></font>", TextUtils.htmlEncode(uri.toString()),
              TextUtils.htmlEncode(String.valueOf(obj.getObjectName()))));
        }
        else if (obj != null) {
          // A known object with no link keeps only its escaped name as plain text.
          content = content.replace(searchStr, TextUtils.htmlEncode(obj.getObjectName()));
        }
        else {
          // Unable to find the object - unable to set links - completely strip it out of the
          //   content.
          content = content.replace(searchStr, "");
        }
      }
    }

    return Html.fromHtml(content);
  }
  
  /**
   * Converts a string to title case.
   */
  public static String toTitleCase(final String input) {
    if (input == null) {
      return null;
    }
    
    final StringBuilder titleCase = new StringBuilder(input);
    final int inputLength = titleCase.length();
    boolean nextTitleCase = true;
    
    // Leading whitespace is kept. Each first non-whitespace character after whitespace is
    // title-cased and the rest lower-cased: "  hELLO wORLD" gives "  Hello World". Punctuation
    // does not start a word, so "o'neil" gives "O'neil".
    for (int i = 0; i < inputLength; i++) {
      char c = titleCase.charAt(i);

      if (nextTitleCase) {
        if (Character.isWhitespace(c)) {
          continue;
        }
        titleCase.setCharAt(i, Character.toTitleCase(c));
        nextTitleCase = false;
      }
      else {
        if (Character.isWhitespace(c)) {
          nextTitleCase = true;
        }
        else {
          titleCase.setCharAt(i, Character.toLowerCase(c));
        }
      }
    }

    return titleCase.toString();
  }
  
  /**
   * A simple method that highlights the query string found in the string sequence provided. This
   *   is primarily used to highlight a query string from the user seen within an autocomplete.
   * @param text The text that will be provided highlighting
   * @param query The query string that will be searched for highlighting.
   */
  public static SpannableString highlightText(final String text, final String query) {
    // Splitting on single spaces means double spaces give empty terms, which match at index 0 with
    // zero length. Only the first occurrence of each term is bolded.
    final String[] terms = query.split(" ");
    final SpannableString value = new SpannableString(text);
    final String lower = text.toLowerCase();
    
    try {
      // Run through each of the query terms
      for (String term : terms) {
        // Find the index of the term within the string and set the span of the location of the character
        //   indices (visually this highlights the query within the text)
        int index = lower.indexOf(term.toLowerCase());
        // Matching uses lower-cased copies, and lower-casing can change the length for some
        // characters. The bounds check and the catch below keep the indices within the text.
        if (index >= 0 && term.length() + index <= lower.length()) {
          value.setSpan(new StyleSpan(Typeface.BOLD), index, index + term.length(), 
              Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        else if (term.charAt(term.length() - 1) == 's') {
          // For possessive queries that don't include the 's character. Attempt to highlight
          term = term.substring(0, term.length() - 1) + "'s";
          index = lower.indexOf(term.toLowerCase());
          if (index >= 0 && term.length() + index <= lower.length()) {
            value.setSpan(new StyleSpan(Typeface.BOLD), index, index + term.length(), 
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
          }
        }
      }
    }
    catch (IndexOutOfBoundsException e) {
      // Eat the exception. This is likely an exception with the location of the start and end indices
      //   in respect to the length. This impacts the highlighting only.
      LogEx.e("Error highlighting query in autocomplete", e);
    }
    
    return value;
  }
}
