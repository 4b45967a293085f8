package com.ixlezo.mobile.android.app;

/**
 * Creates a safe lazy initialization of {@link PersonalizationManager}
 */
final class PersonalizationManager$LazyHolder {
    /**
     * Built on the first getInstance call; class initialization makes exactly one instance.
     */
    static final PersonalizationManager INSTANCE =  new PersonalizationManager();

    private PersonalizationManager$LazyHolder(){

    }
}
