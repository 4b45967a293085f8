package com.ixlezo.mobile.android.util.holder;

/**
 * Row layouts of the app's menu dialogs. Each is a layout whose root is the TextView showing the
 * option.
 */
public class MenuDialogHolder {

    /**
     * Rows of the dialog listing the ways to add a photo.
     */
    public static final int TYPE_PHOTO_CHOOSER = android.R.layout.select_dialog_item;

    private MenuDialogHolder() {}
}
