/*
 * Reports how one check's upload request ended, to an optional listener. Both outcomes first end
 * the check's upload state. A cancel also records a communication error and its localized message
 * on the check and passes that message on.
 */
package com.lanlazo.mccplugin.batch;

import com.lanlazo.mccplugin.R;

import org.json.JSONObject;

public final class BatchCallback implements RequestSender.ResultCallback {

    final Check check;

    final ResultCallbacks.ResultListener listener;

    final CheckBatch batch;

    public BatchCallback(CheckBatch checkBatch, Check check, ResultCallbacks.ResultListener listener) {
        this.batch = checkBatch;
        this.check = check;
        this.listener = listener;
    }

    @Override
    public final void onCancel() {
        // endUpload asserts that the check is uploading, so beginUpload must have run before the
        // request was sent.
        check.endUpload();
        check.status = Check.STATUS_COMMUNICATION_ERROR;
        check.statusMessage = PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication);
        if (listener != null) {
            listener.onError(PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication));
        }
    }

    @Override
    public final void onSuccess(JSONObject result) {
        check.endUpload();
        if (listener != null) {
            // The result JSON is never read, so the check's status and fields stay as they were.
            listener.onSuccess(null);
        }
    }
}
