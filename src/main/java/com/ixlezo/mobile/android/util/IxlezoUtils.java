package com.ixlezo.mobile.android.util;

import android.net.Uri;

import com.ixlezo.mobile.android.model.User;

import java.util.regex.Pattern;

public class IxlezoUtils {
	
	private static final String QUERY_PARAMETER_HEIGHT = "height";
    private static final String QUERY_PARAMETER_WIDTH = "width";
    
    private static final Pattern[] IXLEZO_PHOTO_PATH_PATTERNS = createIxlezoPatterns();

    public static Pattern[] createIxlezoPatterns() {
        
        Pattern[] patterns = new Pattern[5];
        
        patterns[0] = Pattern.compile("^width(.)*$");
        patterns[1] = Pattern.compile("^height(.)*$");
        patterns[2] = Pattern.compile("^cover(.)*$");
        patterns[3] = Pattern.compile("^contain(.)*$");
        patterns[4] = Pattern.compile("^(\\d)*x(\\d)*$");
        
        return patterns;
    }
	
	/**
	 * A null provider is handled like IXLEZO, and providers not listed return the url unchanged.
	 * Google gets a single square size, the smaller view side, so 120x80 gives 80.
	 */
	public static String getAvatarUrl(String url, User.AvatarProvider avatarProvider, int viewWidth, int viewHeight) {
        
        if (avatarProvider == null) {
            return getImageUrl(url, viewWidth, viewHeight);
        }

        switch (avatarProvider) {

            case IXLEZO:
                url = getImageUrl(url, viewWidth, viewHeight);
                break;
            case FACEBOOK:
                url = FacebookUtils.getAvatarUrl(url, viewWidth, viewHeight);
                break;
            case GOOGLE:
                url = GoogleUtils.getAvatarUrl(url, Math.min(viewWidth, viewHeight));
                break;
            default:
                break;
                
        }
        
        return url;
    }
	
	private static String replaceIxlezoPhotoSize(String url, String replacementSize) {
	    
	    String[] path = url.split("/?");
	    
	    String trailingPathComponent = path[0];
	    String[] components = trailingPathComponent.split("/");
	    
	    String photoSize = components[components.length - 1];
	    
	    boolean matched = false;
	    for (Pattern pattern : IXLEZO_PHOTO_PATH_PATTERNS) {
	        matched = pattern.matcher(photoSize).matches();
	        
	        if (matched) {
	            break;
	        }
	    }
	    
	    if (!matched) {
	        url = trailingPathComponent + "/" + replacementSize;
	    }
	    else {
	        components[components.length - 1] = replacementSize;
	        url = StringUtils.join(components, '/');
	    }
	    
	    return url;
	}

    /**
     * Returns null for a null url. Urls containing "r.ixlezo" come back unchanged. Other urls
     * get width and height query parameters only when they are positive, so 200x0 adds just
     * width=200.
     */
    public static String getImageUrl(String url, int viewWidth, int viewHeight) {
        if (url == null) {
            return null;
        }

        // Only add the query parameters to non-ixlezo image urls
        if (!url.contains("r.ixlezo")) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (viewWidth > 0) {
                builder.appendQueryParameter(QUERY_PARAMETER_WIDTH, String.valueOf(viewWidth));
            }
            if (viewHeight > 0) {
                builder.appendQueryParameter(QUERY_PARAMETER_HEIGHT, String.valueOf(viewHeight));
            }
            url = builder.toString();
        }

        return url;
    }
	
    /**
     * This overload tests for "r.ixlezo.com", not "r.ixlezo". It appends the size as a path
     * segment, so 300 gives ".../contain300", and zero or negative sizes are appended as well.
     */
    public static String getImageUrl(String url, int maxPixelDimension) {
        if (url == null || url.contains("r.ixlezo.com")) {
            return url;
        }
        url = url + "/contain" + maxPixelDimension;
        return url;
    }
}
