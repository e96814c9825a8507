package com.lanlazo.mccplugin.v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlazo.mccplugin.MitekExit;
import com.lanlazo.mccplugin.MitekExitType;
import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.AmountLimitChecker;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.FlexibleField;
import com.lanlazo.mccplugin.batch.ResultCallbacks;
import com.lanlazo.mccplugin.batch.ScanConfig;
import com.lanlazo.mccplugin.batch.DialogUtils;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity;

import java.util.HashMap;
import java.util.Iterator;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the main Mobile Check Capture widget containing summary statistics of the full batch, along with
 * a view of the individual checks which comprise the batch.
 * <p>
 * Note that all "display" logic regarding how many checks were captured, what the total_amt is, and so on, go into this class. All logic
 * regarding updating that data, e.g. {@code delete}, {@code save}, and {@code create}, takes
 * place in {@link CheckBatch}.
 */
public class MitekBatchReviewActivity extends AppCompatActivity {
    private static final int MISNAP_TIMER_REQUEST = 12;
    private static final int CHECK_DETAIL_REQUEST = 13;

    private MenuItem addMenuItem;

    private TextView acctNameTextView;
    private LinearLayout mainLayout;
    private TextView totalSizeTextView;
    private TextView totalAmtTextView;
    private TextView emptyTextView;

    private ListView itemsListView;
    private CheckItemAdapter itemsDataAdapter;

    private Button submitButton;
    private ProgressBar submitProgress;

    private final Activity activityRef = this;

    /**
     * Internal state of activity, used to block adding items while checks are being loaded.
     */
    private static final int STATE_NORMAL = -3;
    private static final int STATE_PENDING = -4;
    private int _internalState = MitekBatchReviewActivity.STATE_NORMAL;

    private Object lock = new Object();

    /**
     * Returns if all ff with required field only has value.
     */
    private boolean checkRequiredFlexibleFieldsHaveValue(Activity activity, ScanConfig config, CheckBatch cache) {
        // Stops at the first check with a blank required field, so only that check's number is
        // reported.
        boolean missingValue = false;
        String checkNum = null;
        synchronized (lock) {
            // no ff defined
            if (config.flexibleFields == null) {
                // With no flexible fields configured, the check passes whatever the checks hold.
                return true;
            }
            // check for values
            for (int i = 0; i < cache.size() && !missingValue; i++) {
                Check check = (Check) cache.get(i);
                for (FlexibleField field : check.flexibleFields) {
                    if (field.required != null && field.required) {
                        // Blank means null or a whitespace-only string; a non-string value always
                        // counts as filled.
                        if (field.value == null
                                || (field.value instanceof String && ((String)field.value).trim().length() == 0)) {
                            checkNum = "#" + check.checkNumber;
                            missingValue = true;
                            break;
                        }
                    }
                }
            }
        }
        if (missingValue) {
            // Every "#" in the message template is replaced, for example with "#1042" for check
            // number 1042.
            String msg = getResources().getString(R.string.mitek_dialog_check_ff_missing_required).replace("#", checkNum);
            DialogUtils.showMessageDialog(activity,"Input Error", msg);
            return false;
        }
        return true;
    }

    // Helper function for disabling buttons during certain activity logic.
    private void disableButtons() {
        submitButton.setEnabled(false);
        addMenuItem.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        submitProgress.setVisibility(View.VISIBLE);
    }

    // Helper function for re-enabling buttons after certain activity logic.
    private void enableButtons() {
        submitButton.setVisibility(View.VISIBLE);
        submitProgress.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        addMenuItem.setEnabled(true);
    }

    // Helper function for ending activity after getting a result.
    // param extraData: optional extra data to pass back through the result.
    private void finishWithResult(int resultCode, int exitType, String batchID, String extraData) {
        Intent data = new Intent();
        data.putExtra(MitekExit.RESULT_EXIT_TYPE, exitType);
        if (batchID != null) {
            data.putExtra(MitekExit.RESULT_BATCH_ID, batchID);
        }
        // Config and cache are read here, before PluginSession.reset() below clears the session,
        // so batchSizeCaptured and checksList reflect the batch being closed.
        ScanConfig config = PluginSession.getInstance().config;
        CheckBatch cache = PluginSession.getInstance().cache;
        HashMap<String, Object> result = new HashMap<>();
        result.put("batchSizeCaptured", cache == null ? 0 : cache.size());
        // The check list is returned only for exit type 2 (submitted or captured) with the checks
        // list enabled; exit types 1 and 3 carry only the count.
        if (exitType == MitekExitType.COMPLETED && config.exitWithChecksListEnabled) {
            result.put("checksList", cache.toJson());
        }
        // add extra data
        if (extraData != null) {
            // Keys from extraData are merged after batchSizeCaptured, so a key of the same name
            // replaces it. Malformed JSON is only logged and the base result is still returned.
            try {
                JSONObject obj = new JSONObject(extraData);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, obj.get(key));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        String jsonResult = new JSONObject(result).toString();
        data.putExtra(MitekExit.RESULT_EXTRA_DATA, jsonResult);
        setResult(resultCode, data);
        PluginSession.reset();
        finish();
    }

    // Helper function for launching misnap plus timer activity
    private void runMiSnapAndTimer(Activity activity, int captureType) {
        // Only capture types -4, -3 and -2 are accepted. Assert.fail throws, so any other value
        // stops the screen and the return below is never reached; this class only ever passes -2.
        if (captureType != STATE_PENDING
                && captureType != STATE_NORMAL
                && captureType != -2) {
            Assert.fail("Invalid MiSnap capture type.");
            return;
        }

        Intent intent = new Intent(activity, MitekMiSnapPlusTimerActivity.class);
        intent.putExtra("captureType", captureType);
        activity.startActivityForResult(intent, MitekBatchReviewActivity.MISNAP_TIMER_REQUEST);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mitek_mcc_batch_review_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // set up ui reference
        final ScanConfig config = PluginSession.getInstance().config;
        mainLayout = (LinearLayout) findViewById(R.id.mitek_batch_review_main_layout);
        totalSizeTextView = (TextView) findViewById(R.id.mitek_batch_review_total_size);
        totalAmtTextView = (TextView) findViewById(R.id.mitek_batch_review_total_amount);
        acctNameTextView = (TextView) findViewById(R.id.mitek_batch_review_account_name);
        acctNameTextView.setText(config.accountName);
        submitButton = (Button) findViewById(R.id.mitek_batch_review_submit_button);
        submitProgress = (ProgressBar) findViewById(R.id.mitek_batch_review_submit_progress);
        emptyTextView = (TextView) findViewById(R.id.mitek_batch_review_empty_text);
        final CheckBatch cache = PluginSession.getInstance().cache;

        // set up list view
        itemsDataAdapter = new CheckItemAdapter(MitekBatchReviewActivity.this, cache);
        // Runs on every notifyDataSetChanged. It recounts the checks and asserts each is valid, so
        // an invalid check throws here. With exit on zero checks enabled, an empty batch ends the session with
        // exit type 1, so deleting the last check closes the screen.
        itemsDataAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // update the display
                totalAmtTextView.setText(AmountFormat.toGroupedDecimal(cache.totalAmount()));
                int count = 0;
                for (Iterator<?> iterator = cache.iterator(); iterator.hasNext();) {
                    Check check = (Check) iterator.next();
                    Assert.assertTrue(check.isComplete());
                    count++;
                }
                totalSizeTextView.setText(String.valueOf(count));
                if (cache.size() > 0) {
                    emptyTextView.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                } else if (config.exitOnZeroChecksEnabled) {
                    // When log checks is enabled and checks are all deleted, finish the process
                    finishWithResult(Activity.RESULT_OK, MitekExitType.USER, cache.batchId, null);
                } else {
                    // When check size is 0 and log is disabled, disable submit button and show empty text view
                    emptyTextView.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                }
            }
        });
        itemsListView = (ListView) findViewById(R.id.mitek_batch_review_listview);
        itemsListView.setAdapter(itemsDataAdapter);
        // used for moving between list views
        itemsListView.setOnItemClickListener(itemsClickListener);
        itemsListView.setOnItemLongClickListener(itemsLongClickListener);

        // Three scenarios for creating activity:
        // * case 1: no batch ID set. The batch is created first, then the camera is opened.
        // * case 2: batch ID set, review not enabled and checks not loaded. The checks are loaded,
        // then the camera is opened.
        // * case 3: checks not loaded yet. The checks are loaded while the review screen is shown.
        if (cache.batchId == null) {
            // case 1
            // hide ui elements for now
            getSupportActionBar().hide();
            mainLayout.setVisibility(View.GONE);

            final Activity activity = this;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.mitek_batch_review_progress_create_layout);
            layout.setVisibility(View.VISIBLE);

            cache.openBatch(new ResultCallbacks.ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> extraData) {
                    // The cache is read again from the session rather than through the captured
                    // local; a null cache at this point ends the flow with exit type 3.
                    CheckBatch cache = PluginSession.getInstance().cache;
                    if (cache == null) {
                        finishWithResult(Activity.RESULT_CANCELED, MitekExitType.SERVER_ERROR, null, null);
                    } else {
                        runMiSnapAndTimer(activity, -2);
                        layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String errorDesc) {
                    // immediately end the process here on any error
                    finishWithResult(Activity.RESULT_CANCELED, MitekExitType.SERVER_ERROR, null, null);
                }
            });
        } else if (!config.reviewEnabled && !cache.loaded) {
            // case 2
            // hide ui elements for now
            getSupportActionBar().hide();
            mainLayout.setVisibility(View.GONE);
            final Activity activity = this;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.mitek_batch_review_progress_create_layout);
            layout.setVisibility(View.VISIBLE);

            // get checks from remote and then continue
            cache.loadChecks(new ResultCallbacks.ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> extraData) {
                    runMiSnapAndTimer(activity, -2);
                    layout.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errorDesc) {
                    finishWithResult(Activity.RESULT_CANCELED, MitekExitType.SERVER_ERROR, PluginSession.getInstance().cache.batchId, null);
                }
            });

        } else if (!cache.loaded) {
            // case 3
            // disable submit until data is finished loading
            Assert.assertNotNull(cache.batchId);
            submitButton.setEnabled(false);
            final Activity activity = this;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.mitek_batch_review_progress_get_layout);
            layout.setVisibility(View.VISIBLE);
            // Keeps the add item disabled if the menu is built while loading is still in progress;
            // see onCreateOptionsMenu.
            _internalState = MitekBatchReviewActivity.STATE_PENDING; // so that user cannot add items

            // load all necessary data from remote
            cache.loadChecks(new ResultCallbacks.ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> extraData) {
                    // update UI by refreshing all check views.
                    _internalState = MitekBatchReviewActivity.STATE_NORMAL;
                    // Must be enabled here explicitly, because onCreateOptionsMenu disabled it
                    // while the state was pending.
                    addMenuItem.setEnabled(true);
                    itemsDataAdapter.notifyDataSetChanged();
                    layout.setVisibility(View.GONE);
                    // The limit result is not acted on here; submit checks it again before
                    // confirming.
                    AmountLimitChecker.checkLimit(activity, config, cache);
                }

                @Override
                public void onError(String errorDesc) {
                    finishWithResult(Activity.RESULT_CANCELED, MitekExitType.SERVER_ERROR, PluginSession.getInstance().cache.batchId, null);
                }
            });
        }
    }

    /**
     * Open up misnap and continue the cycle
     */
    public void addMenuItemOnClick(MenuItem item) {
        ScanConfig config = PluginSession.getInstance().config;
        // Check if limit has not been reached
        if (itemsListView.getCount() >= config.batchSizeLimit) {
            DialogUtils.showMessageDialog(this, "Limit Error", getResources().getString(R.string.mitek_dialog_batch_size_reached));
            return;
        }
        runMiSnapAndTimer(this, -2);
    }

    /**
     * Cancels processing of the check whose list row holds the clicked view.
     */
    public void cancelButtonOnClick(View view) {
        synchronized (lock) {
            // get relevant check
            View parent = (View) view.getParent();
            int position = itemsListView.getPositionForView(parent);
            Check check = (Check) itemsDataAdapter.getItem(position);
            int captureOrder = check.captureOrder;
            CheckBatch cache = PluginSession.getInstance().cache;
            // The change is applied to the session's check, looked up by captureOrder, and not to
            // the adapter item.
            Check internal = cache.findByOrder(captureOrder);
            // cancel processing on that check
            internal.endProcessing();
            itemsDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the check whose list row holds the clicked view.
     */
    public void deleteButtonOnClick(View view) {
        // Buttons are disabled before the request, and both callbacks re-enable them, so a failed
        // delete does not leave the screen locked.
        disableButtons();
        synchronized (lock) {
            // get relevant check
            View parent = (View) view.getParent();
            int position = itemsListView.getPositionForView(parent);
            Check check = (Check) itemsDataAdapter.getItem(position);
            int captureOrder = check.captureOrder;
            CheckBatch cache = PluginSession.getInstance().cache;
            cache.deleteCheck(captureOrder, new ResultCallbacks.ResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> extraData) {
                    // update adapter data set
                    enableButtons();
                    itemsDataAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorDesc) {
                    // update adapter data set
                    enableButtons();
                    itemsDataAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MISNAP_TIMER_REQUEST:
                if (resultCode == RESULT_OK) {
                    final PluginSession session = PluginSession.getInstance();
                    ScanConfig config = PluginSession.getInstance().config;
                    if (config.exitOnZeroChecksEnabled && session.cache.size() == 0) {
                        finishWithResult(Activity.RESULT_OK, MitekExitType.USER, session.cache.batchId, null);
                        return;
                    }

                    // return if review is not enabled
                    if (!config.reviewEnabled) {
                        finishWithResult(Activity.RESULT_OK, MitekExitType.COMPLETED, session.cache.batchId, null);
                        return;
                    }

                    // display UI
                    getSupportActionBar().show();
                    mainLayout.setVisibility(View.VISIBLE);
                    // On activity result, we should expect the cache to contain a new check. Refresh
                    // the data.
                    itemsDataAdapter.notifyDataSetChanged();

                } else if (resultCode == RESULT_CANCELED) {
                    finishWithResult(Activity.RESULT_CANCELED, MitekExitType.USER, PluginSession.getInstance().cache.batchId, null);
                }
                break;
            // The detail screen may have edited or deleted a check, so the list is refreshed
            // whatever the result code.
            case CHECK_DETAIL_REQUEST:
                itemsDataAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Launch prompt dialog if exit on zero checks is enabled, otherwise default to regular behavior
     */
    public void onBackPressed() {
        ScanConfig config = PluginSession.getInstance().config;
        // Without exit on zero checks, back leaves at once with exit type 1. With it, the user must
        // confirm, and the negative button only dismisses the dialog.
        if (!config.exitOnZeroChecksEnabled) {
            finishWithResult(Activity.RESULT_CANCELED, MitekExitType.USER, PluginSession.getInstance().cache.batchId, null);
            return;
        }

        String message = getResources().getString(R.string.mitek_batch_review_dialog_confirm_delete_msg);
        DialogUtils.showConfirmDialog(this, message,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String batchID = PluginSession.getInstance().cache.batchId;
                        finishWithResult(Activity.RESULT_CANCELED, MitekExitType.USER, batchID, null);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mitek_mcc_batch_review_menu_main, menu);
        // save reference to menu item and disable if currently busy
        this.addMenuItem = menu.findItem(R.id.mitek_menu_batch_review_add_item);
        // The menu can be created after onCreate has set the pending state, so its initial enabled
        // state is taken from the state here.
        if(_internalState != MitekBatchReviewActivity.STATE_NORMAL) {
            addMenuItem.setEnabled(false);
        }
        return true;
    }

    /**
     * Any destroy clears the session, including the one that follows finishWithResult, which has
     * already reset it.
     */
    protected void onDestroy() {
        super.onDestroy();
        //If onDestroy called, cleans all parameters from the Session
        PluginSession.reset();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so the exit confirmation applies to it too.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Notifies the delegate that the batch review screen is shown.
     */
    protected void onResume() {
        super.onResume();
        PluginSession.getInstance().delegate.mitek_ScreenInit(1144);
    }

    /**
     * Called when the submit button is pressed.
     *
     * @param v
     */
    public void submitButtonOnClick(final View v) {
        ScanConfig config = PluginSession.getInstance().config;
        final CheckBatch cache = PluginSession.getInstance().cache;

        // Make sure for all check, for required ff, are filled with value
        if (!checkRequiredFlexibleFieldsHaveValue(this, config, cache)) {
            return;
        }

        // Check amount against the limits
        if (!AmountLimitChecker.checkLimit(this, config, cache)) {
            return;
        }

        disableButtons();

        // confirm the batch and finish
        cache.confirmBatch(new ResultCallbacks.ResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> extraData) {
                String safeExtraData = null;
                if (extraData != null) {
                    safeExtraData = (String) extraData.get("extraData");
                }
                finishWithResult(Activity.RESULT_OK, MitekExitType.COMPLETED, cache.batchId, safeExtraData);
            }

            @Override
            public void onError(String errorDesc) {
                // Buttons come back so the user can retry the confirm after reading the error.
                enableButtons();
                DialogUtils.showMessageDialog(activityRef, "Error", errorDesc);
            }
        });
    }

    /**
     * Listener for handling what happens when user clicks on a single item in list view.
     * <p>
     * Opens the check detail activity for the clicked check, with flexible fields if they are configured.
     */
    private AdapterView.OnItemClickListener itemsClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // get the check and figure out where to go
            Class<?> detailActivity = MitekCheckDetailActivity.class;
            ScanConfig config = PluginSession.getInstance().config;
            if (config.flexibleFields != null) {
                detailActivity = MitekCheckDetailWithFFActivity.class;
            }
            Intent intent = new Intent(activityRef, detailActivity);
            Check item = (Check) parent.getItemAtPosition(position);
            intent.putExtra("captureOrder", item.captureOrder);
            // A 1-based position, used by the detail screen to label checks that have no number;
            // -1 is rejected there.
            intent.putExtra("location", position + 1);
            activityRef.startActivityForResult(intent, CHECK_DETAIL_REQUEST);
        }

    };

    /**
     * Listener for handling what happens when user long clicks on a single item in list view
     *
     * The check status transitions to "processing".
     */
    private AdapterView.OnItemLongClickListener itemsLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            Check item = (Check) parent.getItemAtPosition(position);
            // update status
            item.beginProcessing();
            itemsDataAdapter.notifyDataSetChanged();
            return true;
        }
    };
}
