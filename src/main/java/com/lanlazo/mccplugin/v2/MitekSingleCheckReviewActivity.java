/*
 * Drives the single-check deposit flow through the batch and config held in the shared
 * PluginSession. onCreate takes one of four branches. If the batch has no id, it opens a batch and
 * then either asks for an amount or starts capture. If the batch is unloaded and review is off, it
 * loads and then captures. If the batch is unloaded and review is on, it loads and then shows the
 * check. If the batch is already loaded, it shows the check at once. Capture results come back
 * through onActivityResult, which either finishes the screen or shows the review. Submit, cancel,
 * back and every error path end in finishWithResult, which builds the result intent, resets the
 * session and finishes.
 */
package com.lanlazo.mccplugin.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlazo.mccplugin.MitekExit;
import com.lanlazo.mccplugin.MitekExitType;
import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.AmountLimitChecker;
import com.lanlazo.mccplugin.batch.ButtonTextWatcher;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.CurrencyTextWatcher;
import com.lanlazo.mccplugin.batch.DialogUtils;
import com.lanlazo.mccplugin.batch.KeyboardUtils;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.ResultCallbacks.ResultListener;
import com.lanlazo.mccplugin.batch.ScanConfig;
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity;

import java.util.HashMap;
import java.util.Iterator;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review screen for a single check: creates or loads the batch, runs the capture,
 * lets the user change the amount and submits the batch.
 */
public class MitekSingleCheckReviewActivity extends AppCompatActivity {

    /**
     * onActivityResult handles only results that carry this code; results with any other code are
     * ignored.
     */
    private static final int MISNAP_TIMER_REQUEST = 12; // request code for calling MitekMiSnapPlusTimerActivity
    /**
     * These two values serve both as capture types sent to the capture screen and as the values of
     * _internalState.
     */
    private static final int STATE_NORMAL = -3;
    private static final int STATE_PENDING = -4;

    /**
     * Holds STATE_PENDING only while the review branch of onCreate waits for loadChecks;
     * onCreateOptionsMenu reads it to decide whether the cancel item starts disabled.
     */
    private int _internalState = STATE_NORMAL;
    private RelativeLayout mainLayout;
    /**
     * Assigned in onCreateOptionsMenu, so the menu must already be created before disableButtons
     * or enableButtons runs.
     */
    private MenuItem cancelMenuItem;
    private Button changeAmountButton;
    private Button submitButton;
    private ProgressBar submitProgress;
    private Button enterAmountNextButton;
    private EditText enterAmountEditText;
    private LinearLayout progressLayout;
    private LinearLayout enterAmountLayout;
    private Button enterAmountCancelButton;

    /**
     * Called before confirmBatch so the amount cannot be changed, and submit or cancel cannot be
     * pressed again, while the request is in flight. The submit button is swapped for the progress
     * bar; enableButtons reverses each step.
     */
    private void disableButtons() {
        changeAmountButton.setEnabled(false);
        submitButton.setEnabled(false);
        cancelMenuItem.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        submitProgress.setVisibility(View.VISIBLE);
    }

    private void enableButtons() {
        submitButton.setVisibility(View.VISIBLE);
        submitProgress.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        changeAmountButton.setEnabled(true);
        cancelMenuItem.setEnabled(true);
    }

    // ==========================================================================
    // helper functions
    // ==========================================================================

    private void finishWithResult(int resultCode, int exitType, @Nullable String batchId, @Nullable String extraDataJson) {
        // The batch id is added only when known, so the error paths that pass null leave that
        // extra out entirely.
        final Intent data = new Intent();
        data.putExtra(MitekExit.RESULT_EXIT_TYPE, exitType);
        if (batchId != null) {
            data.putExtra(MitekExit.RESULT_BATCH_ID, batchId);
        }

        final ScanConfig config = PluginSession.getInstance().config;
        final CheckBatch batch = PluginSession.getInstance().cache;

        // The extra data starts with the captured count (0 when the session has no batch) and may
        // add the checks list. Then every key of extraDataJson is copied in and overwrites
        // same-named entries. For example, extraDataJson {"batchSizeCaptured":5} replaces the
        // counted size with 5.
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("batchSizeCaptured", batch == null ? 0 : batch.size());

        // The checks list is sent only with exit type 2 and only when the checks list is enabled.
        if (exitType == MitekExitType.COMPLETED && config.exitWithChecksListEnabled) {
            dict.put("checksList", batch.toJson());
        }

        if (extraDataJson != null) {
            // If extraDataJson cannot be parsed, the JSONObject constructor throws before any key
            // is copied, so the result keeps only the entries built above.
            try {
                JSONObject json = new JSONObject(extraDataJson);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    dict.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        data.putExtra(MitekExit.RESULT_EXTRA_DATA, new JSONObject(dict).toString());
        setResult(resultCode, data);
        // The session is reset before finish, so the shared config and cache must not be read
        // after this call; onDestroy resets it again.
        PluginSession.reset();
        finish();
    }

    /**
     * captureOrder has no effect if captureType is not STATE_PENDING
     */
    private void runMiSnapAndTimer(Activity activity, int captureType, int captureOrder) {
        final Intent intent = new Intent(activity, MitekMiSnapPlusTimerActivity.class);
        intent.putExtra("captureType", captureType);

        // Only STATE_PENDING, STATE_NORMAL and -2 are accepted; any other type fails the
        // assertion, which throws before the capture screen starts. Every call in this class
        // passes STATE_NORMAL, so the order argument never reaches the intent.
        switch (captureType) {
            case STATE_PENDING:
                intent.putExtra("captureOrder", captureOrder);
                break;
            case STATE_NORMAL:
            case -2:
                break;
            default:
                Assert.fail("Invalid MiSnap capture type.");
        }

        // The result comes back to the given activity's onActivityResult under
        // MISNAP_TIMER_REQUEST.
        activity.startActivityForResult(intent, MISNAP_TIMER_REQUEST);
    }

    private void updateUXComponents() {
        // Always shows the check at order 1; the assertion means this may run only after capture
        // or loadChecks has put that check into the batch.
        final CheckBatch batch = PluginSession.getInstance().cache;
        final Check check = batch.findByOrder(1);
        Assert.assertNotNull(check);

        // Update images
        ImageView imageView = (ImageView) findViewById(R.id.mitek_single_review_front_image);
        imageView.setImageBitmap(check.frontImage);
        imageView = (ImageView) findViewById(R.id.mitek_single_review_back_image);
        imageView.setImageBitmap(check.backImage);

        //Update check number
        TextView txtView = (TextView) findViewById(R.id.mitek_single_review_check_num);
        // A null check number shows a fixed string resource instead of a number.
        txtView.setText(check.checkNumber == null ? getResources().getString(R.string.mitek_single_review_no_check_num) : String.valueOf(check.checkNumber));

        // Update amount
        txtView = (TextView) findViewById(R.id.mitek_single_review_check_amt);
        // The amount is shown grouped without a currency sign; the currency label comes from the
        // layout, if at all.
        txtView.setText(AmountFormat.toGroupedDecimal(check.amount));
    }

    // ==========================================================================
    // onClick methods
    // ==========================================================================

    public void changeAmountOnClick(final View view) {
        // Opens an amount dialog pre-filled from the check's current amount. The server is called
        // only when the parsed value differs. If previousAmount is 1250 and the entry parses back
        // to 1250, no request is made and only the keyboard is hidden.
        final CheckBatch batch = PluginSession.getInstance().cache;
        final Check check = batch.findByOrder(1);
        final Activity activity = this;
        final int previousAmount = check.amount;

        final EditText input = new EditText(this);
        // The input is numeric with a decimal point, and CurrencyTextWatcher reformats it as the
        // user types.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.addTextChangedListener(new CurrencyTextWatcher(input));
        input.setText(AmountFormat.toPlainDecimal(previousAmount));

        final Resources res = getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(res.getString(R.string.mitek_single_review_enter_amt_dialog_title))
                .setView(input)
                .setPositiveButton(res.getString(R.string.mitek_single_review_enter_amt_dialog_pos_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface d, int which) {
                        final String amountString = input.getText().toString();
                        final int amount = AmountFormat.parseToCents(amountString);

                        if (amount != previousAmount) {
                            final ProgressDialog dialog = ProgressDialog.show(activity, null, getResources().getString(R.string.mitek_single_review_changing_amt_progress), true);
                            // While updateCheck runs, a non-cancelable progress dialog blocks the
                            // screen; both result paths dismiss it.
                            batch.updateCheck(1, amount, false, new ResultListener() {
                                @Override
                                public void onSuccess(HashMap<String, Object> responseDict) {
                                    KeyboardUtils.hideKeyboard(activity, submitButton);

                                    // Refresh amount label
                                    TextView txtView = (TextView) findViewById(R.id.mitek_single_review_check_amt);
                                    // The label is refreshed from check.amount, not from the
                                    // parsed value, so it shows whatever the batch object holds
                                    // after the update.
                                    txtView.setText(AmountFormat.toGroupedDecimal(check.amount));

                                    d.dismiss();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(String error) {
                                    KeyboardUtils.hideKeyboard(activity, submitButton);
                                    dialog.dismiss();
                                    // On failure, a second update sends the old amount back; its
                                    // outcome is ignored, and the error message is shown
                                    // regardless.
                                    batch.updateCheck(1, previousAmount, false, new ResultListener() {
                                        @Override
                                        public void onSuccess(HashMap<String, Object> responseDict) {

                                        }

                                        @Override
                                        public void onError(String error) {

                                        }
                                    });
                                    DialogUtils.showMessageDialog(activity, "Change Amount Error", getResources().getString(R.string.mitek_single_review_changing_amt_error));
                                }
                            });
                        } else {
                            KeyboardUtils.hideKeyboard(activity, submitButton);
                        }
                    }
                })
                .setNegativeButton(res.getString(R.string.mitek_single_review_enter_amt_dialog_neg_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        KeyboardUtils.hideKeyboard(activity, submitButton);
                    }
                });
        builder.show();
        // The soft keyboard is forced open for the dialog, so each way out of the dialog (positive
        // with or without a change, negative) hides it again through KeyboardUtils.
        input.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void enterAmountCancelOnClick(final View view) {
        // Cancelling amount entry goes through the same delete confirmation as the back key.
        onBackPressed();
    }

    public void enterAmountNextOnClick(final View view) {
        final String amountStr = enterAmountEditText.getText().toString();
        // An empty field does nothing; any non-empty text is handed to parseToCents as it stands.
        if (amountStr.length() == 0) {
            return;
        }

        enterAmountLayout.setVisibility(View.GONE);

        final CheckBatch batch = PluginSession.getInstance().cache;
        // The first pass creates the single check here; entering another amount later reuses that
        // check and overwrites only its entered amount.
        Check check = batch.findByOrder(1);
        if (check == null) {
            check = new Check();
            batch.addCheck(check);
        }

        check.enteredAmount = AmountFormat.parseToCents(amountStr);

        // Capture starts only after the amount is stored, so the capture screen can read
        // enteredAmount from the shared batch.
        runMiSnapAndTimer(this, STATE_NORMAL, 1);
    }

    public void imageOnClick(final View view) {
        final Intent intent = new Intent(this, MitekViewAndZoomImageActivity.class);
        intent.putExtra("captureOrder", 1);
        final Object tag = view.getTag();
        // A tag of "front" selects side 3 (front bitmap); any other tag, null included, selects
        // side 4 (back bitmap), following the zoom screen's side codes.
        intent.putExtra("side", "front".equals(tag) ? 3 : 4);
        startActivity(intent);
    }

    public void submitCheckOnClick(final View view) {
        final CheckBatch batch = PluginSession.getInstance().cache;
        final ScanConfig config = PluginSession.getInstance().config;
        // When the batch fails the amount limit check, nothing is submitted and the buttons stay
        // enabled.
        if (!AmountLimitChecker.checkLimit(this, config, batch)) {
            return;
        }

        disableButtons();
        final Activity activity = this;
        batch.confirmBatch(new ResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> responseDict) {
                // A null response map or a missing extraData entry passes null, so the result then
                // holds only the entries finishWithResult builds itself.
                final String json = responseDict != null ? (String) responseDict.get("extraData") : null;
                finishWithResult(RESULT_OK, MitekExitType.COMPLETED, batch.batchId, json);
            }

            @Override
            public void onError(String error) {
                // On failure the buttons come back so the user can retry or cancel, and the
                // server's error text is shown.
                enableButtons();
                DialogUtils.showMessageDialog(activity, getResources().getString(R.string.mitek_batch_review_post_error_dialog_title), error);
            }
        });
    }

    public void cancelMenuItemOnClick(final MenuItem item) {
        final CheckBatch batch = PluginSession.getInstance().cache;
        DialogUtils.showConfirmDialog(this,
                getResources().getString(R.string.mitek_single_review_dialog_confirm_delete_msg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The batch id is read when the user confirms, not when the dialog opens,
                        // though both come from the batch captured here.
                        final String batchId = batch.batchId;
                        finishWithResult(RESULT_CANCELED, MitekExitType.USER, batchId, null);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // no-op
                    }
                });
    }

    // ==========================================================================
    // Activity lifecycle methods
    // ==========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mitek_mcc_single_check_review_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = (RelativeLayout) findViewById(R.id.mitek_single_review_main_layout);
        changeAmountButton = (Button) findViewById(R.id.mitek_single_review_change_amt_button);
        submitButton = (Button) findViewById(R.id.mitek_single_review_submit_button);
        submitProgress = (ProgressBar) findViewById(R.id.mitek_single_review_submit_progress);
        enterAmountNextButton = (Button) findViewById(R.id.mitek_single_review_enter_amount_next_button);
        enterAmountEditText = (EditText) findViewById(R.id.mitek_single_review_enter_amount_edittext);
        // Two watchers are attached: CurrencyTextWatcher formats the entered amount, and
        // ButtonTextWatcher is given the Next button.
        enterAmountEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        enterAmountEditText.addTextChangedListener(new CurrencyTextWatcher(enterAmountEditText)); // amount formatter
        enterAmountEditText.addTextChangedListener(new ButtonTextWatcher(enterAmountNextButton));

        progressLayout = (LinearLayout) findViewById(R.id.mitek_single_review_progress_create_layout);
        enterAmountLayout = (LinearLayout) findViewById(R.id.mitek_single_review_enter_amount_layout);

        final ScanConfig config = PluginSession.getInstance().config;
        final CheckBatch batch = PluginSession.getInstance().cache;

        ((TextView) findViewById(R.id.mitek_single_review_deposit_to_textview)).setText(config.accountName);
        ((TextView) findViewById(R.id.mitek_single_review_enter_amount_deposit_to_textview)).setText(config.accountName);

        // Branch order matters: a batch without an id is always opened first, and the load
        // branches are tried only when an id exists.
        if (batch.batchId == null) {
            // Create new batch
            getSupportActionBar().hide();
            mainLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            final MitekSingleCheckReviewActivity activity = this;
            batch.openBatch(new ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> responseDict) {
                    // A missing session cache after a successful open is reported as a server
                    // error with no batch id.
                    if (PluginSession.getInstance().cache == null) {
                        finishWithResult(RESULT_CANCELED, MitekExitType.SERVER_ERROR, null, null);
                        return;
                    }

                    // With any of these three modes and single capture, the amount is entered first
                    // and capture starts from enterAmountNextOnClick. Otherwise capture starts at
                    // once.
                    if (config.payNetEnabled || config.mobileDepositApiEnabled || config.onDemandEnabled) {
                        if (config.singleCaptureEnabled) {
                            progressLayout.setVisibility(View.GONE);
                            enterAmountLayout.setVisibility(View.VISIBLE);
                            enterAmountEditText.requestFocus();
                        } else {
                            // The order -1 is never sent, because STATE_NORMAL ignores the order.
                            runMiSnapAndTimer(activity, STATE_NORMAL, -1);
                            progressLayout.setVisibility(View.GONE);
                        }
                    } else {
                        runMiSnapAndTimer(activity, STATE_NORMAL, -1);
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {
                    finishWithResult(RESULT_CANCELED, MitekExitType.SERVER_ERROR, null, null);
                }
            });
        } else if (!config.reviewEnabled && !batch.loaded) {
            // Load the batch's checks, then capture
            getSupportActionBar().hide();
            mainLayout.setVisibility(View.GONE);
            // This looks up the same view as progressLayout, by the same id.
            final LinearLayout progressCreateLayout = (LinearLayout) findViewById(R.id.mitek_single_review_progress_create_layout);
            progressCreateLayout.setVisibility(View.VISIBLE);

            final MitekSingleCheckReviewActivity activity = this;
            batch.loadChecks(new ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> responseDict) {
                    runMiSnapAndTimer(activity, STATE_NORMAL, -1);
                    progressCreateLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(String error) {
                    // The batch id is read again from the session, not from the local batch
                    // reference.
                    final String batchId = PluginSession.getInstance().cache.batchId;
                    finishWithResult(RESULT_CANCELED, MitekExitType.SERVER_ERROR, batchId, null);
                }
            });
        } else if (!batch.loaded) {
            // Load the batch's checks, then show them
            Assert.assertNotNull(batch.batchId);
            // Loading for review uses a separate progress layout and keeps the main layout visible
            // behind it. _internalState stays pending until loadChecks succeeds.
            final LinearLayout progressGetLayout = (LinearLayout) findViewById(R.id.mitek_single_review_progress_get_layout);
            progressGetLayout.setVisibility(View.VISIBLE);
            _internalState = STATE_PENDING;

            batch.loadChecks(new ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> responseDict) {
                    _internalState = STATE_NORMAL;
                    updateUXComponents();
                    progressGetLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(String error) {
                    final String batchId = PluginSession.getInstance().cache.batchId;
                    finishWithResult(RESULT_CANCELED, MitekExitType.SERVER_ERROR, batchId, null);
                }
            });
        } else {
            // The batch is already loaded, so the check is shown at once with no progress layout.
            updateUXComponents();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The session values are read fresh here because finishWithResult may reset the session at
        // any point in this method.
        if (requestCode == MISNAP_TIMER_REQUEST) {
            final PluginSession session = PluginSession.getInstance();
            final ScanConfig config = session.config;
            final CheckBatch batch = session.cache;
            if (resultCode == Activity.RESULT_OK) {
                // With exit on zero checks enabled and nothing captured, the screen finishes with RESULT_OK
                // and exit type 1.
                if (config.exitOnZeroChecksEnabled && batch.size() == 0) {
                    finishWithResult(RESULT_OK, MitekExitType.USER, batch.batchId, null);
                    return;
                }

                if (!config.reviewEnabled) {
                    // With review off, a successful capture submits nothing from this screen and
                    // finishes at once, passing the batch's extra data as a JSON string when
                    // present.
                    final String extraData = batch.getExtraData() != null ? batch.getExtraData().toString() : null;
                    finishWithResult(RESULT_OK, MitekExitType.COMPLETED, batch.batchId, extraData);
                } else {
                    // These undo the hiding done by the create and load branches of onCreate
                    // before the captured check is shown.
                    getSupportActionBar().show();
                    mainLayout.setVisibility(View.VISIBLE);
                    updateUXComponents();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Result codes other than OK and CANCELED leave the screen as it is.
                finishWithResult(RESULT_CANCELED, MitekExitType.USER, batch.batchId, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from capture and from the zoom screen, so the
        // delegate is notified each time.
        PluginSession.getInstance().delegate.mitek_ScreenInit(1147);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is reset whenever this activity is destroyed, even if finishWithResult has
        // already reset it.
        PluginSession.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.mitek_mcc_single_check_review_menu_main, menu);
        cancelMenuItem = menu.findItem(R.id.mitek_menu_single_review_cancel_item);

        if (_internalState != STATE_NORMAL) { // disable only if still loading images
            // The cancel item starts disabled while the review load is pending; only the menu
            // creation path checks _internalState.
            cancelMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate goes through the same confirmation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        PluginSession.getInstance();
        // The default back behaviour is never called, so the activity finishes only when the user
        // confirms; a negative answer leaves everything unchanged.
        DialogUtils.showConfirmDialog(this,
                getResources().getString(R.string.mitek_single_review_dialog_confirm_delete_msg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String batchId = PluginSession.getInstance().cache.batchId;
                        finishWithResult(RESULT_CANCELED, MitekExitType.USER, batchId, null);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // no-op
                    }
                });
    }
}
