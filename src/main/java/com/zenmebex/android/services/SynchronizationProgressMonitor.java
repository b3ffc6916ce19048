/*
 * Shows an activity's indeterminate progress indicator while a gathering sync runs and hides it
 * when the sync stops. It does not bind when constructed, so bindToService must be called.
 */
package com.zenmebex.android.services;

import android.content.ComponentName;
import android.os.IBinder;

import com.zenmebex.android.Activity;

public class SynchronizationProgressMonitor extends GatheringSyncServiceConnection {

	protected Activity activity;
	
	public SynchronizationProgressMonitor(Activity activity) {
		super(activity, false);
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		super.onServiceConnected(name, binder);
		
		// This catches up on a sync that was already running, whose ACTION_START went out before
		// the connection arrived.
		if(service.isSyncing()) {
			onSyncStarted(service);
		}
	}
	
	@Override
	protected void onSyncStarted(GatheringSyncService service) {
		if(!activity.disableIndeterminateProgressBar) {
			activity.setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	@Override
	protected void onSyncStopped(GatheringSyncService service) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
	}
	
}
