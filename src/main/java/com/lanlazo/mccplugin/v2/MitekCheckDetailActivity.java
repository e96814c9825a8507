/*
 * Shows one check from the shared session batch, found by its capture order, with both images and
 * an editable amount, and lets the user save a new amount, delete the check or open an image zoom
 * screen. The caller must pass the captureOrder and location extras. Save and delete go through
 * the batch cache asynchronously, and each closes the screen only when the cache reports success.
 * On failure the screen stays open with an error dialog.
 */
package com.lanlazo.mccplugin.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckLabels;
import com.lanlazo.mccplugin.batch.ResultCallbacks;
import com.lanlazo.mccplugin.batch.CurrencyTextWatcher;
import com.lanlazo.mccplugin.batch.ScanConfig;
import com.lanlazo.mccplugin.batch.DialogUtils;
import com.lanlazo.mccplugin.batch.PluginSession;

import java.util.HashMap;

import junit.framework.Assert;

/**
 * This is the view for the view and edit feature on the check detail screen. Users can change the
 * data that is within the check that they selected.
 */
public class MitekCheckDetailActivity extends AppCompatActivity {
    /**
     * Key of the check in the session cache. Save, delete and the zoom screen all look the check
     * up again by this value instead of keeping a Check reference.
     */
    private int captureOrder;
    /**
     * 1-based list position from the review screen, used only for the label of a check that has no
     * number.
     */
    private int location;

    // all controls used as reference
    private EditText checkAmtEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mitek_mcc_check_detail_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // set up ui reference
        captureOrder = getIntent().getExtras().getInt("captureOrder", -1);
        location = getIntent().getExtras().getInt("location", -1);
        // Both extras default to -1 when missing, and the assert stops the screen before an
        // invalid order reaches findByOrder.
        if (captureOrder == -1 || location == -1) {
            Assert.fail("captureOrder or location is -1");
        }

        Check check = PluginSession.getInstance().cache.findByOrder(captureOrder);
        // set up views
        ((ImageView) findViewById(R.id.mitek_detail_front_image)).setImageBitmap(check.frontImage);
        ((ImageView) findViewById(R.id.mitek_detail_back_image)).setImageBitmap(check.backImage);
        // check number

        TextView checkNumTextView = (TextView)findViewById(R.id.mitek_detail_check_number);
        // With no check number, the label comes from the position instead, so location 2 is passed
        // to CheckLabels.toOrdinal.
        if (check.checkNumber == null) {
            checkNumTextView.setText(CheckLabels.toOrdinal(location) + " check");
        } else {
            checkNumTextView.setText("# " + check.checkNumber);
        }
        // check amount
        checkAmtEditText = (EditText) findViewById(R.id.mitek_detail_check_amount);
        // The watcher is attached before setText, so the initial amount also passes through it.
        checkAmtEditText.addTextChangedListener(new CurrencyTextWatcher(checkAmtEditText));
        checkAmtEditText.setText(AmountFormat.toPlainDecimal(check.amount));
    }

    public void cancelButtonOnClick(View v) {
        finish();
    }

    public void imageOnClick(View v) {
        Intent intent = new Intent(this, MitekViewAndZoomImageActivity.class);
        intent.putExtra("captureOrder", captureOrder);
        Object tag = v.getTag();
        // Only the tag "front" selects side 3. Any other tag, including null, selects side 4.
        int imageSide = "front".equals(tag) ? 3 : 4;
        intent.putExtra("side", imageSide);
        startActivity(intent);
    }


    /**
     * Deletes the check.
     */
    public void deleteButtonOnClick(final View v) {
        final Activity activity = this;
        DialogUtils.showConfirmDialog(this, getResources().getString(R.string.mitek_dialog_delete_check_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete runs only after the user confirms. On error the screen stays
                        // open with the message, so the user can retry or cancel.
                        PluginSession.getInstance().cache.deleteCheck(captureOrder, new ResultCallbacks.ResultListener() {
                            @Override
                            public void onSuccess(HashMap<String, Object> extraData) {
                                finish();
                            }

                            @Override
                            public void onError(String errorDesc) {
                                DialogUtils.showMessageDialog(activity, "Error", errorDesc);
                            }
                        });
                    }
                },
                null);
    }

    /**
     * Save button should save any changes made to the current check fields.
     */
    public void saveButtonOnClick(View v) {
        ScanConfig config = PluginSession.getInstance().config;
        final CheckBatch cache = PluginSession.getInstance().cache;
        final Check check = cache.findByOrder(captureOrder);
        String _checkAmount = checkAmtEditText.getText().toString();
        // An empty amount makes save do nothing: no request, no dialog, and the screen stays open.
        if (_checkAmount.length() == 0) {
            return;
        }

        // The progress dialog is dismissed in both callbacks. Without that, a failed update would
        // leave it covering the screen.
        final ProgressDialog progress =
                ProgressDialog.show(this, null, getResources().getString(R.string.mitek_dialog_check_detail_saving), true);

        // The typed text is converted to cents before the cache update. The third argument to
        // updateCheck is null here.
        Integer amount = AmountFormat.parseToCents(_checkAmount);
        final Activity activity = this;
        cache.updateCheck(captureOrder, amount, null, new ResultCallbacks.ResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> extraData) {
                progress.dismiss();
                finish();
            }

            @Override
            public void onError(String errorDesc) {
                // On failure the status is set back to complete and the field is refilled from the
                // stored amount. The view then shows what the cache still holds rather than the
                // rejected input.
                check.status = Check.STATUS_COMPLETE;
                // reset the view
                checkAmtEditText.setText(AmountFormat.toPlainDecimal(check.amount));
                progress.dismiss();
                String msg = activity.getResources().getString(R.string.mitek_dialog_error_amount_update_msg);
                DialogUtils.showMessageDialog(activity, "Error", msg);
            }
        });
    }


    // Common set up
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen without a prompt, so unsaved edits to the amount are
                // dropped.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so the delegate is told again when the
        // user returns from the zoom screen.
        PluginSession.getInstance().delegate.mitek_ScreenInit(1145);
    }
}
