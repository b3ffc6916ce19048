/*
 * On each start, uploads every accessible gathering through GatheringUploader on a background pool
 * and books the next start through Scheduler, so uploads repeat on the default delay.
 */
package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.api.GatheringUploader;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserEntityUploadService extends LocalService {
	ThreadPoolExecutor executor;
	 
	public static void execute(Context context) {
		context.startService(new Intent(context, UserEntityUploadService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// With an unbounded queue the pool never grows past its two core threads, so at most two
		// uploads run at once.
		executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		executor.execute(uploadEverything());
		return START_NOT_STICKY;
	}

	Runnable uploadEverything() {
		// The next run is booked when the task is built, before any upload starts.
		Scheduler.scheduleExecution(this, getClass());
		return new Runnable() {

			@Override
			public void run() {
				for(Gathering gathering : getGDApplication().getAppConfiguration().getGatherings()) {
					if(!gathering.isAccessible()) {
						continue;
					}
					
					// Because run() is called directly, gatherings upload one after another on the
					// same pool thread.
					uploadResources(gathering).run();
				}
			}

		};
	}
	
	Runnable uploadResources(final Gathering gathering) {
		return new Runnable() {

			@Override
			public void run() {
				new GatheringUploader(getResources(), getContentResolver(), gathering).upload();
			}

		};
	}

}
