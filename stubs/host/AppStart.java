/*
 * The app's start, with Robolectric as its host: this class plays the device's part and no more.
 * It starts ApiServer on loopback over a temporary copy of stubs/api/data, points the api_url
 * setting at it, opens FeatureActivity, runs the services that the app asked Android to start
 * (and the alarms it set, once) until the gathering sync has stopped, then prints what the screen
 * shows and the rows that each synced provider holds. Run it with stubs/start.
 */
package com.zenmebex.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * startHost must run first, because its receiver counts the ACTION_STOP broadcasts that every
 * later wait compares with syncStops. That count is cumulative, so the wait after fireAlarms asks
 * for 2. Services are driven by hand on the test thread, one instance per class name. idleUntil
 * drains the main looper and polls every 20 ms for up to 20 s.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public final Application application = (Application) RuntimeEnvironment.getApplication();
    public final Map<String, Service> services = new HashMap<>();
    public int syncStops;
    public ApiServer server;
    public Path data;

    /**
     * Starts ApiServer over a copy of stubs/api/data, points api_url at it and makes
     * GatheringSyncService bindable, as the device would.
     */
    public AppStart startHost() throws IOException {
        data = Files.createTempDirectory("api-data");
        Path source = Paths.get("stubs/api/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        server = new ApiServer(data, 0);
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("api_url", server.getUrl()).commit();
        Service syncService = service(GatheringSyncService.class.getName());
        // The binder comes from calling onBind with null, whereas Android hands the binding Intent
        // to onBind.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, GatheringSyncService.class), syncService.onBind(null));
        BroadcastUtils.registerLocalBroadcastReceiver(application, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncStops++;
            }
        }, new IntentFilter(GatheringSyncService.ACTION_STOP));
        return this;
    }

    /**
     * The one instance of a service, created on first use, as Android keeps it.
     */
    public Service service(String className) {
        return services.computeIfAbsent(className, name -> {
            try {
                return (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Runs the services that the app asked to start until the sync has stopped the given number
     * of times.
     */
    public void runServicesUntilSyncStops(int stops) {
        idleUntil(() -> {
            for (Intent intent = shadowOf(application).getNextStartedService(); intent != null;
                    intent = shadowOf(application).getNextStartedService()) {
                // Every start gets flags 0 and startId 1, whereas Android gives each start of a
                // service its own increasing startId.
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
            }
            return syncStops >= stops;
        });
    }

    /**
     * Fires each alarm that the app has set, once.
     */
    public void fireAlarms() throws Exception {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarm.operation.send();
        }
    }

    /**
     * Runs the main looper's work, and waits for other threads, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens FeatureActivity and runs the app's services until the sync has stopped and the badge
     * loaders are done.
     */
    public FeatureActivity openAndSync() {
        FeatureActivity activity = Robolectric.buildActivity(FeatureActivity.class).setup().get();
        runServicesUntilSyncStops(1);
        idleUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        return activity;
    }

    /**
     * What the screen shows: "== header ==" for a section, "[label] badge N" for a button.
     */
    public static List<String> screen(FeatureActivity activity) {
        List<String> shown = new ArrayList<>();
        ViewGroup buttons = activity.findViewById(R.id.feature_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            String label = ((TextView) button.findViewById(R.id.label)).getText().toString().replace("\n", "\\n");
            TextView badge = button.findViewById(R.id.badge);
            shown.add(button.findViewById(R.id.icon).getVisibility() == View.GONE ? "== " + label + " =="
                    : "[" + label + "]" + (badge.getVisibility() == View.VISIBLE ? " badge " + badge.getText() : ""));
        }
        return shown;
    }

    @Test
    public void start() throws Exception {
        startHost();
        FeatureActivity activity = openAndSync();
        fireAlarms();
        runServicesUntilSyncStops(2);
        idleUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());

        System.out.println("API server: " + server.getUrl());
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String shown : screen(activity)) {
            System.out.println("  " + shown);
        }
        for (Gathering gathering : application.getAppConfiguration().getGatherings()) {
            if (!gathering.isAccessible()) {
                continue;
            }
            System.out.println("Gathering " + gathering.getId() + ", last synced " + gathering.getLastSyncDate() + ":");
            for (ResourceDependency resource : gathering.getConfiguration().getDependentResources()) {
                try (Cursor cursor = application.getContentResolver().query(resource.getContentUri(), null, null, null, null)) {
                    System.out.println("  " + resource.getResourceId() + " (" + cursor.getCount() + " rows)");
                    while (cursor.moveToNext()) {
                        StringBuilder row = new StringBuilder("    ");
                        for (int column = 0; column < cursor.getColumnCount(); column++) {
                            row.append(column == 0 ? "" : ", ").append(cursor.getColumnName(column)).append('=').append(cursor.getString(column));
                        }
                        System.out.println(row);
                    }
                }
            }
        }
        server.stop();
    }
}
