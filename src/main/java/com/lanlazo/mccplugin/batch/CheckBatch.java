package com.lanlazo.mccplugin.batch;

import android.util.Base64;

import com.lanlazo.mccplugin.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which manages a batch of checks. This includes loading checks from the server, and
 * managing the state of the batch as a whole.
 */
public final class CheckBatch extends LinkedList implements ResultCallbacks {

    // Lock for synchronizing operations on Batch
    private Object batchLock = new Object();

    // Lock for synchronizing operations on extraData
    private Object extraDataLock = new Object();

    /**
     * Set only after loadChecks parses every check without an exception. The listener still gets
     * onSuccess when parsing stops partway, so this flag is the only sign that loading fully
     * succeeded.
     */
    public boolean loaded = false;

    // ID the server assigned to this batch
    public String batchId;

    /**
     * An auto incremented counter of how many
     * checks have been added to the batch
     */
    private int captureCounter = 0;

    /**
     * Extra data of the batch, merged from
     * the server responses.
     */
    private JSONObject extraData = null;

    /**
     * Get the index of a Check in the batch from
     * its checkId.
     *
     * @param checkId checkId of the Check
     * @return -1 if not found, the index otherwise.
     */
    private int indexOfCheckId(String checkId) {
        // Takes no lock of its own; the replace step in loadChecks holds batchLock around it.
        // Checks with a null checkId never match, so a null argument returns -1.
        for (int i = 0; i < this.size(); i++) {
            Check check = (Check) this.get(i);
            if (check.checkId != null && check.checkId.equals(checkId))
                return i;
        }
        return -1;
    }

    /**
     * Get a Check object based on its captureOrder in the batch.
     *
     * @param captureOrder captureOrder of the Check
     * @return null, if not found otherwise the Check object
     */
    public Check findByOrder(int captureOrder) {
        // Returns the first check with that captureOrder, or null. Callers that dereference the
        // result need a check with that order to exist.
        synchronized (batchLock) {
            for (int i = 0; i < this.size(); i++) {
                if (((Check) this.get(i)).captureOrder == captureOrder)
                    return (Check) this.get(i);
            }
            return null;
        }
    }

    /**
     * Find a Check by checkId in the batch
     *
     * @param checkId checkId of the Check
     * @return null if not found, Check object otherwise
     */
    public Check findByCheckId(String checkId) {
        synchronized (batchLock) {
            for (int i = 0; i < this.size(); i++) {
                // Calls equals on the argument, so a null checkId throws NullPointerException.
                // Checks without an id simply compare false.
                if (checkId.equals(((Check) this.get(i)).checkId)) {
                    return (Check) this.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Gets Extra Data from batch.
     *
     * @return JSONObject extra data
     */
    public JSONObject getExtraData() {
        // Returns the live object rather than a copy. Later merges write into it after the lock is
        // released.
        synchronized (extraDataLock) {
            return extraData;
        }
    }

    /**
     * Submit a check based on its position (captureOrder)
     * in the batch. The `listener` is called
     * when the operation completes.
     *
     * @param captureOrder The captureOrder of the
     *                     Check in CheckBatch
     * @param listener     ResultListener will be called
     *                     after the operation is completed.
     */
    public void submitCheck(int captureOrder, final ResultCallbacks.ResultListener listener) {
        final ScanConfig config = PluginSession.getInstance().config;

        try {
            // The check is looked up in the session's cache batch, not in this list. This instance
            // only supplies batchId and receives the extra-data merge.
            final Check check = PluginSession.getInstance().cache.findByOrder(captureOrder);
            // beginUpload asserts the check is idle, so a second submit while one is in flight
            // fails the assertion. Both callbacks call endUpload, which lets waitForChecks finish.
            check.beginUpload();
            JSONObject data = new JSONObject()
                    .put("FrontImageOriginal", check.frontImageBase64)
                    .put("BackImageOriginal", check.backImageBase64)
                    .put("CheckAmountLimit", config.checkAmountLimit);
            if (check.enteredAmount != null) {
                data.put("EnteredAmount", check.enteredAmount);
            }
            RequestSender sender = RequestSender.create(config);
            sender.callback = new RequestSender.ResultCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // isNull is also true for a missing key. A response without CheckID
                        // therefore clears checkId, and a later updateCheck resubmits the check
                        // instead of updating it.
                        check.checkId = result.isNull("CheckID") ? null : result.getString("CheckID");

                        if (result.has("CheckStatus")) {
                            check.status = result.getInt("CheckStatus");
                        }

                        if (result.has("StatusMessage")) {
                            check.statusMessage = result.getString("StatusMessage");
                        }

                        // If check is complete set the greyscale images
                        // and amount.
                        if (check.isComplete()) {

                            // The greyscale setters also drop the original base64 image unless
                            // mobile deposit is on, so the originals may be gone after a complete
                            // result.
                            if (result.has("FrontImageGreyscale"))
                                check.setFrontGreyscale(result.getString("FrontImageGreyscale"));

                            if (result.has("BackImageGreyscale"))
                                check.setBackGreyscale(result.getString("BackImageGreyscale"));

                            // An absent or null CheckNumber becomes null. It is read only for
                            // complete checks.
                            check.checkNumber = result.isNull("CheckNumber") ? null : result.getInt("CheckNumber");
                        }

                        if (result.has("CheckAmount")) {
                            check.amount = result.getInt("CheckAmount");
                        }

                        if (result.has("MICR")) {
                            check.micr = result.getString("MICR");
                        }

                        if (result.has("BatchExtraData")) {
                            CheckBatch.this.mergeExtraData(result.getJSONObject("BatchExtraData"));
                        }
                    } catch (JSONException e) {
                        // A malformed field stops reading the remaining fields, but the upload is
                        // still ended and the listener still gets onSuccess.
                        e.printStackTrace();
                    }
                    check.endUpload();
                    if (listener != null)
                        listener.onSuccess(null);
                }

                @Override
                public void onCancel() {
                    check.endUpload();
                    check.status = Check.STATUS_COMMUNICATION_ERROR;
                    check.statusMessage = PluginSession.getInstance().resources
                            .getString(R.string.mitek_dialog_error_communication);
                    if (listener != null) {
                        listener.onError(PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication));
                    }
                }
            };
            sender.submitCheck(captureOrder, batchId, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls the callback when the check (or, with -1, all our checks)
     * is done uploading
     */
    public void waitForChecks(final int checkOrder, final CompletionCallback callback) {
        // Polls on a new thread every 500 ms, so callback.onSuccess runs off the calling thread.
        // With -1 an empty batch gives done = total = 0 and calls back at once. With any other
        // value, a check with that order must exist.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int done;
                int total;
                do {
                    done = 0;
                    if (checkOrder != -1) {
                        // A check deleted meanwhile counts as done.
                        Check watched = CheckBatch.this.findByOrder(checkOrder);
                        if (watched == null || watched.isUploading() == false)
                            done = 1;

                        total = 1;
                    } else synchronized (batchLock) {
                        total = CheckBatch.this.size();
                        for (Object item : CheckBatch.this) {
                            if (((Check) item).isUploading() == false) {
                                done = done + 1;
                            }
                        }
                    }
                    if (done != total)
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } while (done != total);
                // Reached only once every watched check has left the uploading state.
                callback.onSuccess();
            }
        });
        thread.start();
    }

    /**
     * Method to update the check. Updates
     * the images, amount and confirmation status
     * (If needed).
     *
     * @param captureOrder capture order of Check
     * @param amount entered amount (Checks amount can be modified passing this parameter)
     * @param confirm if the check has been confirmed
     * @param listener called with response
     */
    public void updateCheck(int captureOrder, final Integer amount, final Boolean confirm,
                            final ResultCallbacks.ResultListener listener) {

        ScanConfig config = PluginSession.getInstance().config;

        try {
            final Check check = findByOrder(captureOrder);
            // Fails with AssertionFailedError if no check has this captureOrder.
            Assert.assertNotNull(check);
            // A check the server never accepted goes through the full submit instead. The amount
            // and confirm arguments are not forwarded; submitCheck sends check.enteredAmount.
            if (check.checkId == null) {
                submitCheck(captureOrder, listener);
                return;
            }
            JSONObject json = new JSONObject()
                    .put("BatchID", batchId)
                    .put("CheckID", check.checkId)
                    .put("CheckAmountLimit", config.checkAmountLimit);

            // Only send the images if we aren't confirming a check outside mobile deposit
            if (confirm == null || confirm == false || config.mobileDepositApiEnabled) {
                // Images are left out only when confirm is true and mobile deposit is off. In that
                // case the greyscale setters may already have dropped the originals.
                json.put("FrontImageOriginal", check.frontImageBase64)
                    .put("BackImageOriginal", check.backImageBase64);
            }

            if (amount != null) {
                json.put("EnteredAmount", amount);
            }
            // CheckConfirmed is sent both when this call confirms and when the check was confirmed
            // earlier. Later updates therefore keep reporting it.
            if ((confirm != null && confirm) || Boolean.valueOf(check.confirmed != null ? check.confirmed : false)) {
                json.put("CheckConfirmed", Boolean.TRUE);
            }
            if (check.micr != null) {
                json.put("MICR", check.micr);
            }
            // Marked uploading only after the request body is built. A JSONException while
            // building leaves the check idle.
            check.beginUpload();

            RequestSender sender = RequestSender.create(config);
            sender.callback = new RequestSender.ResultCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        check.endUpload();
                        check.checkId = result.isNull("CheckID") ? null : result.getString("CheckID");
                        // Unlike submitCheck, CheckStatus is required here. If it is missing, the
                        // listener gets the communication error.
                        check.status = result.getInt("CheckStatus");
                        if (result.has("StatusMessage")) {
                            check.statusMessage = result.getString("StatusMessage");
                        }
                        // Result contains the greyscale front and back images, so set them.
                        if (check.isComplete()) {
                            if (result.has("FrontImageGreyscale")
                                && result.has("BackImageGreyscale")) {

                                    check.setFrontGreyscale(result.getString("FrontImageGreyscale"))
                                         .setBackGreyscale(result.getString("BackImageGreyscale"));

                            }
                            // The check number is taken only when CheckAmount is present as well.
                            if(result.has("CheckNumber") && result.has("CheckAmount")) {
                                check.checkNumber = result.getInt("CheckNumber");
                            }

                            if(result.has("CheckAmount")) {
                                check.amount = result.getInt("CheckAmount");
                            }

                            if(result.has("MICR")) {
                                check.micr = result.getString("MICR");
                            }
                            if(result.has("BatchExtraData")) {
                                CheckBatch.this.mergeExtraData(result.getJSONObject("BatchExtraData"));
                            }
                            // confirmed is recorded only after the server reports the check
                            // complete.
                            if (confirm != null && confirm) {
                                check.confirmed = true;
                            }
                            if (listener != null) {
                                listener.onSuccess(null);
                            }
                        } else {
                            // For an incomplete result, StatusMessage is required and becomes the
                            // error text passed to the listener.
                            check.statusMessage = result.getString("StatusMessage");
                            if (listener != null)
                                listener.onError(check.statusMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onError(PluginSession.getInstance().resources
                                    .getString(R.string.mitek_dialog_error_communication));
                    }
                }

                @Override
                public void onCancel() {
                    check.endUpload();
                    check.status = Check.STATUS_COMMUNICATION_ERROR;
                    check.statusMessage = PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication);
                    if (listener != null)
                        listener.onError(PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication));
                }
            };
            sender.updateCheck(batchId, check.checkId, json);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set front image for check at position `captureOrder`
     *
     * @param captureOrder Capture order of check
     * @param image front image byte buffer
     */
    public void setFrontImage(int captureOrder, byte[] image) {
        // findByOrder and addCheck take batchLock again; Java monitors are reentrant, so this does
        // not block.
        synchronized (batchLock) {
            Check oldCheck = findByOrder(captureOrder);
            if (findByOrder(captureOrder) == null) {
                // The new check's captureOrder comes from addCheck and can differ from the
                // captureOrder asked for.
                addCheck(new Check().setFrontImageBytes(image));
            } else {
                oldCheck.setFrontImageBytes(image);
            }
        }
    }

    /**
     * Opens our Batch, need to send the batchId in all
     * calls relating to this batch from now on.
     * @param listener Result Listener
     */
    public void openBatch(final ResultCallbacks.ResultListener listener) {
        ScanConfig config = PluginSession.getInstance().config;

        try {
            JSONObject json = new JSONObject()
                    .put("AccountID", config.accountId);
            RequestSender sender = RequestSender.create(config);
            sender.callback = new RequestSender.ResultCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Only Status 1 stores a batchId. Any other status or a parse error leaves
                        // it unset, and the listener gets the StatusMessage or the communication
                        // error. The listener must not be null.
                        if (result.getInt("Status") == 1) {
                            batchId = result.getString("BatchID");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (batchId != null) {
                        listener.onSuccess(null);
                    } else {
                        listener.onError(result.optString("StatusMessage", PluginSession.getInstance().resources
                                .getString(R.string.mitek_dialog_error_communication)));
                    }
                }

                @Override
                public void onCancel() {
                    listener.onError(PluginSession.getInstance().resources
                            .getString(R.string.mitek_dialog_error_communication));
                }
            };
            sender.openBatch(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the batch asynchronously
     *
     * @param callback CompletionCallback notified when loading succeeds or fails
     */
    public void loadBatchAsync(final CompletionCallback callback) {
        // Success maps to onSuccess and a communication failure to onFailure. A response that fails to
        // parse still counts as success, because loadChecks reports onSuccess.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                CheckBatch.this.loadChecks(new ResultCallbacks.ResultListener() {
                    @Override
                    public void onSuccess(HashMap<String,Object> output) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onFailure();
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Merge extra data with a JSONObject
     *
     * @param extra the JSONObject to update with
     */
    public void mergeExtraData(JSONObject extra) {
        synchronized (extraDataLock) {
            try {
                // The first merge adopts the passed object itself, so later merges write into the
                // caller's object.
                if (extraData == null) {
                    extraData = extra;
                    return;
                }

                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Later keys overwrite earlier ones. Nested objects are replaced whole, not
                    // merged.
                    extraData.put(k, extra.get(k));
                }
            } catch (JSONException error) {
                error.printStackTrace();
                // Turns a JSON error into an AssertionFailedError thrown to the caller.
                Assert.fail(error.getLocalizedMessage());
            }

        }
    }


    /**
     * Add a check to the CheckBatch object.
     *
     * @param check to add
     * @return true if added
     */
    public boolean addCheck(Check check) {
        synchronized (batchLock) {
            // A check loaded with its CaptureOrder keeps it. Otherwise an empty batch always
            // restarts at 1, and the order is one past nextCaptureOrder, e.g. orders 1, 2, 5 with
            // PayNet off give 6.
            if (check.captureOrder <= 0) {
                if (peekLast() == null)
                    check.captureOrder = 1;
                else
                    check.captureOrder = this.nextCaptureOrder() + 1;
            }
            // Counts every add, at least up to the highest order added, and never decreases on
            // removal, which is what nextCaptureOrder relies on under PayNet.
            captureCounter = Math.max(captureCounter + 1, check.captureOrder);

            PluginSession session = PluginSession.getInstance();
            // Each check without fields gets a new array filled with copy() of each configured
            // field, not the config's own array.
            if (session.config.flexibleFields != null && check.flexibleFields == null) {
                // copy FlexibleField to check
                FlexibleField[] flexibleFields = session.config.flexibleFields;
                if (flexibleFields != null) {
                    check.flexibleFields = new FlexibleField[flexibleFields.length];
                    for (int i = 0; i < flexibleFields.length; i++) {
                        check.flexibleFields[i] = flexibleFields[i].copy();
                    }
                }
            }

            // super.add skips the overridden add, which would call back into addCheck.
            return super.add(check);
        }
    }


    @Override
    public boolean add(Object o) {
        // Routes every LinkedList.add through addCheck so each insert gets a captureOrder. A
        // non-Check argument throws ClassCastException.
        return addCheck((Check)o);
    }

    /**
     * Method to delete a check from the batch.
     *
     * @param captureOrder capture order of Check
     * @param listener     result listener
     */
    public void deleteCheck(int captureOrder, final ResultCallbacks.ResultListener listener) {
        ScanConfig config = PluginSession.getInstance().config;

        final CheckBatch batch = PluginSession.getInstance().cache;
        // Looked up in the session cache batch. A check with this order must exist, since its
        // checkId is sent at once.
        final Check check = batch.findByOrder(captureOrder);
        RequestSender sender = RequestSender.create(config);
        sender.callback = new RequestSender.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                synchronized (batchLock) {
                    // remove matches by Check.equals, which compares captureOrder alone.
                    Assert.assertEquals("Object not found for removal", true,
                            batch.remove(check));
                }
                // Called without a null check, unlike onCancel, so a listener is needed whenever
                // the delete succeeds.
                listener.onSuccess(null);
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onError(PluginSession.getInstance().resources
                            .getString(R.string.mitek_dialog_error_communication));
                }
            }
        };
        sender.deleteCheck(batchId, check.checkId);
    }

    /**
     * Method for setting back image of check and
     * then calling updateCheck. This allows a thin
     * client to submit a single check to the endpoint
     * using callbacks.
     *
     * @param captureOrder position of the check in the batch
     * @param image byte buffer of image
     */
    public void setBackImage(int captureOrder, byte[] image) {
        Check check = findByOrder(captureOrder);
        Assert.assertNotNull(check);
        check.setBackImageBytes(image);
        // Sent with no listener. If the check has no checkId yet, updateCheck falls back to
        // submitCheck.
        updateCheck(captureOrder, check.enteredAmount, null, null);
    }

    /**
     * Loads a batch using this CheckBatch
     *
     * @param listener ResultListener called once loaded
     */
    public void loadChecks(final ResultCallbacks.ResultListener listener) {
        final ScanConfig config = PluginSession.getInstance().config;
        RequestSender sender = RequestSender.create(config);
        sender.callback = new RequestSender.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Checks, CheckID, BatchID, CheckStatus and CheckAmount are required. A
                    // missing one aborts the rest of the loop, leaves loaded false, and still ends
                    // in onSuccess.
                    JSONArray checks = result.getJSONArray("Checks");
                    for (int i = 0; i < checks.length(); i++) {
                        JSONObject obj = checks.getJSONObject(i);
                        Check check = new Check();
                        check.checkId = obj.getString("CheckID");
                        check.batchId = obj.getString("BatchID");
                        check.status = obj.getInt("CheckStatus");
                        check.statusMessage = obj.has("StatusMessage")
                                ? obj.getString("StatusMessage")
                                : null;
                        check.checkNumber = obj.isNull("CheckNumber") ? null : obj.getInt("CheckNumber");
                        check.amount = obj.getInt("CheckAmount");
                        if (obj.has("CaptureOrder")) {
                            check.captureOrder = obj.getInt("CaptureOrder");
                        }
                        if (obj.has("MICR")) {
                            check.micr = obj.getString("MICR");
                        }
                        // Greyscale images are decoded only for checks that already exist locally.
                        if (CheckBatch.this.findByCheckId(check.checkId) != null) {
                            if (obj.has("FrontImageGreyscale"))
                                check.setFrontGreyscale(obj.getString("FrontImageGreyscale"));
                            if (obj.has("BackImageGreyscale"))
                                check.setBackGreyscale(obj.getString("BackImageGreyscale"));
                        }

                        // read FlexibleField values from the response into copies of the
                        // configured fields
                        if (config.flexibleFields != null && !obj.isNull("FlexibleFields")) {
                            check.flexibleFields = new FlexibleField[config.flexibleFields.length];
                            for (int f = 0; f < config.flexibleFields.length; f++) {
                                check.flexibleFields[f] = config.flexibleFields[f].copy();
                            }
                            JSONArray fields = obj.getJSONArray("FlexibleFields");
                            for (FlexibleField field : check.flexibleFields) {
                                for (int j = 0; j < fields.length(); j++) {
                                    JSONObject fieldJson = fields.getJSONObject(j);
                                    if (field.name.equals(fieldJson.getString("Name"))) {
                                        switch (field.type) {
                                            // integer field types
                                            case 1:
                                            case 3:
                                                int value = fieldJson.getInt("Value");
                                                if (field.type == 1) {
                                                    field.value = value;
                                                } else if (field.type == 3) {
                                                    field.value = Integer.valueOf(value);
                                                } else {
                                                    throw new Exception("Is not Integer type>> " + value);
                                                }
                                                break;
                                            // decimal field type
                                            case 2:
                                                double valueDecimal = fieldJson.getDouble("Value");
                                                if (field.type == 2) {
                                                    field.value = BigDecimal.valueOf(valueDecimal);
                                                } else {
                                                    throw new Exception("Is not Decimal type>> " + valueDecimal);
                                                }
                                                break;
                                            // text field types
                                            case 4:
                                            case 5:
                                                String text = fieldJson.getString("Value");
                                                field.parseValue(text);
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        // Don't add a check that is already in the batch
                        if (CheckBatch.this.indexOfCheckId(check.checkId) == -1) {
                            CheckBatch.this.addCheck(check);
                        } else if (config.payNetEnabled) {
                            /*
                            Replace the pre-existing check, keeping its
                            original images where the loaded check has none.
                             */
                            synchronized (batchLock) {
                                // The index is looked up again under batchLock, and the replace
                                // runs only if the check is still present.
                                int index = indexOfCheckId(check.checkId);
                                if (index != -1) {
                                    Check c = (Check)CheckBatch.this.get(index);
                                    // A loaded check has no bitmap, so the stored original base64
                                    // is decoded and set onto it before it takes the old entry's
                                    // place.
                                    if (check.frontImage == null
                                        && c.frontImageBase64 != null) {
                                            check.setFrontImageBytes(Base64.decode(
                                                    c.frontImageBase64, Base64.DEFAULT
                                            ));
                                    }
                                    if (check.backImage == null
                                        && c.backImageBase64 != null) {
                                            check.setBackImageBytes(Base64.decode(
                                                    c.backImageBase64, Base64.DEFAULT
                                            ));
                                    }
                                    CheckBatch.this.set(index, check);
                                }
                            }
                        }

                    }
                    CheckBatch.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached even when parsing threw; the listener cannot tell a partial load from a
                // full one.
                listener.onSuccess(null);
            }

            @Override
            public void onCancel() {
                listener.onError(
                        PluginSession.getInstance().resources
                                .getString(R.string.mitek_dialog_error_communication)
                );
            }
        };
        sender.loadChecks(batchId);
    }

    /**
     * Checks if there are any Check objects
     * that are not complete in our batch.
     *
     * @return true if any these objects are incomplete
     */
    public boolean hasIncompleteChecks() {
        // Every check must be idle and have a status, or an assertion fails. An empty batch
        // returns false.
        for (Object aCheckBatch : this) {
            Check c = (Check) aCheckBatch;
            Assert.assertEquals(c.isUploading(), false);
            if (c.status == Check.STATUS_UNASSIGNED) {
                Assert.fail("CheckStatus has not been set.");
            }
            if (!c.isComplete())
                return true;
        }
        return false;
    }

    /**
     * Remove empty Check objects from our batch.
     */
    public void removeEmptyChecks() {
        for (Iterator iterator = this.iterator(); iterator.hasNext();) {
            Check c = (Check) iterator.next();
            // A check never given a status and with no back image is removed, even if its front
            // image is set.
            if (c.status == Check.STATUS_UNASSIGNED && c.backImageBase64 == null)
                iterator.remove();
        }
    }

    /**
     * Confirm our batch
     *
     * @param listener result listener called on completion
     */
    public void confirmBatch(final ResultCallbacks.ResultListener listener) {
        ScanConfig config = PluginSession.getInstance().config;
        try {
            int total = 0;
            JSONArray checks = new JSONArray();
            for (Object aCheckBatch : CheckBatch.this) {
                Check c = (Check) aCheckBatch;
                // Sums int amounts of every check, complete or not. Ids are sent in list order.
                total += c.amount;
                checks.put(c.checkId);
            }
            JSONObject json = new JSONObject()
                    .put("BatchTotal", total)
                    .put("CheckIDs", checks);
            RequestSender sender = RequestSender.create(config);
            sender.callback = new RequestSender.ResultCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Status 1 is success. ExtraData is handed back as a string under
                        // "extraData"; otherwise StatusMessage is reported as the error.
                        if (result.getInt("Status") == 1) {
                            JSONObject extraData = result.optJSONObject("ExtraData");
                            if (extraData != null) {
                                HashMap<String, Object> output = new HashMap<String, Object>();
                                output.put("extraData", extraData.toString());
                                listener.onSuccess(output);
                                return;
                            }
                            listener.onSuccess(null);
                        } else {
                            listener.onError(result.getString("StatusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(PluginSession.getInstance().resources
                                .getString(R.string.mitek_dialog_error_communication));
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onError(PluginSession.getInstance().resources
                                .getString(R.string.mitek_dialog_error_communication));
                    }
                }
            };
            sender.confirmBatch(batchId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collective sum of all the checks in the batch
     *
     * @return the total (int).
     */
    public int totalAmount() {
        // Every check must be complete, or an assertion fails. An empty batch totals 0, and int
        // addition wraps on overflow.
        int total = 0;
        for (Object aCheckBatch : this) {
            Check c = (Check) aCheckBatch;
            Assert.assertTrue(c.isComplete());
            total += c.amount;
        }
        return total;
    }

    /**
     * Method to collect the position of the newest
     * check in the batch.
     *
     * @return int of latest position
     */
    public int nextCaptureOrder() {
        synchronized (batchLock) {
            // Do not reuse captureOrder values if we require review
            ScanConfig config = PluginSession.getInstance().config;
            // Example: orders 1, 2, 3 with 3 removed. The maximum would give 2, so the next add
            // reuses 3; the counter gives 3, so the next add is 4.
            if (config.payNetEnabled) return this.captureCounter;

            // Highest captureOrder present, e.g. 5 for orders 1, 2, 5. An empty batch gives 0.
            int n = 0;
            for (int i = 0; i < this.size(); i++) {
                if (((Check) this.get(i)).captureOrder > n) {
                    n = ((Check) this.get(i)).captureOrder;
                }
            }
            return n;
        }
    }

    /**
     * Convert the Check objects of the batch into JSON
     *
     * @return JSONArray of the Check objects
     */
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        try {
            synchronized (batchLock) {
                int n = this.size();

                // With single capture also include greyscale images
                boolean includeGreyscale = PluginSession.getInstance().config.singleCaptureEnabled;
                for (int i = 0; i < n; i++) {
                    array.put(i, ((Check) this.get(i)).toJson(includeGreyscale));
                }
                return array;
            }
        } catch (JSONException e) {
        }
        // On a JSON error, whatever was added before the failure is returned.
        return array;
    }
}
