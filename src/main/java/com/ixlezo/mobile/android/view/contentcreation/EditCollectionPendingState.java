/*
 * Holds unsaved edits to a collection: title, description, privacy, a cover-image change, and
 * editor and email invitations recorded as differences from the saved collection.
 * initFromCollection seeds the plain fields from a UserCollection and clears every pending change.
 * addEditor and removeEditor match users by id and cancel each other, so undoing an edit leaves no
 * trace. The list getters return the live internal lists, so changes made by callers alter this
 * state directly.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.graphics.Bitmap;

import com.ixlezo.mobile.android.model.PrivacyLevel;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;

import java.util.ArrayList;
import java.util.List;

public class EditCollectionPendingState {
    /**
     * Used until initFromCollection overwrites it.
     */
    private PrivacyLevel                    mPrivacyLevel = PrivacyLevel.PUBLIC;
    private String                          mTitle;
    private String                          mDescription;
    private Bitmap                          mNewCoverImage = null;
    private boolean                         mRemoveCoverImage = false;
    private final ArrayList<User>           mRemovedEditors = new ArrayList<>();
    private final ArrayList<User>           mAddedEditors = new ArrayList<>();
    private final ArrayList<String>         mAddedEmails = new ArrayList<>();

    /**
     * collection must not be null.
     */
    public void initFromCollection(UserCollection collection) {
        mTitle = collection.getName();
        mDescription = collection.mDescription;
        mPrivacyLevel = PrivacyLevel.fromValue(collection.mPrivacyLevel);
        mNewCoverImage = null;
        mRemoveCoverImage = false;
        mRemovedEditors.clear();
        mAddedEditors.clear();
        mAddedEmails.clear();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Bitmap getNewCoverImage() {
        return mNewCoverImage;
    }

    public void setNewCoverImage(Bitmap newCoverImage) {
        mNewCoverImage = newCoverImage;
    }

    public boolean shouldRemoveCoverImage() {
        return mRemoveCoverImage;
    }

    public void setRemoveCoverImage(boolean removeCoverImage) {
        mRemoveCoverImage = removeCoverImage;
    }

    /**
     * Drops both a newly picked cover image and a pending removal, leaving the saved cover
     * untouched.
     */
    public void clearBitmapChanges() {
        mNewCoverImage = null;
        mRemoveCoverImage = false;
    }

    public PrivacyLevel getPrivacyLevel() {
        return mPrivacyLevel;
    }

    public void setPrivacyLevel(PrivacyLevel privacyLevel) {
        mPrivacyLevel = privacyLevel;
    }

    public ArrayList<User> getRemovedEditors() {
        return mRemovedEditors;
    }

    public ArrayList<User> getAddedEditors() {
        return mAddedEditors;
    }

    public void clearAddedEditors() {
        mAddedEditors.clear();
    }

    public void clearAddedEmails() {
        mAddedEmails.clear();
    }

    public void clearRemovedEditors() {
        mRemovedEditors.clear();
    }

    public ArrayList<String> getAddedEmails() {
        return mAddedEmails;
    }

    /**
     * Removes only the first exact, case-sensitive match; if none is found, nothing changes.
     */
    public void removePendingEmail(String email) {
        for (int pending = 0; pending < mAddedEmails.size(); ++pending) {
            if (mAddedEmails.get(pending).equals(email)) {
                mAddedEmails.remove(pending);
                break;
            }
        }
    }

    /**
     * No duplicate check; the same address can be queued twice.
     */
    public void addEmail(String email) {
        mAddedEmails.add(email);
    }

    public void setEmails(List<String> emails) {
        mAddedEmails.clear();
        mAddedEmails.addAll(emails);
    }

    /**
     * Each user goes through addEditor, so anyone in the removed list is taken back out of it
     * instead of being added, and duplicates are skipped.
     */
    public void setPendingEditors(List<User> pendingEditors) {
        mAddedEditors.clear();
        for (User u : pendingEditors)
            addEditor(u);
    }

    /**
     * Each user goes through removeEditor, so a user still pending addition is dropped from the
     * added list instead of being recorded as removed.
     */
    public void setRemovedEditors(List<User> removedEditors) {
        mRemovedEditors.clear();
        for (User u : removedEditors)
            removeEditor(u);
    }

    /**
     * Returns true only if the user was in the added list and was taken out.
     */
    public boolean removePendingEditor(User user) {
        int pendingIndex = userIndex(mAddedEditors, user);
        if (pendingIndex >= 0) {
            mAddedEditors.remove(pendingIndex);
            return true;
        }

        return false;
    }

    public void removeEditor(User user) {
        if (!removePendingEditor(user)) {
            mRemovedEditors.add(user);
        }
    }

    /**
     * Returns the first index whose id equals the user's id, or -1. Every user in group must have
     * a non-null id.
     */
    public int userIndex(List<User> group, User user) {
        String id = user.getId();

        for (int i = 0; i < group.size(); ++i) {
            User compare = group.get(i);
            if (compare.getId().equals(id))
                return i;
        }

        return -1;
    }

    /**
     * Example: removeEditor(A) on a saved editor gives removed=[A]; addEditor(A) then empties
     * removed and leaves added empty, so there is no net change.
     */
    public void addEditor(User user) {
        int removedIndex = userIndex(mRemovedEditors, user);
        if (removedIndex != -1) {
            mRemovedEditors.remove(removedIndex);
        } else if (userIndex(mAddedEditors, user) == -1) {
            mAddedEditors.add(user);
        }
    }
}
