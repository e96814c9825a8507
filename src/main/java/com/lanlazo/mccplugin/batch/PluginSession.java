/*
 * Process-wide session that holds the scan configuration, check batch cache, Volley request queue,
 * resources and delegate, all reached through getInstance. The fields are public and assigned by
 * callers. reset clears the cache, drops every reference and discards the instance, so the next
 * getInstance call creates an empty session.
 */
package com.lanlazo.mccplugin.batch;

import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.lanlazo.mccplugin.MitekDelegateAbstract;

public class PluginSession {
    private volatile static PluginSession mSession;

    public ScanConfig config = null;
    public CheckBatch cache = null;
    public RequestQueue requestQueue = null;
    public Resources resources = null;
    public MitekDelegateAbstract delegate = null;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still create only one
     * instance.
     */
    public static PluginSession getInstance() {
        if (mSession == null) {
            synchronized (PluginSession.class) {
                if (mSession == null) {
                    mSession = new PluginSession();
                }
            }
        }
        return mSession;
    }

    public static void reset() {
        if (mSession != null) {
            mSession.config = null;
            if (mSession.cache != null) {
                mSession.cache.clear();
            }
            mSession.cache = null;
            mSession.requestQueue = null;
            mSession.delegate = null;
            mSession.resources = null;
            // Code that kept the old reference still sees it, but with all fields nulled above.
            mSession = null;
        }
    }
}
