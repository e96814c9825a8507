package com.lanlazo.mccplugin;

import org.json.JSONObject;

/**
 *
 * Delegate that lets the host app hook into the SDK flow.
 *
 * A method that is not overridden keeps its default behavior.
 *
 */
public abstract class MitekDelegateAbstract {

    /**
     *  Called when an SDK screen is started.
     *
     * @param screenType one of the {@link MitekScreen} values
     */
    public void mitek_ScreenInit(int screenType) {}

    /**
     * Called before an HTTP request is sent; the returned object is used in its place.
     *
     * @param  headers
     *
     * @return the object to send
     */
    public JSONObject mitek_PreHttpSend(JSONObject headers) { return headers; }

    /**
     * Called after an HTTP response is received; the returned object is used in its place.
     *
     * @param  headers
     *
     * @return the object to use
     */
    public JSONObject mitek_PostHttpSend(JSONObject headers) { return headers; }

}
