/*
 * Settings for a check-scanning session, filled from string parameters through setters that each
 * return this, so they can be chained. Each setter treats a null or blank string as not supplied
 * and keeps the current default. The numeric, amount and JSON setters turn parse failures into
 * ParameterException naming the parameter, while the boolean setters never throw. Amount limits go
 * through AmountFormat.parseToCents, but the count, timeout, countdown, partner id and threshold
 * values are plain integers. Fields without setters, such as the URLs and credentials, are
 * assigned directly by callers.
 */
package com.lanlazo.mccplugin.batch;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScanConfig {
    public String accountName;
    public String onDemandCheckUrl;
    public String baseUrl;
    public String batchId;
    public String httpAuthorization;
    /**
     * Package-private and null until setCheckAmountLimit receives non-blank text;
     * setBatchAmountLimit does the same for the batch amount field.
     */
    Integer checkAmountLimit = null;
    /**
     * The default of 10 stays in effect unless setBatchSizeLimit receives non-blank text.
     */
    public Integer batchSizeLimit = 10;
    Integer batchAmountLimit = null;

    public String accountId;
    /**
     * Stays null until setHttpHeaders finds at least one key.
     */
    public HashMap<String, String> httpHeaders = null;
    public int httpTimeout = 60000;
    public boolean reviewEnabled = true;
    public int timerCountdown = 3;
    public boolean timerEnabled = true;
    public boolean flipScreenEnabled = true;
    public boolean singleCaptureEnabled = false;
    public FlexibleField[] flexibleFields = null;
    public JSONObject misnapFrontParams;
    public JSONObject misnapBackParams;
    public boolean exitOnZeroChecksEnabled = true;

    public boolean payNetEnabled = false;
    public String mobileDepositUserName = null;
    public String mobileDepositAdminName = null;
    public String payNetSessionStateId = null;
    public String payNetSessionToken = null;
    public boolean onDemandEnabled = false;
    public Integer payNetPartnerId = null;
    public String mobileDepositServerUrl = null;
    public String mobileDepositUserPassword = null;
    public Integer recogAmountThreshold = null;
    public Integer checkAmountCeiling = null;
    public String mobileDepositAdminPassword = null;
    public boolean mobileDepositApiEnabled = false;
    public boolean exitWithChecksListEnabled = true;

    public static final class ParameterException extends Exception {
        public ParameterException(String msg) {
            super(msg);
        }
    }

    public ScanConfig setBatchSizeLimit(String batchSizeLimit) throws ParameterException {
        // The blank check trims, but the text is parsed untrimmed, so " 5" passes here and then
        // fails in parseInt with a ParameterException.
        if (batchSizeLimit == null || batchSizeLimit.trim().length() <= 0)
            return this;
        try {
            // Any int is accepted, including zero or negative values.
            this.batchSizeLimit = Integer.parseInt(batchSizeLimit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid BATCH_SIZE_LIMIT parameter>> " + batchSizeLimit);
        }
        return this;
    }

    public ScanConfig setBatchAmountLimit(String batchAmountLimit) throws ParameterException {
        if (batchAmountLimit == null || batchAmountLimit.trim().length() <= 0)
            return this;
        try {
            // Only a NumberFormatException from parseToCents is wrapped; anything else it throws
            // propagates unchanged.
            this.batchAmountLimit = AmountFormat.parseToCents(batchAmountLimit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid BATCH_AMOUNT_LIMIT parameter>> " + batchAmountLimit);
        }
        return this;
    }

    public ScanConfig setCheckAmountLimit(String limit) throws ParameterException {
        if (limit == null || limit.trim().length() <= 0)
            return this;
        try {
            this.checkAmountLimit = AmountFormat.parseToCents(limit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid CHECK_AMOUNT_LIMIT parameter>> " + limit);
        }
        return this;
    }

    public ScanConfig setHttpHeaders(String json) throws ParameterException {
        if (json == null || json.trim().length() <= 0)
            return this;
        try {
            // Expects an array of objects, e.g. [{"A":"1"},{"B":"2","C":"3"}] gives three headers.
            // A repeated key overwrites the earlier value. Later calls add to the existing map
            // instead of replacing it. An empty array leaves httpHeaders null, and a failure
            // partway keeps the headers already added.
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject headerObj = array.getJSONObject(i);
                for (final Iterator<String> j = headerObj.keys(); j.hasNext(); ) {
                    final String key = j.next();
                    if (this.httpHeaders == null)
                        this.httpHeaders = new HashMap<>();
                    this.httpHeaders.put(key, headerObj.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid HTTP_HEADERS parameter>> " + json);
        }
        return this;
    }

    public ScanConfig setHttpTimeout(String httpTimeout) throws ParameterException {
        if (httpTimeout == null || httpTimeout.trim().length() <= 0)
            return this;
        try {
            // Like the other integer setters, surrounding spaces are not stripped before parsing.
            this.httpTimeout = Integer.parseInt(httpTimeout);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid HTTP_TIMEOUT parameter>> " + httpTimeout);
        }
        return this;
    }

    public ScanConfig setReviewEnabled(String reviewEnabled) {
        if (reviewEnabled == null || reviewEnabled.trim().length() <= 0)
            return this;
        // Boolean.parseBoolean gives true only for "true" in any case; "yes", "1" or " true" with
        // a space all give false, with no error.
        this.reviewEnabled = Boolean.parseBoolean(reviewEnabled);
        return this;
    }

    public ScanConfig setTimerCountdown(String timerCountdown) throws ParameterException {
        if (timerCountdown == null || timerCountdown.trim().length() <= 0)
            return this;
        try {
            // Any int is stored as given, including zero or negative counts.
            this.timerCountdown = Integer.parseInt(timerCountdown);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid TIMER_COUNTDOWN parameter>> " + timerCountdown);
        }
        return this;
    }

    /**
     * Same parsing rule as setReviewEnabled.
     */
    public ScanConfig setTimerEnabled(String timerEnabled) {
        if (timerEnabled == null || timerEnabled.trim().length() <= 0)
            return this;
        this.timerEnabled = Boolean.parseBoolean(timerEnabled);
        return this;
    }

    public ScanConfig setFlexibleFields(String json) throws ParameterException {
        if (json == null || json.trim().length() <= 0)
            return this;
        // isValid already does a full parse; the second parse below builds the array kept, and
        // both failures produce the same message.
        if (!FlexibleField.isValid(json)) {
            throw new ParameterException("Invalid FLEXIBLE_FIELDS parameter>> " + json);
        }
        try {
            this.flexibleFields = FlexibleField.parseFields(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParameterException("Invalid FLEXIBLE_FIELDS parameter>> " + json);
        }
        return this;
    }

    public ScanConfig setMisnapFrontParams(String params) throws ParameterException {
        if (params == null || params.trim().length() <= 0)
            return this;
        try {
            // The text must be a single JSON object; an array or a bare value throws JSONException
            // and becomes a ParameterException.
            this.misnapFrontParams = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid MISNAP_FRONT_PARAMS parameter>> " + params);
        }
        return this;
    }

    public ScanConfig setMisnapBackParams(String params) throws ParameterException {
        if (params == null || params.trim().length() <= 0)
            return this;
        try {
            // Same rule as the front parameters: only a JSON object is accepted.
            this.misnapBackParams = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid MISNAP_BACK_PARAMS parameter>> " + params);
        }
        return this;
    }

    /**
     * Same parsing rule as setReviewEnabled.
     */
    public ScanConfig setExitOnZeroChecksEnabled(String exitOnZeroChecksEnabled) {
        if (exitOnZeroChecksEnabled == null || exitOnZeroChecksEnabled.trim().length() <= 0)
            return this;
        this.exitOnZeroChecksEnabled = Boolean.parseBoolean(exitOnZeroChecksEnabled);
        return this;
    }

    /**
     * Same parsing rule as setReviewEnabled.
     */
    public ScanConfig setSingleCaptureEnabled(String singleCaptureEnabled) {
        if (singleCaptureEnabled == null || singleCaptureEnabled.trim().length() <= 0)
            return this;
        this.singleCaptureEnabled = Boolean.parseBoolean(singleCaptureEnabled);
        return this;
    }

    public ScanConfig setPayNetPartnerId(String payNetId) throws ParameterException {
        if (payNetId == null || payNetId.trim().length() <= 0)
            return this;
        try {
            // Stored as a plain Integer; blank input leaves it null.
            this.payNetPartnerId = Integer.parseInt(payNetId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid payNetPartnerId parameter>> " + payNetId);
        }
        return this;
    }

    public ScanConfig setRecogAmountThreshold(String recogAmountThreshold) throws ParameterException {
        if (recogAmountThreshold == null || recogAmountThreshold.trim().length() <= 0)
            return this;
        try {
            // Parsed as a plain integer, not through parseToCents, unlike checkAmountCeiling
            // below.
            this.recogAmountThreshold = Integer.parseInt(recogAmountThreshold);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid Recog Amount Threshold parameter>> " + recogAmountThreshold);
        }
        return this;
    }

    public ScanConfig setCheckAmountCeiling(String checkAmountCeiling) throws ParameterException {
        if (checkAmountCeiling == null || checkAmountCeiling.trim().length() <= 0)
            return this;
        try {
            // Stored through parseToCents, like the other amount limits.
            this.checkAmountCeiling = AmountFormat.parseToCents(checkAmountCeiling);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new ParameterException("Invalid Check Amount Limit parameter>> " + checkAmountCeiling);
        }
        return this;

    }
}
