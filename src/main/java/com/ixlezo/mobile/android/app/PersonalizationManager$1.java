/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixlezo.mobile.android.app;

class PersonalizationManager$1 {
}
