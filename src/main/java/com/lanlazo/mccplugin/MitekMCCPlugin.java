package com.lanlazo.mccplugin;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.Volley;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.ScanConfig;
import com.lanlazo.mccplugin.v2.MitekBatchReviewActivity;
import com.lanlazo.mccplugin.v2.MitekSingleCheckReviewActivity;

import java.util.HashMap;

/**
 * The class to use for the usage of the SDK to start the activity
 * To start from an Activity
 * <p>
 * new MitekMCCPlugin()
 * .setParameters(parameters)
 * .setDelegate(delegate)
 * .startActivityForResult(activity, request_code);
 * <p>
 * OR Fragment
 * <p>
 * new MitekMCCPlugin()
 * .setParameters(parameters)
 * .setDelegate(delegate)
 * .startActivityForResult(fragment, request_code);
 */
public class MitekMCCPlugin {

    /**
     * The session is shared by every plugin instance, and each construction resets it before any
     * setter runs. Call setParameters and setDelegate on the new instance, not on an older one.
     */
    public MitekMCCPlugin() {
        PluginSession.getInstance();
        PluginSession.reset();
    }

    /**
     * This method validates all the mandatory fields and instantiates all mission-critical field variables.
     */
    private static boolean validateAndInitialize(Activity activity) {

        // Only one mode's fields are checked, in this order: mobile deposit, then PayNet, then on
        // demand, then the default. If MOBILE_DEPOSIT_API_ENABLED is true, PayNet and on demand
        // fields are never looked at.
        boolean allFieldsValid = true;
        PluginSession pluginSession = PluginSession.getInstance();
        ScanConfig config = pluginSession.config;

        if (config == null) {
            allFieldsValid = false;
        } else {
            // In the first three modes only null is rejected, so an empty string passes. The
            // default mode below also rejects empty values.
            if (config.mobileDepositApiEnabled) {
                if (config.mobileDepositServerUrl == null ||
                        config.mobileDepositAdminName == null ||
                        config.mobileDepositAdminPassword == null ||
                        config.mobileDepositUserName == null ||
                        config.mobileDepositUserPassword == null) {
                    allFieldsValid = false;
                }
            } else if (config.payNetEnabled) {
                if (config.payNetPartnerId == null ||
                        config.payNetSessionStateId == null ||
                        config.payNetSessionToken == null) {
                    allFieldsValid = false;
                }
            } else if (config.onDemandEnabled) {
                if (config.onDemandCheckUrl == null ||
                        config.httpAuthorization == null) {
                    allFieldsValid = false;
                }
            } else {
                if (config.baseUrl == null ||
                        config.baseUrl.length() <= 0 ||
                        config.accountId == null ||
                        config.accountId.length() <= 0 ||
                        config.accountName == null ||
                        config.accountName.length() <= 0) {
                    allFieldsValid = false;
                }
            }
        }

        // Resources and the request queue come from the application context rather than the
        // activity itself.
        if (allFieldsValid) {
            //instantiate default values, setup resources, and start server communications
            pluginSession.resources = activity.getApplicationContext().getResources();
            // Every successful start builds a new request queue and a new CheckBatch, so nothing
            // from an earlier run is kept in the cache.
            pluginSession.requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            CheckBatch data = new CheckBatch();
            pluginSession.cache = data;
            // The batch id is copied only when one was supplied; otherwise the CheckBatch keeps
            // its own value.
            if (config.batchId != null) {
                data.batchId = config.batchId;
            }
        } else {
            // Failure is only printed. No activity is started, so onActivityResult is never called
            // for this request code.
            System.out.println("MCC SDK Error:  Unable to start because required parameters are not " +
                    "set!");
        }

        return allFieldsValid;
    }

    /**
     * Sets the delegate that can override some
     * aspects of the MCC Workflow.
     *
     * @param delegate The Application's delegate class.
     * @return The engine with modified delegate applied.
     */
    public MitekMCCPlugin setDelegate(MitekDelegateAbstract delegate) {
        PluginSession pluginSession = PluginSession.getInstance();
        pluginSession.delegate = delegate;
        return this;
    }

    /**
     * Reads the parameters, keyed by the {@link MitekParam} values, into a new scan
     * configuration and stores it in the session. Parsing errors are printed and leave
     * the previous configuration in place.
     * <p>
     * The parameters needed to start depend on the mode:
     * <p>
     * --- ON PREMISE MOBILE DEPOSIT (MOBILE_DEPOSIT_API_ENABLED = "true") ---
     * MOBILE_DEPOSIT_SERVER_URL, MOBILE_DEPOSIT_USER_NAME, MOBILE_DEPOSIT_USER_PASSWORD,
     * MOBILE_DEPOSIT_ADMIN_NAME and MOBILE_DEPOSIT_ADMIN_PASSWORD
     * <p>
     * --- PAYNET (PAYNET_ENABLED = "true") ---
     * PAYNET_PARTNER_ID, PAYNET_SESSION_STATE_ID and PAYNET_SESSION_TOKEN
     * <p>
     * --- ON DEMAND (ON_DEMAND_ENABLED = "true") ---
     * ON_DEMAND_CHECK_URL and HTTP_AUTHORIZATION
     * <p>
     * --- otherwise ---
     * non-empty BASE_URL, ACCOUNT_ID and ACCOUNT_NAME
     * <p>
     * Single capture sets the batch size limit to 1, enables exit on zero checks and disables the timer.
     * On demand mode sets the batch size limit to 1, enables single capture and disables the timer and review.
     *
     * @param params The HashMap of strings representing the parameters and their values to set.
     * @return The engine with parameters added so that it will run.
     */
    public MitekMCCPlugin setParameters(HashMap<Integer, String> params) {

        // A ParameterException from any setter stops parsing before the config is stored. The
        // session keeps whatever config it had, which is null right after construction, and the
        // next start then fails validation.
        try {

            // Each call builds a fresh config, so values from an earlier setParameters call are
            // not merged in.
            ScanConfig scanConfig = new ScanConfig();

            //REQUIRED PARAMS

            //BASE_URL param
            String baseURL = params.get(MitekParam.BASE_URL);
            // Only one trailing '/' is removed: "host/api/" becomes "host/api", but "host/api//"
            // becomes "host/api/".
            if (baseURL != null) {
                //check for trailing '/' on baseURL and remove
                if (baseURL.endsWith("/")) {
                    baseURL = baseURL.substring(0, baseURL.length() - 1);
                }
                scanConfig.baseUrl = baseURL;
            }

            //AccountID param
            String accountID = params.get(MitekParam.ACCOUNT_ID);
            scanConfig.accountId = accountID;

            //AccountName param
            String accountName = params.get(MitekParam.ACCOUNT_NAME);
            scanConfig.accountName = accountName;

            //OPTIONAL PARAMS

            //Check amount limit
            String checkAmountLimit = params.get(MitekParam.CHECK_AMOUNT_LIMIT);
            scanConfig.setCheckAmountLimit(checkAmountLimit);

            //Batch size limit
            String batchSizeLimit = params.get(MitekParam.BATCH_SIZE_LIMIT);
            scanConfig.setBatchSizeLimit(batchSizeLimit);

            //Batch amount limit
            String batchAmountLimit = params.get(MitekParam.BATCH_AMOUNT_LIMIT);
            scanConfig.setBatchAmountLimit(batchAmountLimit);

            //HTTP Authorization
            String httpAuthorization = params.get(MitekParam.HTTP_AUTHORIZATION);
            // A blank authorization is ignored and the config keeps its default.
            if (httpAuthorization != null && httpAuthorization.trim().length() > 0) {
                scanConfig.httpAuthorization = httpAuthorization;
            }

            //MCD Http Headers
            String mcdHttpHeaders = params.get(MitekParam.HTTP_HEADERS);
            scanConfig.setHttpHeaders(mcdHttpHeaders);

            //MCD Http Timeout
            String mcdHttpTimeout = params.get(MitekParam.HTTP_TIMEOUT);
            scanConfig.setHttpTimeout(mcdHttpTimeout);

            //Review enabled
            String reviewEnabled = params.get(MitekParam.REVIEW_ENABLED);
            scanConfig.setReviewEnabled(reviewEnabled);

            //Timer countdown
            String timerCountdown = params.get(MitekParam.TIMER_COUNTDOWN);
            scanConfig.setTimerCountdown(timerCountdown);

            //Timer enabled
            String timerEnabled = params.get(MitekParam.TIMER_ENABLED);
            scanConfig.setTimerEnabled(timerEnabled);

            // Flip Screen enabled
            String screenFlipEnabled = params.get(MitekParam.FLIP_SCREEN_ENABLED);
            // Missing or blank flags leave the default. Any non-blank text other than "true",
            // ignoring case, parses to false.
            if (screenFlipEnabled != null && screenFlipEnabled.trim().length() > 0) {
                scanConfig.flipScreenEnabled = Boolean.parseBoolean(screenFlipEnabled);
            }

            //Exit on zero checks enabled
            String exitOnZeroChecksEnabled = params.get(MitekParam.EXIT_ON_ZERO_CHECKS_ENABLED);
            scanConfig.setExitOnZeroChecksEnabled(exitOnZeroChecksEnabled);

            //Single capture enabled
            String singleCaptureEnabled = params.get(MitekParam.SINGLE_CAPTURE_ENABLED);
            scanConfig.setSingleCaptureEnabled(singleCaptureEnabled);

            //Mobile Deposit Flexible fields
            String mccFlexibleFields = params.get(MitekParam.FLEXIBLE_FIELDS);
            scanConfig.setFlexibleFields(mccFlexibleFields);

            //Misnap front params
            String misnapFrontParams = params.get(MitekParam.MISNAP_FRONT_PARAMS);
            scanConfig.setMisnapFrontParams(misnapFrontParams);

            //Misnap back params
            String misnapBackParams = params.get(MitekParam.MISNAP_BACK_PARAMS);
            scanConfig.setMisnapBackParams(misnapBackParams);


            //PAYNET PARAMS

            //Paynet enabled
            String paynetEnabled = params.get(MitekParam.PAYNET_ENABLED);
            if (paynetEnabled != null && paynetEnabled.trim().length() > 0) {
                scanConfig.payNetEnabled = Boolean.parseBoolean(paynetEnabled);
            }

            //Paynet Partner Id
            String paynetPartnerId = params.get(MitekParam.PAYNET_PARTNER_ID);
            scanConfig.setPayNetPartnerId(paynetPartnerId);

            //Paynet Session State Id
            String paynetSessionStateId = params.get(MitekParam.PAYNET_SESSION_STATE_ID);
            scanConfig.payNetSessionStateId = paynetSessionStateId;

            //Paynet Session Token
            String paynetSessionToken = params.get(MitekParam.PAYNET_SESSION_TOKEN);
            scanConfig.payNetSessionToken = paynetSessionToken;


            //ON DEMAND PARAMS

            //Ondemand enabled
            String ondemandEnabled = params.get(MitekParam.ON_DEMAND_ENABLED);
            if (ondemandEnabled != null && ondemandEnabled.trim().length() > 0) {
                scanConfig.onDemandEnabled = Boolean.parseBoolean(ondemandEnabled);
            }

            //Ondemand URL
            String ondemandUrl = params.get(MitekParam.ON_DEMAND_CHECK_URL);
            scanConfig.onDemandCheckUrl = ondemandUrl;


            //ON PREMISE MOBILE DEPOSIT PARAMS

            //Mobile Deposit Api enabled
            String mobileDepositApiEnabled = params.get(MitekParam.MOBILE_DEPOSIT_API_ENABLED);
            if (mobileDepositApiEnabled != null && mobileDepositApiEnabled.trim().length() > 0) {
                scanConfig.mobileDepositApiEnabled = Boolean.parseBoolean(mobileDepositApiEnabled);
            }

            //Mobile Deposit Server Url
            String mobileDepositServerUrl = params.get(MitekParam.MOBILE_DEPOSIT_SERVER_URL);
            scanConfig.mobileDepositServerUrl = mobileDepositServerUrl;

            //Mobile Deposit UserName
            String mobileDepositUserName = params.get(MitekParam.MOBILE_DEPOSIT_USER_NAME);
            scanConfig.mobileDepositUserName = mobileDepositUserName;

            //Mobile Deposit  Password
            String mobileDepositUserPassword = params.get(MitekParam.MOBILE_DEPOSIT_USER_PASSWORD);
            scanConfig.mobileDepositUserPassword = mobileDepositUserPassword;

            //Mobile Deposit admin name param
            String mobileDepositAdminName = params.get(MitekParam.MOBILE_DEPOSIT_ADMIN_NAME);
            scanConfig.mobileDepositAdminName = mobileDepositAdminName;

            //Mobile Deposit admin password param
            String mobileDepositAdminPassword = params.get(MitekParam.MOBILE_DEPOSIT_ADMIN_PASSWORD);
            scanConfig.mobileDepositAdminPassword = mobileDepositAdminPassword;

            //Mobile Deposit recog amount confirmation threshold param
            String mobileDepositRecogAmtConfThreshold = params.get(MitekParam.MOBILE_DEPOSIT_RECOG_AMT_CONF_THRESHOLD);
            scanConfig.setRecogAmountThreshold(mobileDepositRecogAmtConfThreshold);

            //Mobile Deposit check amount limit param
            String mobileDepositCheckAmtLimit = params.get(MitekParam.MOBILE_DEPOSIT_CHECK_AMT_LIMIT);
            scanConfig.setCheckAmountCeiling(mobileDepositCheckAmtLimit);


            //CHECKLIST SCREEN PARAMS

            //Exit with checks listscreen enabled
            String exitWithChecksListEnabled = params.get(MitekParam.EXIT_WITH_CHECKS_LIST_ENABLED);
            if (exitWithChecksListEnabled != null && exitWithChecksListEnabled.trim().length() > 0) {
                scanConfig.exitWithChecksListEnabled = Boolean.parseBoolean(exitWithChecksListEnabled);
            }


            //DEFAULT BEHAVIOR PARAM SETTINGS
            if (scanConfig.singleCaptureEnabled) {
                scanConfig.setBatchSizeLimit("1");
                scanConfig.setExitOnZeroChecksEnabled("true");
                scanConfig.setTimerEnabled("false");
            }
            if (scanConfig.onDemandEnabled) {
                scanConfig.setBatchSizeLimit("1");
                scanConfig.setSingleCaptureEnabled("true");
                scanConfig.setTimerEnabled("false");
                scanConfig.setReviewEnabled("false");
            }

            // The config reaches the session only if every setter above succeeded.
            PluginSession.getInstance().config = scanConfig;

        } catch (ScanConfig.ParameterException e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * This method starts the activity to get the result of what
     * have been done.
     *
     * @param activity    the activity from where the startActivityForResult is called
     * @param requestCode the code you want to get back in the onActivityResult
     */
    public void startActivityForResult(Activity activity, int requestCode) {

        // Which review activity opens is decided from singleCaptureEnabled at start time, not when
        // the parameters were set.
        if (validateAndInitialize(activity)) {
            PluginSession pluginSession = PluginSession.getInstance();
            if (pluginSession.config.singleCaptureEnabled) {
                activity.startActivityForResult(new Intent(activity, MitekSingleCheckReviewActivity.class), requestCode);
            } else {
                activity.startActivityForResult(new Intent(activity, MitekBatchReviewActivity.class), requestCode);
            }
        }

    }

    /**
     * This method starts the activity to get the result of what
     * have been done for a fragment.
     *
     * @param fragment    the fragment from where the startActivityForResult is called
     * @param requestCode the code you want to get back in the onActivityResult
     */
    public void startActivityForResult(Fragment fragment, int requestCode) {

        // The fragment must be attached, because its activity supplies the application context
        // during initialization and the intent's context.
        if (validateAndInitialize(fragment.getActivity())) {
            PluginSession pluginSession = PluginSession.getInstance();
            if (pluginSession.config.singleCaptureEnabled) {
                fragment.startActivityForResult(new Intent(fragment.getActivity(), MitekSingleCheckReviewActivity.class), requestCode);
            } else {
                fragment.startActivityForResult(new Intent(fragment.getActivity(), MitekBatchReviewActivity.class), requestCode);
            }
        }

    }

}
