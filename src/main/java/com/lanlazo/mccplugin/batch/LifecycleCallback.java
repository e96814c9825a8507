package com.lanlazo.mccplugin.batch;

/**
 * Paired start and stop notifications for an implementing component.
 */
public interface LifecycleCallback {
	void onStart();
	void onStop();
}
