/*
 * Base service that hands binding clients a LocalBinder pointing back at the running instance, so
 * in-process code can call it directly, and gives subclasses the app's Application object.
 */
package com.zenmebex.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenmebex.android.Application;

public class LocalService extends Service {
	final IBinder binder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * The cast fails unless the running application object is
	 * com.zenmebex.android.Application.
	 */
	protected Application getGDApplication() {
		return (Application)getApplication();
	}

}
