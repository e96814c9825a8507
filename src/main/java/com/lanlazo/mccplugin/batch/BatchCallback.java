package com.lanlazo.mccplugin.batch;

import com.lanlazo.mccplugin.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Ends the check's upload on either outcome. On cancel it sets status 4
 * (STATUS_COMMUNICATION_ERROR) and reports the localized communication error. Success reads
 * nothing from the response and passes null output.
 */
public final class BatchCallback implements RequestSender.ResultCallback {

    final Check check;

    final ResultCallbacks.ResultListener listener;

    final CheckBatch batch;

    public BatchCallback(CheckBatch checkbatch, Check check, ResultCallbacks.ResultListener resultlistener) {
        this.batch = checkbatch;
        this.check = check;
        this.listener = resultlistener;
    }

    @Override
    public final void onCancel() {
        // endUpload asserts the check was uploading, so this callback must only follow a
        // beginUpload.
        check.endUpload();
        check.status = 4;
        check.statusMessage = PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication);
        if (listener != null) {
            ResultCallbacks.ResultListener resultlistener = listener;
            String s = PluginSession.getInstance().resources.getString(R.string.mitek_dialog_error_communication);
            resultlistener.onError(s);
        }
    }

    @Override
    public final void onSuccess(JSONObject jsonobject) {
        check.endUpload();
        if (listener != null) {
            ResultCallbacks.ResultListener resultlistener = listener;
            HashMap hashmap = null;
            resultlistener.onSuccess(hashmap);
        }
    }
}
