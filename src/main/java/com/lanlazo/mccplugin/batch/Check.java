package com.lanlazo.mccplugin.batch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object containing data pertaining to individual Checks
 */
public final class Check {

    /**
     * A new check starts idle, with no images set and status 0 (STATUS_UNASSIGNED).
     */
    public Check() {
        this.state = STATE_INACTIVE;
        this.frontImageSet = false;
        this.backImageSet = false;
    }

    /**
     * Encoded front/back images
     */
    public String frontImageBase64;
    public String backImageBase64;

    /**
     * Greyscale images decoded
     * to bitmaps.
     */
    public Bitmap frontImage;
    public Bitmap backImage;
    String batchId;
    public String checkId;

    /**
     * The check number, as returned by the server.
     */
    public Integer checkNumber;

    /**
     * The amount of the check
     */
    public int amount;

    /**
     * The amount the user has entered
     * (Used to compare to scanned amount)
     */
    public Integer enteredAmount;

    /**
     * The results for this check.
     * 0 represents an un-set state
     */
    public int status;

    /**
     * A custom string given to us by the
     * server to help us communicate errors.
     */
    public String statusMessage;

    public String micr;

    /**
     * A boolean to show if the check has been confirmed
     * by the user already.
     */
    Boolean confirmed;

    /**
     * The index in the Batch
     */
    public int captureOrder;

    /**
     * Kept only when the checks list is enabled; otherwise toJson(true) emits these as null.
     */
    private String frontGreyscale;
    private String backGreyscale;

    public static final int STATUS_UNASSIGNED = 0;

    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_COMPLETE_NO_AMOUNT = 2;
    public static final int STATUS_COMMUNICATION_ERROR = 4;
    public static final int STATUS_ERROR_IQA = 5;

    /**
     * Flexible fields configured for this service
     */
    public FlexibleField[] flexibleFields;

    /** Constants for state management */
    private static final byte STATE_INACTIVE = 0;
    private static final byte STATE_UPLOADING = 1;
    private static final byte STATE_PROCESSING = 2;

    /**
     * Decode a base64 greyscale front image
     * into a bitmap image.
     *
     * @param frontGreyscale greyscale base64 string
     * @return Object instance (for chaining)
     */
    public Check setFrontGreyscale(String frontGreyscale) {

        // Drop the original image unless mobile deposit is enabled.
        ScanConfig config = PluginSession.getInstance().config;
        // Outside mobile deposit the original is dropped, so updateCheck cannot resend it once the check
        // is complete.
        if (config.mobileDepositApiEnabled == false) {
            frontImageBase64 = null;
        }

        if (config.exitWithChecksListEnabled) {
            this.frontGreyscale = frontGreyscale;
        }

        // Base64.decode throws IllegalArgumentException on bad input. decodeByteArray returns null
        // when the bytes are not an image, leaving frontImage null.
        byte[] data = Base64.decode(frontGreyscale, Base64.DEFAULT);
        frontImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        return this;
    }

    /**
     * Take a byte array an save it,
     * encoding it as we go.
     *
     * @param data image as byte array
     * @return Object instance (for chaining)
     */
    public Check setFrontImageBytes(byte[] data) {
        // Recycling frees the old bitmap's pixels. The field is nulled so nothing draws a recycled
        // bitmap, and loadChecks reads null here as "no greyscale image".
        if (frontImage != null) {
            frontImage.recycle();
            frontImage = null;
        }
        // Base64.DEFAULT inserts line breaks; decoding with DEFAULT accepts them.
        frontImageBase64 = Base64.encodeToString(data, Base64.DEFAULT);
        frontImageSet = true;
        return this;
    }

    /**
     * Indicate if front image has been set.
     */
    public boolean frontImageSet;

    /**
     * Indicate if back image has been set.
     */
    public boolean backImageSet;

    /**
     * View the check as a JSON object
     * with a few choice attributes.
     *
     * @param includeGreyscale Include greyscale data
     * @return JSONObject
     */
    public JSONObject toJson(boolean includeGreyscale) {
        try {
            return new JSONObject()
                .put("CheckID",             checkId)
                .put("FrontImageGreyscale", includeGreyscale ? frontGreyscale : "***")
                .put("BackImageGreyscale",  includeGreyscale ? backGreyscale  : "***")
                .put("CheckAmount",         amount)
                .put("CheckNumber",         checkNumber != null ? checkNumber : JSONObject.NULL)
                .put("MICR",                micr);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Set the uploading state of the check
     */
    public void beginUpload() {
        // Allowed states are idle → uploading → idle or idle → processing → idle. Any other call
        // order fails an assertion, so upload and processing never overlap.
        Assert.assertEquals(state, STATE_INACTIVE);
        state = STATE_UPLOADING;
    }

    /**
     * Set the back greyscale image
     * from a string
     *
     * @param backGreyscale greyscale base64 string
     * @return Object instance (for chaining)
     */
    public Check setBackGreyscale(String backGreyscale) {

        // Drop the original image unless mobile deposit is enabled.
        ScanConfig config = PluginSession.getInstance().config;
        if (config.mobileDepositApiEnabled == false) {
            backImageBase64 = null;
        }

        if (config.exitWithChecksListEnabled) {
            this.backGreyscale = backGreyscale;
        }

        byte[] data = Base64.decode(backGreyscale, Base64.DEFAULT);
        backImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        return this;
    }

    /**
     * Set back image bytes
     *
     * @param data back image as byte array
     * @return Object instance (for chaining)
     */
    public Check setBackImageBytes(byte[] data) {
        if (backImage != null) {
            backImage.recycle();
            backImage = null;
        }
        backImageBase64 = Base64.encodeToString(data, Base64.DEFAULT);
        backImageSet = true;
        return this;
    }

    /**
     * Set uploading to false for object
     */
    public void endUpload() {
        Assert.assertEquals(state, STATE_UPLOADING);
        state = STATE_INACTIVE;
    }

    /**
     * Boolean to show if object
     * is in the uploading state
     * @return boolean indicating upload state
     */
    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }

    /**
     * Set the processing state of the check
     */
    public void beginProcessing() {
        Assert.assertEquals(state, STATE_INACTIVE);
        state = STATE_PROCESSING;
    }

    /**
     * Set processing to false for object
     */
    public void endProcessing() {
        Assert.assertEquals(state, STATE_PROCESSING);
        state = STATE_INACTIVE;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use captureOrder only, so any two checks with the same order are
        // equal. This is what list removal matches on.
        return this.captureOrder == ((Check) o).captureOrder;
    }

    /**
     * Check the processing
     * state of the object
     *
     * @return boolean indicating if object is in
     * processing state
     */
    public boolean isProcessing() {
        return state == STATE_PROCESSING;
    }

    /** State mutators */
    private byte state = STATE_INACTIVE;


    public boolean isComplete() {
        // Statuses 1 and 2 count as complete; 0, 4 and 5 do not.
        return this.status == STATUS_COMPLETE || this.status == STATUS_COMPLETE_NO_AMOUNT;
    }

    public boolean isRejected() {
        return this.status == STATUS_ERROR_IQA;
    }

    @Override
    public int hashCode() {
        return captureOrder;
    }

}
