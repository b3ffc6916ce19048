/*
 * Robolectric tests that start the app against a test server from AppStart, open the feature
 * screen and compare the launcher's rendered lines. Each test gets a fresh host, which is stopped
 * afterwards. A test can rewrite the served JSON files under host.data before or during the test
 * to change what a sync loads.
 */
package com.zenmebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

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
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    AppStart host;

    @Before
    public void startHost() throws Exception {
        host = new AppStart().startHost();
    }

    @After
    public void stopHost() {
        // Stopping the server in @After frees it even when the test fails.
        host.server.stop();
    }

    @Test
    public void startShowsTheNavigationOfTheFirstAccessibleGathering() {
        // Expected: the gathering heading, then one entry per feature button, with the schedule
        // button carrying a badge of 3 from the served data.
        assertEquals(Arrays.asList("== Program ==", "[My Schedule] badge 3", "[Exhibitors &\\nSponsors]", "[Info /\\nTravel]"),
                AppStart.screen(host.openAndSync()));
    }

    @Test
    public void badgeOfNothingScheduledIsHidden() throws Exception {
        // With both meetings and favorite events emptied, nothing is scheduled, so the second line
        // has no badge.
        Files.writeString(host.data.resolve("gatherings/1/meetings.json"), "[]");
        Files.writeString(host.data.resolve("gatherings/1/favorites/events.json"), "[]");
        assertEquals("[My Schedule]", AppStart.screen(host.openAndSync()).get(1));
    }

    @Test
    public void reloadShowsARenamedFeatureOnTheOpenLauncher() throws Exception {
        FeatureActivity activity = host.openAndSync();
        Path configuration = host.data.resolve("app_configuration.json");
        Files.writeString(configuration, Files.readString(configuration).replace("My Schedule", "Agenda"));

        // The reload starts sync services. Running them with runServicesUntilSyncStops(2) and then
        // waiting for the loaders lets the renamed label reach the activity that is already open.
        host.application.reloadConfiguration();
        host.runServicesUntilSyncStops(2);
        AppStart.idleUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());

        assertEquals(Arrays.asList("== Program ==", "[Agenda] badge 3", "[Exhibitors &\\nSponsors]", "[Info /\\nTravel]"),
                AppStart.screen(activity));
    }

    @Test
    public void clickSwitchesToTheFeature() {
        FeatureActivity activity = host.openAndSync();
        ((ViewGroup) activity.findViewById(R.id.feature_buttons)).getChildAt(1).performClick();
        // Idling the main looper runs the work the click posted before the assertions check it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), started.getComponent().getClassName());
        // The second button opens feature 11 of type schedule, and the launcher finishes itself.
        assertEquals(11, started.getLongExtra("feature_id", 0));
        assertEquals("schedule", started.getStringExtra("feature_type"));
    }

    @Test
    public void appIsActiveWhileAnActivityIsStartedAndThenSyncsItsConfiguration() {
        assertFalse(host.application.isApplicationActive());
        // Drains the services started during setup, so the next started service is the one that
        // starting the activity causes.
        while (shadowOf(host.application).getNextStartedService() != null) {
        }
        ActivityController<FeatureActivity> controller = Robolectric.buildActivity(FeatureActivity.class).setup();

        assertTrue(host.application.isApplicationActive());
        assertEquals(AppConfigurationSyncService.class.getName(),
                shadowOf(host.application).getNextStartedService().getComponent().getClassName());
        // Stopping the only started activity makes the app inactive again.
        controller.stop();
        assertFalse(host.application.isApplicationActive());
    }
}
