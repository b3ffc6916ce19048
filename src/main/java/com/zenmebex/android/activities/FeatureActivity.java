/*
 * Shows the navigation buttons of the first accessible gathering in the current configuration and
 * keeps them current. One local receiver handles ACTION_SWITCH_FEATURE by finishing the activity
 * and GatheringSyncService.ACTION_START by checking the configuration again. Buttons are rebuilt
 * only when the first accessible gathering is a different object from the one shown. Each rebuild
 * replaces the GatheringSyncMonitor with one that knows the new badge loader ids, and onDestroy
 * unregisters both receivers.
 */
package com.zenmebex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.FeatureSection;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.GatheringSyncMonitor;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;
import com.zenmebex.android.widget.FeatureButtonManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The launcher: the navigation buttons of the first accessible gathering, shown once its
 * configuration is there (at the latest when its sync starts), and built again for the gathering
 * of a reloaded configuration. It finishes when another feature is switched to.
 */
public class FeatureActivity extends Activity {

	public static final String ACTION_SWITCH_FEATURE = "com.CJB.gd.events.FeatureActivity.ACTION_SWITCH_FEATURE";

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only other action the filter lets through is a sync start, which can follow a
			// configuration reload.
			if (ACTION_SWITCH_FEATURE.equals(intent.getAction())) {
				finish();
			} else {
				showButtons();
			}
		}
	};
	GatheringSyncMonitor gatheringSyncMonitor;
	/**
	 * Compared by reference: a reloaded configuration holds new Gathering objects even for the
	 * same id, so every reload rebuilds the buttons.
	 */
	Gathering shownGathering;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_activity);
		IntentFilter filter = new IntentFilter(ACTION_SWITCH_FEATURE);
		filter.addAction(GatheringSyncService.ACTION_START);
		BroadcastUtils.registerLocalBroadcastReceiver(this, receiver, filter);
		showButtons();
	}

	void showButtons() {
		for (Gathering gathering : ((Application) getApplication()).getAppConfiguration().getGatherings()) {
			if (gathering.isAccessible()) {
				if (gathering != shownGathering) {
					showButtons(gathering);
				}
				// Stops at the first accessible gathering whether or not it was new. If none is
				// accessible, the current buttons stay as they are.
				return;
			}
		}
	}

	void showButtons(Gathering gathering) {
		shownGathering = gathering;
		ViewGroup buttons = findViewById(R.id.feature_buttons);
		// Cleared first so that a rebuild does not append a second set of buttons.
		buttons.removeAllViews();
		List<Feature> features = new ArrayList<>();
		// getConfiguration also links the configuration back to this gathering. Features of all
		// sections are flattened into one list in section order.
		for (FeatureSection section : gathering.getConfiguration().getFeatureSections()) {
			features.addAll(section.getFeatures());
		}
		new FeatureButtonManager(this, gathering, getSupportLoaderManager(), getLayoutInflater())
				.setButtons(features, buttons, R.layout.feature_button, 255, Color.WHITE, true, true);

		// The badge loaders' ids are their features' hash codes; they pause while a sync runs.
		int[] loaderIds = new int[features.size()];
		for (int i = 0; i < loaderIds.length; i++) {
			// Objects.hashCode gives 0 for a null feature. Feature does not override hashCode, so
			// these are identity hashes and change when the objects are replaced.
			loaderIds[i] = Objects.hashCode(features.get(i));
		}
		if (gatheringSyncMonitor != null) {
			// The previous monitor is unregistered before it is replaced, so only one monitor
			// reacts to sync broadcasts.
			BroadcastUtils.unregisterLocalBroadcastReceiver(this, gatheringSyncMonitor);
		}
		gatheringSyncMonitor = new GatheringSyncMonitor(getSupportLoaderManager(), loaderIds);
		IntentFilter filter = new IntentFilter(GatheringSyncService.ACTION_START);
		filter.addAction(GatheringSyncService.ACTION_STOP);
		BroadcastUtils.registerLocalBroadcastReceiver(this, gatheringSyncMonitor, filter);
	}

	@Override
	protected void onDestroy() {
		BroadcastUtils.unregisterLocalBroadcastReceiver(this, receiver);
		// The null check covers an activity that never found an accessible gathering and so never
		// registered a monitor.
		if (gatheringSyncMonitor != null) {
			BroadcastUtils.unregisterLocalBroadcastReceiver(this, gatheringSyncMonitor);
		}
		super.onDestroy();
	}

}
