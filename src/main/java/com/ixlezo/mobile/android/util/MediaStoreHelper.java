/*
 * Loads device images through the support LoaderManager and groups them by MediaStore bucket into
 * PhotoDirectory objects. getPhotoDirs registers PhotoDirLoaderCallbacks under one fixed loader
 * id. The callbacks create a PhotoDirectoryLoader only when read-storage permission is granted.
 * When loading finishes, they either hand the raw cursor to an OnCursorResultListener or build a
 * directory list, led by an "All Images" entry, and pass it to PhotosResultCallback.
 * iterateImagesFolderFirst reads the same cursor columns to order paths so that the first row's
 * bucket comes first.
 */
package com.ixlezo.mobile.android.util;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper
{
  /**
   * Fixed loader id. initLoader with an id already in use in the activity reuses that loader
   * rather than creating another; args are passed through but onCreateLoader does not read them.
   */
  private final static int INDEX_ALL_PHOTOS = 0;

  /**
   * DbUtils key under which the device image paths last read are kept.
   */
  public final static String DB_KEY_MEDIA_STORE = "media_store_images";

  public static void getPhotoDirs(FragmentActivity activity, Bundle args, PhotosResultCallback resultCallback)
    {
    activity.getSupportLoaderManager()
            .initLoader(INDEX_ALL_PHOTOS, args, new PhotoDirLoaderCallbacks(activity, resultCallback));
    }

  public static class PhotoDirLoaderCallbacks  implements LoaderManager.LoaderCallbacks<Cursor>
    {
    /**
     * The counter is checked after being incremented, so the loop stops on the 20th row without
     * adding it; at most 19 images are grouped.
     */
    private final static int MAX_IMAGES = 20;
    private final Context context;
    private final PhotosResultCallback resultCallback;
    private final OnCursorResultListener cursorResultListener;

    public PhotoDirLoaderCallbacks(Context context, PhotosResultCallback resultCallback)
      {
      this.context = context;
      this.resultCallback = resultCallback;
      this.cursorResultListener = null;
      }

    /**
     * The loaded cursor is handed to the listener as it is, instead of being sorted into
     * directories.
     */
    public PhotoDirLoaderCallbacks(Context context, OnCursorResultListener cursorResultListener)
      {
      this.context = context;
      this.resultCallback = null;
      this.cursorResultListener = cursorResultListener;
      }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
      {
      // Without storage read permission no loader is created.
      if(!PermissionUtils.alreadyHasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
        return null;
        }

      return new PhotoDirectoryLoader(context);
      }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
      // A null cursor ends the method before either callback runs.
      if(cursor == null) return;
      // The raw-cursor constructor takes priority: grouping is skipped entirely.
      if(cursorResultListener != null)
        {
        cursorResultListener.onCursorResult(loader, cursor);
        return;
        }
      List<PhotoDirectory> directories = new ArrayList<>();
      PhotoDirectory photoDirectoryAll = new PhotoDirectory();
      photoDirectoryAll.setName("All Images");
      photoDirectoryAll.setId("ALL");

      int count = 0;
      // Resets to before the first row, so a cursor delivered again is read from the start.
      cursor.moveToPosition(-1);
      while(cursor.moveToNext())
        {
        int imageId =
            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        String bucketId =
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
        String name = cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        String path = "file://" + cursor.getString(
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        count++;
        if(count >= MAX_IMAGES){ break; }

        PhotoDirectory photoDirectory = new PhotoDirectory();
        photoDirectory.setId(bucketId);
        photoDirectory.setName(name);

        // The lookup compares a freshly built directory (id and name only) through
        // PhotoDirectory's equals. The first image of a bucket supplies its cover path and date
        // added.
        if(!directories.contains(photoDirectory))
          {
          photoDirectory.setCoverPath(path);
          photoDirectory.addPhoto(imageId, path);
          photoDirectory.setDateAdded(cursor.getLong(
              cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
          directories.add(photoDirectory);
          }
        else
          {
          directories.get(directories.indexOf(photoDirectory))
                     .addPhoto(imageId, path);
          }
        photoDirectoryAll.addPhoto(imageId, path);
        }
      // The aggregate's cover is its first path. With no rows it gets no cover, but it is still
      // added.
      if(photoDirectoryAll.getPhotoPaths().size() > 0)
        {
        photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));
        }
      // The aggregate entry goes to index 0, ahead of the bucket directories, which stay in
      // first-seen order.
      directories.add(0, photoDirectoryAll);
      if(resultCallback != null)
        {
        resultCallback.onResultCallback(directories);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }
    }

  public interface PhotosResultCallback
  {
    void onResultCallback(List<PhotoDirectory> directories);
  }

  public interface OnCursorResultListener
  {
    void onCursorResult(Loader<Cursor> loader, Cursor cursor);
  }

  /**
   * The image paths ("file://" + path) of a PhotoDirectoryLoader cursor: first those in the folder
   * of the cursor's first (newest) image, then the others, each group in cursor order.
   */
  public static List<String> iterateImagesFolderFirst(Cursor cursor)
    {
    List<String> folderPaths = new ArrayList<>();
    List<String> otherPaths = new ArrayList<>();
    String folderId = null;
    // Resets the cursor so a cursor that was read before is walked from its first row.
    cursor.moveToPosition(-1);
    while(cursor.moveToNext())
      {
      String bucketId =
          cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
      String path = "file://" + cursor.getString(
          cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
      // folderPaths is empty only before the first row, so folderId is taken from that row alone.
      // Example: buckets A, B, A, C give paths A1, A3, B2, C4. TextUtils.equals also matches two
      // null bucket ids.
      if(folderPaths.isEmpty())
        {
        folderId = bucketId;
        }
      if(TextUtils.equals(folderId, bucketId))
        {
        folderPaths.add(path);
        }
      else
        {
        otherPaths.add(path);
        }
      }
    folderPaths.addAll(otherPaths);
    return folderPaths;
    }
}
