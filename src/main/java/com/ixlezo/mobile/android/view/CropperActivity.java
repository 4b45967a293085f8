/*
 * Lets the user crop an image to a square and hands the crop back to the starting activity.
 * getCropperIntent writes the bitmap to a temporary file and puts only its path in the IMAGE_URI
 * extra. onCreate decodes that path into the CropImageView and wires the rotate, cancel and crop
 * buttons. Crop writes the cropped bitmap to another temporary file and returns that path under
 * the same IMAGE_URI key with RESULT_OK. The path is also kept in the saved instance state when
 * the activity is recreated.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.edmodo.cropper.CropImageView;

public class CropperActivity extends ToolbarActivity {

    private static final int ON_TOUCH = 1;
    private String mImageUri;
    public static final String IMAGE_URI = "IMAGE_URI";
    private static final int ROTATE_NINETY_DEGREES = 90;
    final Activity mActivity = this;

    Bitmap croppedImage;

    /**
     * Writes the bitmap to a temporary image file first, so the intent carries a path string
     * rather than the bitmap itself.
     */
    public static Intent getCropperIntent(Bitmap bitmap, Context context) {
        return getCropperIntent(MediaUtils.writeTempImage(bitmap), context);
    }

    private static Intent getCropperIntent(String imageUri, Context context) {
        Intent intent = new Intent(context, CropperActivity.class);
        intent.putExtra(IMAGE_URI, imageUri);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(IMAGE_URI, mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageUri = savedInstanceState.getString(IMAGE_URI);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features have to be set
        // before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);

        final CropImageView cropImageView = (CropImageView) findViewById(R.id.CropImageView);

        // Initialize components of the app
        cropImageView.setGuidelines(ON_TOUCH);
        ((ImageButton) findViewById(R.id.bt_rotate_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(CropperActivity.ROTATE_NINETY_DEGREES);
            }
        });
        ((ImageButton) findViewById(R.id.bt_rotate_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same 90-degree step negated, so one left tap undoes one right tap.
                cropImageView.rotateImage(-CropperActivity.ROTATE_NINETY_DEGREES);
            }
        });
        ((ImageButton) findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                mActivity.finish();
            }
        });

        //Time for crop
        cropImageView.setFixedAspectRatio(true);
        cropImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a fixed aspect ratio switched on, 10 by 10 is a 1:1 ratio, so the crop
                    // window stays square; this runs 300 ms after being posted to the view's
                    // queue.
                    cropImageView.setAspectRatio(10, 10);
                } catch(NullPointerException e){
                    LogEx.e("cropper null pointer not sure why", e);
                }
            }
        }, 300);
        ((ImageButton) findViewById(R.id.bt_crop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // crop image
                    croppedImage = cropImageView.getCroppedImage();
                    // write to temp file
                    String imageUri = MediaUtils.writeTempImage(croppedImage);
                    // pass image uri back to callee
                    Intent intent = new Intent();
                    intent.putExtra(IMAGE_URI, imageUri);
                    // The returned path names a new temporary file holding only the cropped
                    // region, and the caller reads it from the IMAGE_URI extra.
                    setResult(Activity.RESULT_OK, intent);

                    mActivity.finish();
                }catch(NullPointerException e){
                    LogEx.e("Exception in cropper",e);
                }
            }
        });

        try {
            // load image
            mImageUri = this.getIntent().getExtras().getString(IMAGE_URI);
            int maxCoverPhotoWidth = getResources().getDimensionPixelSize(R.dimen.cover_photo_max_width);
            int maxCoverPhotoHeight = getResources().getDimensionPixelSize(R.dimen.cover_photo_max_height);
            Bitmap bitmap = MediaUtils.decodeFileConstrainedToSize(mImageUri, maxCoverPhotoWidth, maxCoverPhotoHeight, true);
            if (bitmap == null) {
                // If decoding the string as a file path gives null, it is parsed as a content URI
                // and read through the content resolver, bounded by the larger limit; limits of
                // 1080 and 600, for example, give 1080.
                bitmap = MediaUtils.readImageFromUri(this.getContentResolver(), Uri.parse(mImageUri), Math.max(maxCoverPhotoWidth, maxCoverPhotoHeight));
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (Throwable t) {
            LogEx.e("Exception while reading image from file", t);
        }
    }
}
