/*
 * Checks that the package's launcher intent opens LoadActivity, and that its start button starts
 * UnityPlayerActivity and finishes the loading screen.
 */
package com.norvatix.sys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.R;
import com.norvatix.sys.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadActivityTest extends AppTestBase {
    @Test
    public void startButtonOpensTheArScreenAndFinishes() throws Exception {
        // Taking the intent from the package manager ties the test to the manifest's launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadActivity.class.getName(), launch.getComponent().getClassName());
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();

        activity.findViewById(R.id.bt_home_start).performClick();

        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
