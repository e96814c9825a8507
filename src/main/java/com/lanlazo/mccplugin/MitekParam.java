package com.lanlazo.mccplugin;

/**
 *
 * Keys of the parameters passed to MitekMCCPlugin.setParameters()
 *
 */
public class MitekParam {

    /************************************************************************************************
     **** LOGIC PARAMETERS
     ****/

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * Flag that enables the review screen.
     */
    public static final int REVIEW_ENABLED = 888;


    /**
     * [String - Stringify the form (e.g. "1234567.55")]
     * Maximum individual check amount. For on premise mobile deposit see
     * MOBILE_DEPOSIT_CHECK_AMT_LIMIT below
     */
    public static final int CHECK_AMOUNT_LIMIT = 895;

    /**
     * [String - Stringify the form (e.g. "35")]
     * Maximum number of checks in a batch.
     */
    public static final int BATCH_SIZE_LIMIT = 889;


    /**
     * [String - Stringify the form (e.g. "5000.67")]
     * Maximum total amount of the checks in a batch.
     */
    public static final int BATCH_AMOUNT_LIMIT = 890;

    /**
     * [String - Stringify the milliseconds duration (e.g. "15000" equals 15 seconds)]
     * Sets timeout for outgoing http requests in milliseconds
     */
    public static final int HTTP_TIMEOUT = 893;

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * Completes the session after a single check. Sets the batch size limit to 1,
     * enables EXIT_ON_ZERO_CHECKS_ENABLED and disables the timer.
     */
    public static final int SINGLE_CAPTURE_ENABLED = 1100;

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * Exits the SDK when no checks were submitted for the batch.
     */
    public static final int EXIT_ON_ZERO_CHECKS_ENABLED = 1101;

    //Enables exiting with the checks list screen
    public static final int EXIT_WITH_CHECKS_LIST_ENABLED = 1300;


    /************************************************************************************************
     **** UI PARAMETERS
     ****/

    /**
     * [String - String representation of a JSON Array]
     * Flexible fields sent with the check.
     */
    public static final int FLEXIBLE_FIELDS = 896;

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * Flag that enables the timer.
     */
    public static final int TIMER_ENABLED = 897;

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * Allows for horizontal orientations instead of vertical
     */
    public static final int FLIP_SCREEN_ENABLED = 898;

    /**
     * [String - Stringify the form (e.g. "max_ocr_invocations=1")]
     * Optional MiSnap parameters for the front of the check
     */
    public static final int MISNAP_FRONT_PARAMS = 899;

    /**
     * [String - Stringify the form (e.g. "max_ocr_invocations=1")]
     * Optional MiSnap parameters for the back of the check
     */
    public static final int MISNAP_BACK_PARAMS = 894;

    /**
     * [String - Stringify the seconds(e.g. "15" equals 15 seconds)]
     * Sets the countdown length of the timer.
     */
    public static final int TIMER_COUNTDOWN = 892;


    /************************************************************************************************
     **** PAYNET PARAMETERS
     ****/

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * This param sets the PayNet work flow
     */
    public static final int PAYNET_ENABLED = 1000;

    /**
     * [String]
     * PayNet partner ID; required in PayNet mode
     */
    public static final int PAYNET_PARTNER_ID = 1001;

    /**
     * [String]
     * String identifying the user session; required in PayNet mode
     */
    public static final int PAYNET_SESSION_STATE_ID = 1002;

    /**
     * [String]
     * PayNet session token; required in PayNet mode
     */
    public static final int PAYNET_SESSION_TOKEN = 1003;


    /************************************************************************************************
     **** ON DEMAND MOBILE DEPOSIT SaaS MODE PARAMETERS
     ****/
    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * turns on the ondemand endpoint. Sets the batch size limit to 1, enables single capture
     * and disables the timer and review. Requires ON_DEMAND_CHECK_URL and HTTP_AUTHORIZATION.
     */
    public static final int ON_DEMAND_ENABLED = 1400;

    /**
     * [String]
     * ondemand endpoint
     */
    public static final int ON_DEMAND_CHECK_URL = 1401;


    /************************************************************************************************
     **** ON PREMISE MOBILE DEPOSIT  PARAMETERS
     ****/

    //MOBILE_DEPOSIT_API_ENABLED takes precedence over PAYNET_ENABLED and ON_DEMAND_ENABLED

    /**
     * [Boolean - Stringify the form (e.g. "true")]
     * turns on the Mobile Deposit API
     */
    public static final int MOBILE_DEPOSIT_API_ENABLED = 1200;

    /**
     * [String]
     * Mobile Deposit server
     */
    public static final int MOBILE_DEPOSIT_SERVER_URL = 1201;

    /**
     * [String]
     * Mobile Deposit username
     */
    public static final int MOBILE_DEPOSIT_USER_NAME = 1203;

    /**
     * [String]
     * Mobile Deposit user password
     */
    public static final int MOBILE_DEPOSIT_USER_PASSWORD = 1204;

    /**
     * [String]
     * Admin name
     */
    public static final int MOBILE_DEPOSIT_ADMIN_NAME = 1205;

    /**
     * [String]
     * Admin password
     */
    public static final int MOBILE_DEPOSIT_ADMIN_PASSWORD = 1206;

    /**
     * [String - Stringify the form (in cents) (e.g. "1000")]
     * Recognized amount confirmation threshold
     */
    public static final int MOBILE_DEPOSIT_RECOG_AMT_CONF_THRESHOLD = 1207;

    /**
     * [String] Maximum check amount for on premise mobile deposit. It is passed to
     * setCheckAmountCeiling and is kept separate from CHECK_AMOUNT_LIMIT, which goes to
     * setCheckAmountLimit.
     */
    public static final int MOBILE_DEPOSIT_CHECK_AMT_LIMIT = 1208;



    /************************************************************************************************
     **** CHECK SUBMISSION PARAMETERS (ALL MODES)
     ****/
    /**
     * [String]
     * string denoting base url; a trailing '/' is removed.
     * Required when no other mode is enabled.
     */
    public static final int BASE_URL = 884;

    /**
     * [String]
     * Account ID. Required when no other mode is enabled.
     */
    public static final int ACCOUNT_ID = 885;

    /**
     * [String - the name of the account]
     * Name of Account. Required when no other mode is enabled.
     */
    public static final int ACCOUNT_NAME = 886;

    /**
     * [String - A String containing multiple key/value pairs.
     * The format is (e.g. "key1=value1&key2=value2&key3=value3")]
     * Allows dynamic header parameters.
     */
    public static final int HTTP_HEADERS = 887;

    /**
     * [String]
     * HTTP authorization value; ignored when blank. Required in on demand mode.
     */
    public static final int HTTP_AUTHORIZATION = 891;


}
