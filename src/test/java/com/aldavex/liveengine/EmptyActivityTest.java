/*
 * Runs EmptyActivity under Robolectric with empty database and remote-config JSON, and checks that
 * its screen carries nothing but the app-disabled text.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The disabled-app screen. */
@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void showsOnlyTheDisabledMessage() {
        TestData.database("{}");
        TestData.remoteConfig("{}");
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content root must hold exactly one child, and that child must be a TextView showing
        // the app_disabled string.
        assertEquals(1, content.getChildCount());
        assertEquals(activity.getString(R.string.app_disabled), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
