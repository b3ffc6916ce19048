/*
 * Drives gathering sync, user-entity upload and configuration sync against a stub host that serves
 * JSON files from a data directory. Tests edit those files or the resolver, run sync until it has
 * stopped the required number of times, then count rows through the providers. The host is started
 * before each test and its server stopped after it. Upload and rescheduling are checked through
 * the shadow AlarmManager's next alarm.
 */
package com.zenmebex.android.services;

import static com.zenmebex.android.data.providers.ProvidersTest.cv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.view.View;

import com.google.gson.Gson;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.GatheringUploader;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.InfoProvider;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.MeetingProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.stubs.AppStart;
import com.zenmebex.android.util.BroadcastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    AppStart host;
    ContentResolver resolver;

    @Before
    public void startHost() throws Exception {
        host = new AppStart().startHost();
        resolver = host.application.getContentResolver();
    }

    @After
    public void stopHost() {
        host.server.stop();
    }

    /**
     * Reloads the configuration and then runs services until sync has stopped `stops` times. A
     * second sync in the same test therefore passes 2. It returns the first gathering of the fresh
     * configuration.
     */
    Gathering sync(int stops) {
        host.application.reloadConfiguration();
        host.runServicesUntilSyncStops(stops);
        return host.application.getAppConfiguration().getGatherings().get(0);
    }

    int count(Uri uri) {
        return count(uri, null);
    }

    int count(Uri uri, String selection) {
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Converts the gap between the next alarm's trigger time and now into whole minutes, rounding
     * to absorb the few milliseconds the test itself takes.
     */
    static long alarmDelayMinutes(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return Math.round((shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void syncLoadsTheResourcesOfAccessibleGatheringsOnly() throws Exception {
        // Gathering 2 gets a members file, but it is not accessible in the configuration, so its
        // provider must stay empty.
        Files.createDirectories(host.data.resolve("gatherings/2"));
        Files.writeString(host.data.resolve("gatherings/2/members.json"), "[{\"_id\": 1}]");
        int[] starts = {0};
        BroadcastUtils.registerLocalBroadcastReceiver(host.application, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                starts[0]++;
            }
        }, new android.content.IntentFilter(GatheringSyncService.ACTION_START));

        // One sync must broadcast ACTION_START exactly once, counted by the receiver registered
        // above.
        Gathering gathering = sync(1);

        assertEquals(1, starts[0]);
        assertNotNull(gathering.getLastSyncDate());
        assertEquals(2, count(ExhibitorProvider.getContentUri(1)));
        assertEquals(2, count(InfoProvider.getContentUri(1)));
        assertEquals(0, count(MemberProvider.getContentUri(2)));
    }

    @Test
    public void withTwoAccessibleGatheringsTheFirstIsLoaded() throws Exception {
        Path configuration = host.data.resolve("app_configuration.json");
        // Making every gathering accessible must still load only the first one, so gathering 1's
        // counts stay the same.
        Files.writeString(configuration, Files.readString(configuration).replace("\"accessible\": false", "\"accessible\": true"));

        sync(1);

        assertEquals(2, count(InfoProvider.getContentUri(1)));
        assertEquals(2, count(MeetingProvider.getContentUri(1)));
    }

    @Test
    public void aRowWithAFieldTheTableLacksIsStored() throws Exception {
        // Row 2 has a field the infos table has no column for. The sync must still store both rows
        // rather than fail the batch.
        Files.writeString(host.data.resolve("gatherings/1/infos.json"), "[{\"_id\":1,\"name\":\"A\"},{\"_id\":2,\"name\":\"B\",\"subtitle\":\"x\"}]");

        sync(1);

        assertEquals(2, count(InfoProvider.getContentUri(1)));
    }

    @Test
    public void resyncOfUnchangedResourcesChangesNothing() {
        sync(1);
        // The local edit survives the second sync, showing unchanged server resources are not
        // written again.
        resolver.update(InfoProvider.getContentUri(1, 1), cv("name", "Edited"), null, null);

        sync(2);

        try (Cursor cursor = resolver.query(InfoProvider.getContentUri(1, 1), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Edited", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
    }

    @Test
    public void disablingAFeatureUnloadsItsResourcesButNotDirtyRows() throws Exception {
        sync(1);
        // Marking the exhibitor favorites dirty must keep them through the unload that follows.
        resolver.update(FavoriteResourceProvider.getExhibitorsContentUri(1), cv("dirty_at", "2026-05-04T10:00:00Z"), null, null);
        Path configuration = host.data.resolve("app_configuration.json");
        // Disabling the exhibitors feature empties the exhibitor table, while the dirty favorite
        // row stays.
        Files.writeString(configuration, Files.readString(configuration)
                .replace("\"Exhibitors & Sponsors\", \"enabled\": true", "\"Exhibitors & Sponsors\", \"enabled\": false"));

        sync(2);

        assertEquals(0, count(ExhibitorProvider.getContentUri(1)));
        assertEquals(1, count(FavoriteResourceProvider.getExhibitorsContentUri(1)));
    }

    @Test
    public void syncPausesBadgeLoadersAndShowsProgress() {
        FeatureActivity activity = host.openAndSync();
        Gathering gathering = host.application.getAppConfiguration().getGatherings().get(0);
        // The badge loader's id is the hashCode of the first feature in the first section, so this
        // lookup follows that id scheme.
        Loader<?> badgeLoader = activity.getSupportLoaderManager()
                .getLoader(gathering.getConfiguration().getFeatureSections().get(0).getFeatures().get(0).hashCode());
        View progress = activity.findViewById(R.id.progress);

        BroadcastUtils.sendLocal(activity, new Intent(GatheringSyncService.ACTION_START));
        // The local broadcast reaches the activity through the main looper, so it must be drained
        // before the loader and progress view are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(badgeLoader.isStarted());
        assertEquals(View.VISIBLE, progress.getVisibility());

        BroadcastUtils.sendLocal(activity, new Intent(GatheringSyncService.ACTION_STOP));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badgeLoader.isStarted());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void uploadSendsDirtyRowsClearsThemAndReschedules() throws Exception {
        sync(1);
        resolver.insert(LikeProvider.getContentUri(1), cv("_id", 101, "dirty_at", "2026-05-04T10:00:00Z"));
        // Like 102 is clean, so only like 101 should reach the server.
        resolver.insert(LikeProvider.getContentUri(1), cv("_id", 102));

        host.service(UserEntityUploadService.class.getName()).onStartCommand(new Intent(), 0, 1);

        // The upload runs in the background, so the test waits until both likes read as clean. The
        // stub server writes the received body to likes.json, which must hold only the dirty row's
        // id.
        AppStart.idleUntil(() -> count(LikeProvider.getContentUri(1), "dirty_at IS NULL") == 2);
        assertEquals("[{\"_id\":101}]", Files.readString(host.data.resolve("gatherings/1/likes.json")).trim());
        assertEquals(Scheduler.DEFAULT_DELAY_MINUTES, alarmDelayMinutes(host.application));
    }

    @Test
    public void failedUploadKeepsRowsDirty() throws Exception {
        resolver.insert(LikeProvider.getContentUri(1), cv("_id", 101, "dirty_at", "2026-05-04T10:00:00Z"));
        // A bare gathering with id 1, pointed at a mock server that answers 500, so the uploader
        // is exercised without the stub host.
        Gathering gathering = new Gson().fromJson("{\"id\": 1}", Gathering.class);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(500));
            gathering.setEndpoint(new Endpoint(server.url("/").toString()));

            new GatheringUploader(host.application.getResources(), resolver, gathering).upload();

            assertEquals("/gatherings/1/likes", server.takeRequest().getPath());
        }
        // After the failed POST to the likes path, the row must still be dirty so a later upload
        // retries it.
        assertEquals(1, count(LikeProvider.getContentUri(1), "dirty_at IS NOT NULL"));
    }

    @Test
    public void configurationSyncReloadsOnlyWhileTheAppIsActiveAndReschedules() throws Exception {
        host.service(AppConfigurationSyncService.class.getName()).onStartCommand(new Intent(), 0, 1);
        // The configuration sync works off the main thread. The sleep and idle give it time to
        // finish before the assertions. Afterwards the gatherings list is still empty and the next
        // alarm sits at the default delay.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.application.getAppConfiguration().getGatherings().isEmpty());
        assertEquals(Scheduler.DEFAULT_DELAY_MINUTES, alarmDelayMinutes(host.application));
    }
}
