/*
 * Posts a tip, a photo or both as a comment on an object through the shared Volley queue, and
 * builds multipart form bodies from maps of bitmaps, files and strings. When a bitmap is attached,
 * onPostCommentV3 first queues an image upload and queues the comment only in that upload's
 * success callback, using the returned image id. Otherwise the comment is queued at once with the
 * caller's imageId. createMultipartEntity writes each bitmap to a temporary JPEG file through
 * writeJpegToFile before adding it as a part.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.ixlezo.mobile.android.model.request.CommentRequest;
import com.ixlezo.mobile.android.model.request.ImageUploadRequest;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RequestUtils {

    private static final String CONTENT_TYPE_JPEG = "image/jpeg";
    /**
     * Parsed once and used as the content type of every file part in createMultipartEntity.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse(CONTENT_TYPE_JPEG);

    private RequestUtils() {}

    public static void onPostCommentV3(final Context context, final String objectId, final IxlezoObject.ObjectType type,
                                       final String tip, final Bitmap image, final String imageId,
                                       final Response.Listener<Comment> commentListener, final Response.ErrorListener errorListener) {
        if (context == null) {
            return ;
        }
        // Analytics code for what is being posted: 1 nothing, 2 text only, 3 image only, 4 both.
        // For example, a non-empty tip with a bitmap gives 4.
        int type_post = 1;
        if (!TextUtils.isEmpty(tip)) {
            if (image != null) {
                type_post = 4;
            } else {
                type_post = 2;
            }
        } else if (image != null) {
            type_post = 3;
        }
        // A COLLECTION target is posted even with no tip and no image, and reports type_post 1.
        // Any other empty post only gets the toast below, with no analytics and no request.
        if (!TextUtils.isEmpty(tip) || image != null || type == IxlezoObject.ObjectType.COLLECTION) {
            AnalyticsUtils.reportAnalyticsPost(context, type_post, "Object - " + objectId);
            com.urbanairship.analytics.CustomEvent.Builder event = new com.urbanairship.analytics.CustomEvent.Builder("add_tip_photo");
            UAirship.shared().getAnalytics().addEvent(event.create());
            final RequestQueue requestQueue = VolleyManager.getInstance(context)
                    .getRequestQueue();
            if (image != null) {
                Map<String, Bitmap> imageData = new HashMap<>();
                imageData.put("image", image);
                ImageUploadRequest imageUploadRequest = ImageUploadRequest.newUploadRequestUser(context, imageData,
                        new Response.Listener<ImageUpload[]>() {
                            @Override
                            public void onResponse(ImageUpload[] response) {
                                // Only the first upload's id is used, and an empty array ends the
                                // flow with neither listener called.
                                if (response.length > 0) {
                                    CommentRequest commentRequest = CommentRequest.addComment(context,
                                            objectId, type, tip,
                                            response[0].mImageId, commentListener, errorListener);
                                    // On this path the imageId argument is replaced by the id of
                                    // the image just uploaded.
                                    requestQueue.add(commentRequest);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(RequestUtils.class.getSimpleName(), "Failed to upload image");
                        // The failure is logged either way and is forwarded only when a listener
                        // was given.
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                });
                requestQueue.add(imageUploadRequest);
            } else {
                CommentRequest commentRequest = CommentRequest.addComment(context,
                        objectId, type, tip,
                        imageId, commentListener, errorListener);
                requestQueue.add(commentRequest);
            }
        } else {
            Toast.makeText(context, R.string.write_tip_nothing_to_post, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null unless body is a non-empty Map that yields at least one part, and values other
     * than Bitmap, File or String are skipped. For example, {"image": bitmap, "caption": "hi"}
     * gives one JPEG file part and one text part.
     */
    public static RequestBody createMultipartEntity(int jpegQuality, Object body) {
        // Create the post parameters
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Guards build(), since OkHttp will not build a multipart body with no parts, so a map
        // whose values were all skipped returns null instead.
        boolean hasData = false;
        // Check parameters type
        if (body instanceof Map) {
            // The cast is unchecked, so keys must be Strings for the loop below to read them.
            Map<String, Object> multipartParams = (Map<String, Object>) body;
            // Fill the builder request
            if (multipartParams.size() > 0) {
                Set<Map.Entry<String, Object>> parameters = multipartParams.entrySet();
                for (Map.Entry<String, Object> entry : parameters) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof Bitmap) {
                        File file = writeJpegToFile((Bitmap) value, jpegQuality);
                        // A failed write yields null, and that bitmap adds no part.
                        if (file != null) {
                            hasData = true;
                            builder.addFormDataPart(key, file.getName(), RequestBody.create(MEDIA_TYPE_JPEG, file));
                        }
                    } else if (value instanceof File) {
                        hasData = true;
                        File file = (File) value;
                        builder.addFormDataPart(key, file.getName(), RequestBody.create(MEDIA_TYPE_JPEG, file));
                    } else if (value instanceof String) {
                        hasData = true;
                        builder.addFormDataPart(entry.getKey(), (String) value);
                    }
                }
                if (hasData) {
                    return builder.build();
                }
            }
        }
        return null;
    }

    private static File writeJpegToFile(Bitmap bitmap, int jpegQuality) {
        File file = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File dir = new File(root + "/req_images");
            // If the directory cannot be made, opening the stream below throws and the method
            // returns null.
            dir.mkdirs();
            Random generator = new Random();
            int n = 10000;
            // nextInt(10000) gives 0 to 9999, so 42 names the file Image-42.jpg. A file already
            // there with that name is overwritten.
            n = generator.nextInt(n);
            String fileName = "Image-" + n + ".jpg";
            file = new File(dir, fileName);
            // Deleted at VM exit rather than here, because the request body reads the file after
            // this method returns.
            file.deleteOnExit();
            OutputStream fOut = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fOut); // saving the Bitmap to a file compressed as a JPEG
                fOut.flush();
            } finally {
                // Runs even when compress or flush throws, so the stream is always closed.
                fOut.close(); // do not forget to close the stream
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
}
