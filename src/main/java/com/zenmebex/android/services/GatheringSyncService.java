/*
 * Synchronizes one gathering's resources on a four-thread pool, loading its dependent resources
 * and unloading its unused ones, one task per resource. A new request cancels the previous batch
 * before queuing its own. Local broadcasts mark the batch edges: ACTION_START when tasks are added
 * while none is unfinished, and ACTION_STOP once the queue is empty and every tracked task is
 * finished.
 */
package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GatheringSyncService extends LocalService {

	final static String LOG_TAG = "com.CJB.gd.events.GatheringSyncService";

	public static final String SERVICE_ID = LOG_TAG;
	public static final String ACTION_START = SERVICE_ID + ".ACTION_START";
	public static final String ACTION_STOP = SERVICE_ID + ".ACTION_STOP";

	/**
	 * Overwritten on every execute call, so it holds the most recent caller's context.
	 */
	public static Context serviceContext;
	
	public static void execute(Context context, Gathering gathering) {
		serviceContext = context;
		Intent intent = new Intent(context, GatheringSyncService.class);
		
		intent.putExtra("gathering_id", gathering.getId());
		context.startService(intent);
	}

	ResourceDependencySyncExecutor executor;

	public boolean isSyncing() {
		return executor.isSyncing();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = new ResourceDependencySyncExecutor();
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null or inaccessible gathering is ignored, and the service is not restarted if it is
		// killed.
		Gathering gathering = getGDApplication().getGathering(intent.getExtras());
		
		if(gathering != null && gathering.isAccessible()) {
			executor.sync(gathering);
		}
		return START_NOT_STICKY;
	}

	class ResourceDependencySyncExecutor extends ThreadPoolExecutor {
		List<ResourceSync> resourceSyncs = new ArrayList<ResourceSync>();
		
		ResourceDependencySyncExecutor() {
			// There are exactly four threads and an unbounded queue, so extra tasks wait instead
			// of being rejected, and the threads start at once.
			super(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			prestartAllCoreThreads();
		}
		
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			Gathering gathering = ((ResourceSync)r).getGathering();
			
			// The date is set only when no unfinished task with this gathering's id remains in the
			// list, and cancelled tasks count as finished.
			if (isSyncFinished(gathering)) {
				gathering.setLastSyncDate(new Date());
			}
			
			// When the queue is empty and every tracked task is finished, the batch is cleared and
			// ACTION_STOP is broadcast. The check holds the lock that sync() adds a batch under.
			synchronized (resourceSyncs) {
				if (getQueue().isEmpty() && !isSyncing()) {
					resourceSyncs.clear();
					BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(ACTION_STOP));
				}
			}
		}
		
		/**
		 * This is true while any tracked task is neither completed nor cancelled, and an empty
		 * list gives false.
		 */
		boolean isSyncing() {
			synchronized (resourceSyncs) {
				for (ResourceSync sync : resourceSyncs) {
					if (!sync.isFinished()) {
						return true;
					}
				}
				
				return false;
			}
		}
		
		void sync(Gathering gathering) {
			// Every old task is marked cancelled. Queued ones return at once when run, while a
			// running one carries on and is marked completed afterwards.
			cancelCurrentSyncs();
			List<ResourceSync> pendingSyncs = new ArrayList<ResourceSync>();
			GatheringConfiguration config = gathering.getConfiguration();
			
			for(ResourceDependency dependency : config.getDependentResources()) {
				pendingSyncs.add(new ResourceLoader(dependency));
			}

			for(ResourceDependency dependency : config.getUnusedResources()) {
				pendingSyncs.add(new ResourceUnloader(dependency));
			}
			
			synchronized (resourceSyncs) {
				// After the cancel above the old tasks all count as finished, so a new request
				// normally sends ACTION_START again.
				if (!isSyncing()) {
					BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(ACTION_START));
				}
				// Tasks join the list before they are executed, so one that finishes early is
				// already seen by afterExecute's checks.
				resourceSyncs.addAll(pendingSyncs);
			}
			
			for (ResourceSync pendingSync : pendingSyncs) {
				execute(pendingSync);
			}
		}
		
		void cancelCurrentSyncs() {
			synchronized (resourceSyncs) {
				for (ResourceSync sync : resourceSyncs) {
					sync.cancel();
				}
			}
		}
		
		private boolean isSyncFinished(Gathering gathering) {
			synchronized (resourceSyncs) {
				for (ResourceSync sync : resourceSyncs) {
					if (sync.getGathering().getId() == gathering.getId() && !sync.isFinished()) {
						return false;
					}
				}
				
				return true;
			}
		}
	}

	abstract class ResourceSync implements Runnable {
		final ResourceDependency dependency;
		boolean completed = false;
		boolean cancelled = false;

		ResourceSync(ResourceDependency dependency) {
			this.dependency = dependency;
		}

		public void cancel() {
			// This has no effect once the task has completed, so a completed task is never
			// reported as cancelled.
			cancelled = !completed;
		}
		
		public Gathering getGathering() {
			return dependency.getGathering();
		}

		public boolean isFinished() {
			return cancelled || completed;
		}

		@Override
		public void run() {
			// A task cancelled before it starts does no work and is never marked completed, but
			// isFinished still reports it finished.
			if(cancelled) {
				return;
			}

			try {
				sync();
			}
			finally {
				// This is set even when sync() throws, so a failing task still counts as finished
				// and cannot hold the batch open.
				completed = true;
			}
		}

		abstract protected void sync();
	}

	class ResourceLoader extends ResourceSync {
		ResourceLoader(ResourceDependency dependency) {
			super(dependency);
		}

		@Override
		public void sync() {
			dependency.load(getResources(), getContentResolver());
		}
	}

	class ResourceUnloader extends ResourceSync {
		ResourceUnloader(ResourceDependency dependency) {
			super(dependency);
		}

		@Override
		public void sync() {
			// The resource's stored ETag is dropped, keyed by its resource id, before the unload.
			dependency.getGathering().getETagStore().remove(dependency.getResourceId());
			dependency.unload(getContentResolver());
		}
	}

}
