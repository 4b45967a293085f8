/*
 * Groups photos under one directory record, filled in through setters and addPhoto, with equality
 * and hashing based only on id and name.
 */
package com.ixlezo.mobile.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of {@link Photo}s.
 */
public class PhotoDirectory {

    private String name;
    private String coverPath;
    private String id;
    private long dateAdded;
    /**
     * Starts empty so addPhoto works before setPhotos is ever called.
     */
    private List<Photo> photos = new ArrayList<>();

    public void addPhoto(int id, String path) {
        this.photos.add(new Photo(id, path));
    }

    @Override public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (!(o instanceof PhotoDirectory))
            return false;
        else {
            final PhotoDirectory dir = (PhotoDirectory) o;
            // Requires id and name to be non-null; cover path, date and photos play no part in
            // equality.
            return this.id.equals(dir.id) && this.name.equals(dir.name);
        }
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new list in photo order, so editing it leaves the directory unchanged.
     */
    public List<String> getPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>(photos.size());
        for (Photo photo: photos)
            paths.add(photo.getPath());

        return paths;
    }

    /**
     * Returns the stored list itself, so the caller's changes show up here.
     */
    public List<Photo> getPhotos() {
        return this.photos;
    }

    @Override public int hashCode() {
        // Uses the same two fields as equals, so equal directories hash alike.
        return 31 * id.hashCode() + name.hashCode();
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotos(List<Photo> photos) {
        // Stores the given list as is, so later addPhoto calls add to that same list.
        this.photos = photos;
    }
}
