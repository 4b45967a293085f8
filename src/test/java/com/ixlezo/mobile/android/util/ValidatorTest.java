/*
 * Calls Validator.getMessage with a value and two flags and checks the message returned, where an
 * empty string means the value passes.
 */
package com.ixlezo.mobile.android.util;

import com.ixlezo.mobile.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** What the account forms tell of a typed value. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void invalidValueGetsTheLimitsAndMissingOneTheRequest() {
        assertEquals("Usernames have 3 to 25 letters, digits or underscores",
                Validator.USERNAME.getMessage(AppHarness.context(), "ana_", true, true));
        // Spaces alone count as missing, so the value is trimmed before the check.
        assertEquals("Please enter a password", Validator.PASSWORD.getMessage(AppHarness.context(), "   ", true, true));
    }

    @Test
    public void trimmedValidValueAndOptionalEmptyOnePass() {
        assertEquals("", Validator.EMAIL.getMessage(AppHarness.context(), " ana@fernhaven.example ", true, true));
        // With the first flag false, an empty value passes, as for an optional field.
        assertEquals("", Validator.CITY.getMessage(AppHarness.context(), "", false, true));
    }
}
