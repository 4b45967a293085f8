package com.ixlezo.mobile.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.renderscript.RenderScript;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.model.User;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's one Volley request queue and the image loader that shares it.
 */
public class VolleyManager {
    private static VolleyManager sInstance;

    private final RequestQueue mRequestQueue;
    private final CustomImageLoader mImageLoader;

    private VolleyManager(Context context) {
        // The stack adds the signed-in user's token to each request to the API server, also to the
        // plain Volley requests the app sends there (the map invitations).
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
                SessionManager session = SessionManager.getInstance(null);
                User user = session.getCurrentUser();
                Map<String, String> headers = new HashMap<>(additionalHeaders);
                if (user != null && !TextUtils.isEmpty(user.mIxlezoToken)
                        && request.getUrl().startsWith(session.getEnvironment().getServer(Server.Type.API).getUrlString())) {
                    headers.put("ixlezo_token", user.mIxlezoToken);
                }
                return super.performRequest(request, headers);
            }
        });
        mImageLoader = new CustomImageLoader(context, mRequestQueue, new BitmapCache());
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context, so no activity is kept alive by the queue.
            sInstance = new VolleyManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public CustomImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Shows the error's message in a dialog. Nothing is shown without a context, e.g. once a
     * fragment is detached.
     */
    public static void handleResponseError(Context context, VolleyError error) {
        if (context != null) {
            VolleyErrorDialog.showErrorDialog(context, error);
        }
    }

    /**
     * Memory cache of decoded bitmaps, up to an eighth of the heap.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // In kilobytes, like the maximum size.
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    /**
     * Image loader that can also edit the loaded bitmap, by editor names such as "circle" or
     * "roundedSquare" (see {@link BitmapEditor}). Edited bitmaps are cached beside the plain ones.
     */
    public static class CustomImageLoader extends ImageLoader {
        private final Context mContext;
        private final ImageCache mCache;

        CustomImageLoader(Context context, RequestQueue queue, ImageCache cache) {
            super(queue, cache);
            mContext = context;
            mCache = cache;
        }

        public ImageContainer get(String requestUrl, ImageListener listener, String... editors) {
            return get(requestUrl, listener, 0, 0, editors);
        }

        /**
         * Loads the image at most maxWidth by maxHeight (0 for no limit) and hands the listener the
         * bitmap after each editor, in order, has edited it. With no editors this is the plain
         * ImageLoader get.
         */
        public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
                final String... editors) {
            if (editors == null || editors.length == 0) {
                return get(requestUrl, listener, maxWidth, maxHeight);
            }

            final String editedKey = TextUtils.join(",", editors) + "#W" + maxWidth + "#H" + maxHeight + requestUrl;
            Bitmap cached = mCache.getBitmap(editedKey);
            if (cached != null) {
                ImageContainer container = new ImageContainer(cached, requestUrl, null, null);
                listener.onResponse(container, true);
                return container;
            }

            return get(requestUrl, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap == null) {
                        // Still loading.
                        listener.onResponse(response, isImmediate);
                        return;
                    }
                    for (String editor : editors) {
                        bitmap = BitmapEditor.newEditor(mContext, editor, null).edit(bitmap);
                    }
                    mCache.putBitmap(editedKey, bitmap);
                    listener.onResponse(new ImageContainer(bitmap, response.getRequestUrl(), null, null), isImmediate);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            }, maxWidth, maxHeight);
        }
    }

    /**
     * Edits a bitmap into a shape: "circle" crops it to the circle in its centre square,
     * "roundedSquare" to its centre square with rounded corners. Other names leave it as it is.
     */
    public static class BitmapEditor {
        private static final String CIRCLE = "circle";
        private static final String ROUNDED_SQUARE = "roundedSquare";

        private final Context mContext;
        private final String mName;

        private BitmapEditor(Context context, String name) {
            mContext = context;
            mName = name;
        }

        /**
         * @param renderScript not needed by the shapes here, may be null
         */
        public static BitmapEditor newEditor(Context context, String name, RenderScript renderScript) {
            return new BitmapEditor(context, name);
        }

        /**
         * Returns a new bitmap, or the given one for a name it doesn't know.
         */
        public Bitmap edit(Bitmap bitmap) {
            Bitmap edited;
            if (CIRCLE.equals(mName)) {
                edited = cropToSquare(bitmap, -1f);
            } else if (ROUNDED_SQUARE.equals(mName)) {
                edited = cropToSquare(bitmap, mContext.getResources().getDimension(R.dimen.rounded_square_corner_radius));
            } else {
                edited = bitmap;
            }
            return edited;
        }

        /**
         * Draws the centre square of the bitmap with the given corner radius; a negative radius
         * makes it a circle.
         */
        private static Bitmap cropToSquare(Bitmap bitmap, float cornerRadius) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Moves the centre square of the source to the origin.
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float radius = cornerRadius < 0 ? size / 2f : cornerRadius;
            canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
            return output;
        }
    }
}
