/*
 * Binds to GatheringSyncService and listens for its local ACTION_START and ACTION_STOP broadcasts,
 * passing each to the subclass's onSyncStarted or onSyncStopped along with the bound service.
 * Binding and receiver registration happen together in bindToService, called from the constructor
 * or later, and are undone together in unbindFromService.
 */
package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenmebex.android.util.BroadcastUtils;

public abstract class GatheringSyncServiceConnection extends BroadcastReceiver implements ServiceConnection {

	protected Context context;
	protected GatheringSyncService service;
	protected boolean boundToService;

	public GatheringSyncServiceConnection(Context context, boolean connect) {
		this.context = context;
		if (connect) {
			bindToService();
		}
	}
	
	public void bindToService() {
		context.bindService(new Intent(context, GatheringSyncService.class), this, Context.BIND_AUTO_CREATE);
		// The binding lasts until unbindService, whether or not the service is connected yet.
		boundToService = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GatheringSyncService.ACTION_START);
		intentFilter.addAction(GatheringSyncService.ACTION_STOP);
		BroadcastUtils.registerLocalBroadcastReceiver(context, this, intentFilter);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(GatheringSyncService.ACTION_START)) {
			// Until onServiceConnected runs, service is null, so a broadcast that arrives first
			// passes null to the handler.
			onSyncStarted(service);
		}
		else if(intent.getAction().equals(GatheringSyncService.ACTION_STOP)) {
			onSyncStopped(service);
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// This cast works only for the in-process LocalBinder that LocalService.onBind returns.
		service = (GatheringSyncService)((LocalService.LocalBinder)binder).getService();
		boundToService = true;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// service stays set, so the last instance is still reachable after a disconnect. The
		// binding stays too, and connects again when the service next runs.
	}

	public void unbindFromService() {
		// The flag is cleared at the end, so a repeated call skips unbindService.
		if(boundToService) {
			context.unbindService(this);
		}
		
		BroadcastUtils.unregisterLocalBroadcastReceiver(context, this);
		boundToService = false;
	}
	
	abstract protected void onSyncStarted(GatheringSyncService service);
	abstract protected void onSyncStopped(GatheringSyncService service);

}
