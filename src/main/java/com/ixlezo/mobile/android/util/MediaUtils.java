/*
 * Static helpers that pick, capture, decode and store images for an Activity. The open methods
 * resolve gallery and camera intents through the PackageManager, wrap each matching activity in a
 * LaunchableData with its request code, and pass the list to handleLaunchables. That method shows
 * an alert for none, launches directly for one, or offers a sorted bottom-sheet grid for several,
 * and results return to the caller's onActivityResult under REQUEST_CONTENT_CHOOSER or
 * REQUEST_IMAGE_CAPTURE. The read methods decode a bitmap from an intent, a content URI or a file
 * path, downsampling by powers of two and rotating by the MediaStore or EXIF orientation. The file
 * methods create JPEG targets under the public Pictures directory.
 */
package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetBuilder;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetItem;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MediaUtils
{

    /**
     * Default MIME type for the gallery intent when the caller passes null.
     */
    public static final String MEDIA_TYPE_IMAGE = "image/*"; //For use with openMediaChooserActivity()

    /**
     * Request codes passed to startActivityForResult; they differ so onActivityResult can tell a
     * camera capture from a content pick.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 2345;

    public static final int REQUEST_CONTENT_CHOOSER = 2346;

    public static final int REQUEST_CONTENT_CHOOSER_KITKAT = 2347;

    public static final int REQUEST_IMAGE_CROP = 2348;

    /**
     * Type values accepted by getOutputMediaFileUri; any other value yields a null URI.
     */
    public static final int MEDIA_FILE_TYPE_IMAGE = 1;

    private static final int MEDIA_FILE_TYPE_VIDEO = 2;

    public static void openMediaChooserActivity(Activity activity, String mimeType)
    {
        openMediaChooserActivity(activity, mimeType, false, null);
    }

    public static void openMediaChooserActivity(Activity activity, String mimeType, boolean includeCamera, Uri outputUri)
    {
        Intent galleryIntent = new Intent();
        if (mimeType != null)
            galleryIntent.setType(mimeType);
        else
            galleryIntent.setType(MEDIA_TYPE_IMAGE);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        if(mimeType != null)
            galleryIntent.setType(mimeType);

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> appInfos = pm.queryIntentActivities(galleryIntent,0);
        List<LaunchableData> launchables = new ArrayList<>();
        for(int i = 0; i < appInfos.size(); i++)
        {
            launchables.add(new LaunchableData(appInfos.get(i), galleryIntent,REQUEST_CONTENT_CHOOSER));
        }

        if(includeCamera)
        {
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (outputUri != null)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            List<ResolveInfo> cameraInfos = pm.queryIntentActivities(cameraIntent, 0);
            for (int i = 0; i < cameraInfos.size(); i++)
                launchables.add(new LaunchableData(cameraInfos.get(i), cameraIntent, REQUEST_IMAGE_CAPTURE));
        }

        handleLaunchables(activity,launchables);
    }

    public static void openCameraResultActivity(Activity activity)
    {
        openCameraResultActivity(activity, null, false);
    }

    public static void openCameraResultActivity(Activity activity, Uri outputUri, boolean preferFrontCam)
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputUri != null)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        if(preferFrontCam)
        {
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        else {
            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", -1);
        }
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> cameraInfos = pm.queryIntentActivities(cameraIntent,0);
        List<LaunchableData> launchables = new ArrayList<>();
        for(int i = 0; i < cameraInfos.size(); i++)
        {
            launchables.add(new LaunchableData(cameraInfos.get(i), cameraIntent,REQUEST_IMAGE_CAPTURE));
        }

        handleLaunchables(activity, launchables);
    }

    /**
     * Treats its string argument as a file path. It decodes the file within the cover-photo pixel
     * bounds read from resources, applies EXIF rotation, and returns null on failure.
     */
    public static Bitmap readImageFromUri(String mCurrentUri, Resources resources)
    {
        return decodeFileConstrainedToSize(mCurrentUri, resources.getDimensionPixelSize(R.dimen.cover_photo_max_width), resources.getDimensionPixelSize(R.dimen.cover_photo_max_height), true);
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to a new file in the public Pictures directory and
     * returns its absolute path. It returns null if opening or writing throws. The name is IMG_
     * plus a random UUID, with no extension.
     */
    public static String writeTempImage(Bitmap b)
    {
        String fileName = "/IMG_"+ UUID.randomUUID().toString();
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + fileName;
        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(filePath);
            b.compress(Bitmap.CompressFormat.JPEG, 70, out);
            // Returning here still runs the finally block, so the stream is closed before the
            // caller gets the path.
            return filePath;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * createTempFile inserts a unique string between the prefix and .jpg and creates the empty
     * file; it throws IOException when the Pictures directory cannot be written.
     */
    public static File createTempImage() throws IOException
    {
        String imageFileName = "IMG_"+ UUID.randomUUID().toString();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        return image;
    }

    /**
     * Returns null for a null intent. A bitmap in the data extra is returned as it is, without the
     * size cap or rotation; otherwise the intent's data URI goes through readImageFromUri.
     */
    public static Bitmap readImageFromIntent(ContentResolver resolver, Intent data, int maxDimen)
    {
        Bitmap bitmap = null;
        if(data != null)
        {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data"))
            {
                bitmap = (Bitmap) extras.get("data");
            }
            else
            {
                bitmap = readImageFromUri(resolver, data.getData(), maxDimen);
            }
        }
        return bitmap;
    }



    /**
     * Decodes in two passes: bounds only, then the pixels with a power-of-two sample size. Each
     * pass gets a fresh stream because the first pass consumes its stream. Any exception,
     * including a null decode result reaching the rotation step, makes the method return null.
     */
    public static Bitmap readImageFromUri(ContentResolver resolver, Uri imageUri, int maxDimen)
    {
        Bitmap returnedBitmap = null;
        InputStream is = null;
        InputStream imageStream = null;
        try
        {
            is = resolver.openInputStream(imageUri);
            int orientation = getOrientation(resolver, imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            //Logic to determine sample size
            int sampleFactor = 1;
            // Example: a 3000x2000 image with maxDimen 500. 1500 > 500 gives sample 2, 750 > 500
            // gives sample 4, and 375 stops the loop, so the bitmap decodes near 750x500. A
            // maxDimen of 0 or less keeps sample 1.
            int maxDimenVal = Math.max(options.outWidth, options.outHeight);
            if(maxDimen > 0)
            {
                //Keep dividing by 2 until we can't normally...
                while(maxDimenVal / 2 > maxDimen)
                {
                    maxDimenVal /= 2;
                    sampleFactor *= 2;
                }
            }
            options.inScaled = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleFactor;


            imageStream = resolver.openInputStream(imageUri);
            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, options);

            // -1 means the orientation is unknown
            if (orientation > 0)
            {
                // Only positive degree values rotate; an orientation of 0 keeps the decoded bitmap
                // as it is.
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), matrix, true);
            }
            returnedBitmap = selectedImage;
        }
        catch (Exception e)
        {

        }
        finally
        {
            // Both streams are closed here whether or not decoding succeeded; closeQuietly skips
            // null streams.
            closeQuietly(is);
            closeQuietly(imageStream);
        }
        return returnedBitmap;
    }

    private static void closeQuietly(InputStream stream)
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the MediaStore orientation column, in degrees, for the URI. It returns -1 when the
     * query gives no cursor or a row count other than one.
     */
    private static int getOrientation(ContentResolver contentResolver, Uri uri)
    {
        int result = -1;
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor != null && cursor.getCount() == 1)
        {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return result;
    }

    /**
     * Looks up the DATA column for a content URI. A null cursor (NullPointerException) or a
     * missing column (IllegalArgumentException) is logged remotely and yields null; the cursor is
     * closed in every case.
     */
    public static String getPathFromContentUri(Context context, Uri contentUri)
    {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;

        try
        {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        catch (NullPointerException | IllegalArgumentException e)
        {
            RemoteLogging.logThrowable("Failed to getPathFromContentUri for adding image", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Decodes a file with the largest power-of-two sample reached while both width and height
     * still exceed their limits, then optionally applies EXIF rotation. An exception is logged and
     * gives null, or gives the unrotated bitmap if decoding had already succeeded.
     */
    public static Bitmap decodeFileConstrainedToSize(String filePath, int maxWidth, int maxHeight, boolean rotate)
    {
        Bitmap b = null;
        try
        {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);
            int width = o.outWidth;
            int height = o.outHeight;
            int scale = 1;

            // Both sides must exceed their limits to halve again. Example: 4000x3000 with limits
            // 1000x800 becomes 2000x1500 at scale 2, then 1000x750 at scale 4, and stops because
            // 1000 is not above 1000. The int compound assignments truncate each halving.
            while (width > maxWidth && height > maxHeight)
            {
                width *= 0.5;
                height *= 0.5;

                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inJustDecodeBounds = false;

            b = BitmapFactory.decodeFile(filePath, o2);

            if(rotate)
            {
                b = getProperlyOrientedBitmap(filePath, b);
            }

        } catch (Exception e)
        {
            LogEx.d("Exception parsing bitmap from file", e);
        }
        return b;
    }

    /**
     * Reads the EXIF orientation tag from the file and rotates by 90, 180 or 270 degrees to match.
     * Other non-normal values leave the matrix at identity, so no rotation is applied. If the file
     * cannot be read, the bitmap is returned unchanged.
     */
    private static Bitmap getProperlyOrientedBitmap(String path, Bitmap bm)
    {
        //Correct screen orientation
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation != ExifInterface.ORIENTATION_NORMAL)
            {
                Matrix matrix = new Matrix();
                switch(orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bm;
    }


    /**
     * Sorts the caller's list in place by app display name, so that each grid item's position
     * equals its list index. The click handler relies on this to map a tapped position back to its
     * LaunchableData, launch it, and then dismiss the sheet.
     */
    private static void showBottomSheetForResolveInfos(final Activity activity, final List<LaunchableData> launchables)
    {
        final PackageManager pm = activity.getPackageManager();
        final Comparator<ResolveInfo> comparator = new ResolveInfo.DisplayNameComparator(pm);
        Collections.sort(launchables, new Comparator<LaunchableData>()
        {
            @Override
            public int compare(LaunchableData l1, LaunchableData l2)
            {
                return comparator.compare(l1.info, l2.info);
            }
        });

        final BottomSheetBuilder bottomSheetBuilder = new BottomSheetBuilder(activity)
                .grid();
        int rowItem = 0;
        for (LaunchableData data : launchables)
        {
            Drawable icon = data.info.loadIcon(pm);
            CharSequence label = data.info.loadLabel(pm);

            BottomSheetItem bottomSheetItem = new BottomSheetItem();
            bottomSheetItem.drawable = icon;
            bottomSheetItem.text = label;

            bottomSheetBuilder.addItem(bottomSheetItem);
            rowItem++;
        }
        bottomSheetBuilder.listener(new BottomSheetView.OnItemClickListener()
        {
            @Override
            public void onItemClick(BottomSheetDialog dialog, BottomSheetItem item, final int position)
            {
                LaunchableData data = launchables.get(position);
                startActivityFromResolveInfo(activity, data);
                dialog.dismiss();
            }
        });
        bottomSheetBuilder.show();
    }

    /**
     * Targets the chosen activity explicitly by package and class name, so the system shows no
     * chooser of its own, and starts it for result with the entry's request code. setFlags
     * replaces any flags already on the intent. Entries of one kind share an intent, so each
     * launch overwrites the component set by the last one.
     */
    static void startActivityFromResolveInfo(Activity activity, LaunchableData data)
    {
        ActivityInfo info = data.info.activityInfo;
        ComponentName componentName = new ComponentName(info.applicationInfo.packageName,
                info.name);
        data.intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        data.intent.setComponent(componentName);
        activity.startActivityForResult(data.intent, data.requestCode);
    }



    /**
     * An empty or null list shows a no-activity-found alert, a single entry launches with no
     * prompt, and several entries open the bottom sheet.
     */
    public static void handleLaunchables(Activity activity, List<LaunchableData> resolves)
    {
        if(resolves != null && resolves.size() != 0)
        {
            if (resolves.size() == 1)
            {
                startActivityFromResolveInfo(activity, resolves.get(0));
            }
            else
            {
                //More than one intent could be used for resolving. Prompt the user to pick one from a bottom sheet.
                showBottomSheetForResolveInfos(activity, resolves);
            }
        }
        else
        {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.intent_no_activity_found_title))
                    .setMessage(activity.getString(R.string.intent_no_activity_found_message))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Pairs one resolved activity with the intent to send to it and the request code its result
     * will carry.
     */
    public static class LaunchableData
    {
        public final ResolveInfo info;
        public final Intent intent;
        public final int requestCode;

        public LaunchableData(ResolveInfo info, Intent intent, int requestCode)
        {
            this.info = info;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Callback form for launching one LaunchableData.
     */
    public interface ActivityLauncher
    {
        public void launchActivity(LaunchableData data);
    }

    /**
     * Returns a file URI for a new timestamped media file, or null when the folder cannot be
     * created or the type is neither image nor video.
     */
    public static Uri getOutputMediaFileUri(int type)
    {
        File file = getOutputMediaFile(type);
        if(file == null)
        {
            return null;
        }
        else
        {
            return Uri.fromFile(file);
        }
    }

    /**
     * Creates the MyCameraApp folder under public Pictures if needed, then builds a path named
     * IMG_ or VID_ plus a timestamp. It builds the path without creating the file.
     */
    private static File getOutputMediaFile(int type)
    {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // The timestamp has one-second resolution, so two calls within one second give the same
        // path. Locale.US keeps the digits ASCII whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        File mediaFile = null;
        if (type == MEDIA_FILE_TYPE_IMAGE)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        }
        else if (type == MEDIA_FILE_TYPE_VIDEO)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        }

        return mediaFile;
    }
}
