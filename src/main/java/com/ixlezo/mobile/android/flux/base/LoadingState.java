/*
 * The four states a loading store moves through; stores begin Idle.
 */
package com.ixlezo.mobile.android.flux.base;

public enum LoadingState
{
    Idle,
    Loading,
    Complete,
    Failed
}
