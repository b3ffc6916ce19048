/*
 * Application singleton that counts started activities, holds the current AppConfiguration and
 * reloads it from the API server. When the first activity starts, it starts
 * AppConfigurationSyncService. reloadConfiguration fetches app_configuration on its own thread and
 * gives each gathering the Endpoint. It carries over the ETag store from the same-id gathering of
 * the previous configuration, swaps the new configuration in, and starts GatheringSyncService for
 * the first accessible gathering. Activities find their gathering by the gathering_id in their
 * intent extras.
 */
package com.zenmebex.android;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.net.URI;

import okhttp3.Response;

/**
 * Holds the app configuration, which it reloads from the API server at the base URL of the
 * api_url setting. The app is active while one of its activities is started.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {
	final static String LOG_TAG = "com.CJB.gd.events.Application";

	/**
	 * Volatile because reloadConfiguration replaces it from a background thread while the main
	 * thread reads it, so readers see either the old or the new object. It starts empty, so
	 * lookups before the first load find no gathering rather than failing.
	 */
	volatile AppConfiguration appConfiguration = new AppConfiguration();
	/**
	 * Changed only by the lifecycle callbacks below, which run on the main thread.
	 */
	int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
		UserEntityUploadService.execute(this);
	}

	public boolean isApplicationActive() {
		return startedActivities > 0;
	}

	public AppConfiguration getAppConfiguration() {
		return appConfiguration;
	}

	/**
	 * The gathering whose id is the bundle's gathering_id, or null.
	 */
	public Gathering getGathering(Bundle extras) {
		// Bundle.getLong returns 0 when the key is absent, so a bundle without gathering_id looks
		// up id 0.
		return extras == null ? null : getGathering(extras.getLong("gathering_id"));
	}

	/**
	 * Linear search of the current configuration; if ids repeat, the first gathering with the id
	 * wins.
	 */
	Gathering getGathering(long gatheringId) {
		for (Gathering gathering : appConfiguration.getGatherings()) {
			if (gathering.getId() == gatheringId) {
				return gathering;
			}
		}
		return null;
	}

	Endpoint getEndpoint() {
		// A user-set api_url preference overrides the built-in R.string.api_url. A new Endpoint is
		// built on every call, so a changed preference applies to the next reload.
		return new Endpoint(PreferenceManager.getDefaultSharedPreferences(this).getString("api_url", getString(R.string.api_url)));
	}

	/**
	 * Fetches the configuration on a background thread, then syncs the first accessible gathering,
	 * the one FeatureActivity shows: a sync cancels any other that is under way, so the service
	 * serves one gathering at a time. A gathering keeps the ETags of its loaded resources across
	 * reloads.
	 */
	public void reloadConfiguration() {
		new Thread(() -> {
			Endpoint endpoint = getEndpoint();
			// try-with-resources closes the response, and with it its body, on every path,
			// including the early return.
			try (Response response = endpoint.get(URI.create("app_configuration"))) {
				if (!response.isSuccessful()) {
					Log.i(LOG_TAG, "Loading the configuration failed: " + response.code());
					return;
				}
				AppConfiguration configuration = new Gson().fromJson(response.body().charStream(), AppConfiguration.class);
				for (Gathering gathering : configuration.getGatherings()) {
					gathering.setEndpoint(endpoint);
					// This still searches the old configuration, because appConfiguration is only
					// replaced after this loop. Swapping first would make each gathering find
					// itself and keep an empty ETag store.
					Gathering previous = getGathering(gathering.getId());
					if (previous != null) {
						gathering.setETagStore(previous.getETagStore());
					}
				}
				// Published only once every gathering has its endpoint and ETag store, so readers
				// never see a half-prepared configuration.
				appConfiguration = configuration;
				for (Gathering gathering : configuration.getGatherings()) {
					// Only the first accessible gathering is synced, because of the break. If none
					// is accessible, no sync starts.
					if (gathering.isAccessible()) {
						GatheringSyncService.execute(this, gathering);
						break;
					}
				}
			} catch (IOException e) {
				// On a network failure the previous configuration stays in place.
				Log.printStackTrace(e);
			}
		}).start();
	}

	@Override
	public void onActivityStarted(android.app.Activity activity) {
		// Post-increment tests the old count, so the service starts only on the 0 to 1 transition.
		// For example, it starts when the user returns after every activity stopped, not when
		// switching between activities.
		if (startedActivities++ == 0) {
			startService(new Intent(this, AppConfigurationSyncService.class));
		}
	}

	@Override
	public void onActivityStopped(android.app.Activity activity) {
		startedActivities--;
	}

	@Override
	public void onActivityCreated(android.app.Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(android.app.Activity activity) {
	}

	@Override
	public void onActivityPaused(android.app.Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(android.app.Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(android.app.Activity activity) {
	}

}
