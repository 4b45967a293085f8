package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.IxlezoObject$ObjectType;
import com.google.gson.a.c;

import java.util.Observable;

public class ActivityObject extends Observable {

    /**
     * Each constant is also the annotation key for its field below, so renaming one changes both.
     */
    public static final String TYPE = "type";
    private static final String ID = "id";
    private static final String NAME = "name";


    @c(a = TYPE)
    public IxlezoObject$ObjectType mType;
    @c(a = ID)
    public String mId;
    @c(a = NAME)
    public String mName;

}
