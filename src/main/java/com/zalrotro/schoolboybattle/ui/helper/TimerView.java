/*
 * Counts down time values for registered views once per second on one background thread and pushes
 * each current value to its view on the main thread. View and Data here are the nested interfaces,
 * not Android views. Views are held weakly, and an entry is dropped once its view is gone or its
 * time falls below zero. add starts the thread, and the thread stops when remove empties the map
 * or the loop finds the map empty.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TimerView implements Runnable {
	/**
	 * Shared singleton; the private constructor means all timers use one map and one thread.
	 */
	public static final TimerView instance = new TimerView();
	public static final long INTERVAL = 1000;
	private final ConcurrentHashMap<Target, Data> viewDataConcurrentHashMap =
			new ConcurrentHashMap<>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Thread thread;

	private TimerView() {
	}

	/**
	 * Adding to an empty map replaces any old thread with a new one; otherwise a thread is started
	 * only when none exists.
	 */
	public void add(View view, Data data) {
		int size = viewDataConcurrentHashMap.size();
		viewDataConcurrentHashMap.put(new Target(view), data);
		if (size == 0) {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			thread = new Thread(this);
			thread.start();
		} else if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void remove(View view) {
		viewDataConcurrentHashMap.remove(new Target(view));
		if (viewDataConcurrentHashMap.size() == 0) {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
		}
	}

	@Override
	public void run() {
		// Each pass shows the current values, sleeps INTERVAL and then subtracts it. Example: a
		// time of 2500 is shown as 2500, 1500 and 500. On the third subtraction it reaches -500,
		// the reference is cleared and the entry is removed, so a negative value is never shown.
		while (thread != null && !thread.isInterrupted() && viewDataConcurrentHashMap.size() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Set<Target> targets = viewDataConcurrentHashMap.keySet();
					for (Target t : targets) {
						View view = t.viewWeakReference.get();
						if (view != null) {
							Data data = viewDataConcurrentHashMap.get(t);
							view.setTime(data);
						}
					}
				}
			});
			// sleep
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
			// minus time
			Set<Target> targets = viewDataConcurrentHashMap.keySet();
			for (Target t : targets) {
				View view = t.viewWeakReference.get();
				if (view != null) {
					Data data = viewDataConcurrentHashMap.get(t);
					data.setTime(data.getTime() - INTERVAL);
					if (data.getTime() < 0) {
						// Clearing the reference lets the pruning pass below remove this entry the
						// same way as a collected view.
						t.viewWeakReference.clear();
					}
				}
			}
			Iterator<Map.Entry<Target, Data>> t = viewDataConcurrentHashMap.entrySet().iterator();
			while (t.hasNext()) {
				Map.Entry<Target, Data> e = t.next();
				Target target = e.getKey();
				View v = target.viewWeakReference.get();
				if (v == null) {
					t.remove();
				}
			}
		}
	}

	/**
	 * Equality uses only the view's hash code taken at creation, so the new Target built in remove
	 * matches the one built in add for the same view.
	 */
	private static class Target {
		private final WeakReference<View> viewWeakReference;
		private int hashCode;

		public Target(View view) {
			this.hashCode = view.hashCode();
			this.viewWeakReference = new WeakReference<>(view);
		}

		@Override
		public int hashCode() {
			return this.hashCode;
		}

		@Override
		public boolean equals(Object o) {
			return o != null && o.hashCode() == hashCode;
		}
	}

	public interface View {
		public void setTime(Data timeData);
	}

	public interface Data {
		public void setTime(long time);

		public long getTime();
	}
}
