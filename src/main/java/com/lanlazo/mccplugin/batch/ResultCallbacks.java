package com.lanlazo.mccplugin.batch;

import java.util.HashMap;

/**
 * Lets a request report either an error message or a parsed response map.
 */
public interface ResultCallbacks {
    interface ResultListener {

        /**
         * Result listener with error message
         *
         * @param error String
         */
        void onError(String error);

        /**
         * Result listener with response body map
         *
         * @param response HashMap<String, Object>
         */
        void onSuccess(HashMap<String, Object> response);

    }
}
