package com.ixlezo.mobile.android.devsettings;
