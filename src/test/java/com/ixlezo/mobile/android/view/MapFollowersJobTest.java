/*
 * Opens map m1 as a signed-in user, follows its follower count to the followers screen, then goes
 * back and uses the creators line to open the editors list. The creators text is a Spanned that
 * carries ClickableSpans, and a link is triggered by calling the span's onClick with the text
 * view.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** See who follows a map and who edits it. */
@RunWith(RobolectricTestRunner.class)
public class MapFollowersJobTest {

    @Test
    public void followersAndEditorsOfAMap() {
        AppHarness app = new AppHarness();
        app.signIn("ben");
        Activity map = app.start(IntentUtils.getCollectionIntent(AppHarness.context(), "m1"));

        Activity followers = app.clickText("2 followers");
        assertTrue(followers instanceof CollectionFollowersActivity);
        assertTrue(AppHarness.texts(followers).containsAll(Arrays.asList("Chloe Lindqvist", "Devraj Patel")));

        app.pressBack();
        TextView creators = (TextView) map.findViewById(R.id.creators);
        assertEquals("By ana and 1 other", creators.getText().toString());
        // getSpans over the whole text collects every link; index 1 is the one the test expects to
        // open the full editors list.
        ClickableSpan[] links = ((Spanned) creators.getText()).getSpans(0, creators.length(), ClickableSpan.class);
        links[1].onClick(creators);
        // The activity started by the span is obtained through app.follow() and must be a
        // UsersListActivity listing both editors.
        Activity editors = app.follow();
        assertTrue(editors instanceof UsersListActivity);
        assertTrue(AppHarness.texts(editors).containsAll(Arrays.asList("Ana Reyes", "Ben Okafor")));
    }
}
