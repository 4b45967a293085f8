/*
 * Parses config JSON with plain Gson and asks UpdateUtils which update the installed version
 * needs. The cases check that dotted versions are compared as numbers, part by part, not as text.
 */
package com.ixlezo.mobile.android.util;

import com.google.gson.Gson;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.model.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The update the config asks of the installed version 3.7.3, versions compared number by number. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    private static UpdateUtils.UpdateType updateFor(String json) {
        return UpdateUtils.getUpdateType(AppHarness.context(), new Gson().fromJson(json, Config.class));
    }

    @Test
    public void hardWhenBelowTheHardVersion() {
        // 3.7.3 is below 3.10.0 because 7 < 10 in the second part, even though "3.7" sorts after
        // "3.1" as text.
        assertEquals(UpdateUtils.UpdateType.HARD,
                updateFor("{\"hard_update_version\": \"3.10.0\", \"soft_update_version\": \"4.0\"}"));
    }

    @Test
    public void softWhenBelowOnlyTheSoftVersion() {
        // Being equal to the hard version is not below it, while 3 < 10 in the last part puts it
        // below the soft version.
        assertEquals(UpdateUtils.UpdateType.SOFT,
                updateFor("{\"hard_update_version\": \"3.7.3\", \"soft_update_version\": \"3.7.10\"}"));
    }

    @Test
    public void noneAtOrAboveBothOrWithoutConfig() {
        assertEquals(UpdateUtils.UpdateType.NONE,
                updateFor("{\"hard_update_version\": \"3.7\", \"soft_update_version\": \"3.7.3.0\"}"));
        assertEquals(UpdateUtils.UpdateType.NONE, updateFor("{}"));
        // A null config, like a config without versions, asks for no update.
        assertEquals(UpdateUtils.UpdateType.NONE, UpdateUtils.getUpdateType(AppHarness.context(), null));
    }
}
