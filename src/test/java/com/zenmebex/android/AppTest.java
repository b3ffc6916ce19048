package com.zenmebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.stubs.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    AppStart host;

    @Before
    public void startHost() throws Exception {
        host = new AppStart().startHost();
    }

    @After
    public void stopHost() {
        host.server.stop();
    }

    FeatureActivity openAndSync() {
        FeatureActivity activity = Robolectric.buildActivity(FeatureActivity.class).setup().get();
        host.runServicesUntilSyncStops(1);
        AppStart.idleUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        return activity;
    }

    static List<String> screen(FeatureActivity activity) {
        List<String> shown = new ArrayList<>();
        ViewGroup buttons = activity.findViewById(R.id.feature_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            TextView badge = button.findViewById(R.id.badge);
            shown.add((button.findViewById(R.id.icon).getVisibility() == View.GONE ? "# " : "")
                    + ((TextView) button.findViewById(R.id.label)).getText()
                    + (badge.getVisibility() == View.VISIBLE ? " (" + badge.getText() + ")" : ""));
        }
        return shown;
    }

    @Test
    public void startShowsTheNavigationOfTheFirstAccessibleGathering() {
        assertEquals(Arrays.asList("# Program", "My Schedule (3)", "Exhibitors &\nSponsors", "Info /\nTravel"),
                screen(openAndSync()));
    }

    @Test
    public void badgeOfNothingScheduledIsHidden() throws Exception {
        Files.writeString(host.data.resolve("gatherings/1/meetings.json"), "[]");
        Files.writeString(host.data.resolve("gatherings/1/favorites/events.json"), "[]");
        assertEquals("My Schedule", screen(openAndSync()).get(1));
    }

    @Test
    public void clickSwitchesToTheFeature() {
        FeatureActivity activity = openAndSync();
        ((ViewGroup) activity.findViewById(R.id.feature_buttons)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11, started.getLongExtra("feature_id", 0));
        assertEquals("schedule", started.getStringExtra("feature_type"));
    }

    @Test
    public void appIsActiveWhileAnActivityIsStartedAndThenSyncsItsConfiguration() {
        assertFalse(host.application.isApplicationActive());
        while (shadowOf(host.application).getNextStartedService() != null) {
        }
        ActivityController<FeatureActivity> controller = Robolectric.buildActivity(FeatureActivity.class).setup();

        assertTrue(host.application.isApplicationActive());
        assertEquals(AppConfigurationSyncService.class.getName(),
                shadowOf(host.application).getNextStartedService().getComponent().getClassName());
        controller.stop();
        assertFalse(host.application.isApplicationActive());
    }
}
