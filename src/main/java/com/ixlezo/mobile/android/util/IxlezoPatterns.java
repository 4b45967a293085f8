package com.ixlezo.mobile.android.util;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class IxlezoPatterns {
	
	/**
	 * Stores the allowed password pattern regex, which is
	 * any character. Min 6, max 25 characters. 
	 */
	public static Pattern PASSWORD;
	
	/**
	 * Stores the allowed username pattern regex, which is
	 * letters and digits with hyphens, underscores, and periods.
	 * Min 3, max 25 characters.
	 */
	public static Pattern USERNAME;
	
	/** 
	 * Stores the allowed name pattern regex, which uses
	 * Unicode characters for international characters.
	 * Min 1, max 25 characters.
	 */
	public static Pattern NAME;
	
	/**
	 * Stores the allowed city pattern regex for user-supplied
	 * city names. Min 1, max 25.
	 */
	public static Pattern CITY;
	
	static {
		
		try {
			/* Password, Unicode version */
			int minPassword = 6;
			int maxPassword = 25;
			
			// Anchored, so the whole input must be 6 to 25 characters. "." without DOTALL excludes
			// line terminators.
			PASSWORD = Pattern.compile( String.format(Locale.US, "^.{%d,%d}$", 
				minPassword, maxPassword), Pattern.UNICODE_CASE);

			/* Username validation, Unicode version */
			int minUsername = 0;
			int maxUsername = 0;
			
			// The lookahead and lookbehind force the first and last character to be a letter or
			// digit. Math.max keeps the bounds at least 3 and 25, so the zero values give 3..25.
			String usernamePattern = 
                String.format(
                    Locale.US, 
                    "^(?=[\\p{L}\\p{N}])[\\p{L}\\p{N}\\-_\\.]{%d,%d}(?<=[\\p{L}\\p{N}])$",
                    Math.max(3, minUsername), 
                    Math.max(25, maxUsername)
                );
                
            USERNAME = Pattern.compile(usernamePattern, Pattern.UNICODE_CASE);
            
            /* Name validation, Unicode version */        
            int minName = 0;
            int maxName = 0;
            
            // Like the username rule, but allows letters, hyphen, underscore and space, and the
            // first and last character must be letters. The length is 1..25.
            String namePattern = 
                String.format(
                    Locale.US, 
                    "^(?=\\p{L})[\\p{L}\\-_ ]{%d,%d}(?<=\\p{L})$",
                    Math.max(1, minName), 
                    Math.max(25, maxName)   
                );
            NAME = Pattern.compile(namePattern, Pattern.UNICODE_CASE);
            
            /* Parameters for city validation. */
			int minCity = 0;
			int maxCity = 25;
			
			/* Typically a city starts with a letter, so we'll test against that.
			 * After that, we allow letters, hyphen, underscore, period,
			 * and space. Minimum length of 1, maximum length of 25.
			 */
		    CITY = Pattern.compile( 
				String.format(Locale.US, "^[\\p{L}]{%d}[\\p{L}\\-_\\. ]{%d,%d}$", 1, 
					Math.max(1 /* initial char */ - 1, minCity), 
					Math.max(maxCity - 1 /* initial char */, minCity)
					), 
					Pattern.UNICODE_CASE 
                );
		}
		catch(PatternSyntaxException pse) {
			// If compiling fails, the patterns from the failing one onward stay null.
			LogEx.e("regex pattern couldn't be compiled", pse);
		}
	}
	
	/**
	 * Restrict instances.
	 */
	private IxlezoPatterns() {}

}
