/*
 * Base activity that keeps a SynchronizationProgressMonitor bound to its service for exactly as
 * long as the activity is started. The monitor is created and bound in every onStart and unbound
 * in onStop.
 */
package com.zenmebex.android;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenmebex.android.services.SynchronizationProgressMonitor;

/**
 * Base activity: shows its R.id.progress bar while a gathering sync runs.
 */
public class Activity extends FragmentActivity {

	public boolean disableIndeterminateProgressBar;
	SynchronizationProgressMonitor synchronizationProgressMonitor;

	/**
	 * Layouts without an R.id.progress view are left alone. GONE rather than INVISIBLE also gives
	 * back the bar's space when it is hidden.
	 */
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		View progress = findViewById(R.id.progress);
		if (progress != null) {
			progress.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh monitor is made on each start. onStop relies on this field being set, which
		// holds because onStop only follows onStart.
		synchronizationProgressMonitor = new SynchronizationProgressMonitor(this);
		synchronizationProgressMonitor.bindToService();
	}

	@Override
	protected void onStop() {
		synchronizationProgressMonitor.unbindFromService();
		super.onStop();
	}

}
