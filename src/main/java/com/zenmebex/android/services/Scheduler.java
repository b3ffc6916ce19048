/*
 * Books a service to be started once after a delay through an AlarmManager alarm, or cancels that
 * booking. Each service class uses one PendingIntent with request code 0 and its own component, so
 * a new booking replaces that class's earlier alarm.
 */
package com.zenmebex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.zenmebex.android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Scheduler {

	public static int DEFAULT_DELAY_MINUTES = 10;
	final static String LOG_TAG = "com.CJB.gd.events.Scheduler";

	public static void cancelExecution(Context context, Class<? extends Service> serviceClass) {
		Intent intent = new Intent(context, serviceClass);

		// The rebuilt intent matches the scheduled one because extras are not part of the match,
		// so the alarm is found whatever delay it carried.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		@SuppressWarnings("ResourceType")
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void scheduleExecution(Context context, Class<? extends Service> serviceClass) {
		scheduleExecution(context, serviceClass, new Bundle(0));
	}

	public static void scheduleExecution(Context context, Class<? extends Service> serviceClass, Bundle parameters) {
		// A missing "minutes" entry falls back to DEFAULT_DELAY_MINUTES, and the bundle-less
		// overload passes an empty bundle, so it always gets the default.
		scheduleExecution(context, serviceClass, parameters.getInt("minutes", DEFAULT_DELAY_MINUTES), TimeUnit.MINUTES);
	}

	public static void scheduleExecution(Context context, Class<? extends Service> serviceClass, int delay, TimeUnit timeUnit) {
		Intent intent = new Intent(context, serviceClass);
		int calMeasure = Calendar.MINUTE;
		Calendar calendar = Calendar.getInstance();

		// Only SECONDS is treated differently, and any other unit is read as minutes; for example,
		// a delay of 2 with HOURS fires in 2 minutes.
		if(timeUnit == TimeUnit.SECONDS) {
			calMeasure = Calendar.SECOND;
			intent.putExtra("seconds", delay);
		}
		else {
			intent.putExtra("minutes", delay);
		}

		calendar.add(calMeasure, delay);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		@SuppressWarnings("ResourceType")
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// An RTC alarm does not wake the device, so it is delivered when the device next wakes.
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

		Log.i(LOG_TAG, "Scheduled " + serviceClass + " to run at " + DateFormat.getTimeFormat(context).format(calendar.getTime()));
	}

}
