/*
 * Reloads the application configuration whenever the application is active, then books its own
 * next start through Scheduler, so the service keeps repeating on a fixed delay.
 */
package com.zenmebex.android.services;

import android.content.Intent;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.util.Log;

public class AppConfigurationSyncService extends LocalService {

	final static String LOG_TAG = "com.CJB.gd.events.AppConfigurationSyncService";
	public static final String SERVICE_ID = LOG_TAG; 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(getGDApplication().isApplicationActive()) {
			Log.i(LOG_TAG, "Starting synchronization of " 
					+ AppConfiguration.class + "...");
			getGDApplication().reloadConfiguration();
		}

		// This runs outside the check, so an inactive application still keeps the cycle going.
		Scheduler.scheduleExecution(this, AppConfigurationSyncService.class);
		return START_NOT_STICKY;
	}
	
}
