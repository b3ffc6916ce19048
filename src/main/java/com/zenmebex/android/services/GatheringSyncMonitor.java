/*
 * Pauses a set of loaders while a gathering sync runs and resumes them when it ends, reacting to
 * the local ACTION_START and ACTION_STOP broadcasts from GatheringSyncService. Loader ids with no
 * loader in the manager are skipped.
 */
package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class GatheringSyncMonitor extends BroadcastReceiver {
	final LoaderManager loaderManager;
	final int[] loaderIds;

	public GatheringSyncMonitor(LoaderManager loaderManager, int ... loaderIds) {
		this.loaderManager = loaderManager;
		this.loaderIds = loaderIds;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The mapping is inverted on purpose: a sync start stops the loaders and a sync stop
		// starts them.
		if(intent.getAction().equals(GatheringSyncService.ACTION_START)) {
			stopLoaders();
		}
		else if(intent.getAction().equals(GatheringSyncService.ACTION_STOP)) {
			startLoaders();
		}
	}
	
	public void startLoaders() {
		for(int loaderId : loaderIds) {
			Loader<?> loader = loaderManager.getLoader(loaderId);
			if(loader != null) {
				loader.startLoading();
			}
		}
	}
	
	public void stopLoaders() {
		for(int loaderId : loaderIds) {
			Loader<?> loader = loaderManager.getLoader(loaderId);
			if(loader != null) {
				loader.stopLoading();
			}
		}
	}

}
