package com.lanlazo.mccplugin.batch;

/**
 * Tells the caller that a background wait or load has ended, and whether it succeeded.
 */
public interface CompletionCallback {
	void onSuccess();
	void onFailure();
}
