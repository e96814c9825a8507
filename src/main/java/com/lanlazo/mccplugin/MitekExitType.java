package com.lanlazo.mccplugin;

/**
 *
 * Values of the result stored under MitekExit.RESULT_EXIT_TYPE
 *
 */
public class MitekExitType {

    /**
     * Potential Result value for key RESULT_EXIT_TYPE.
     *
     * The user left the flow.
     */
    public static final int USER = 1;

    /**
     * Potential Result value for key RESULT_EXIT_TYPE.
     *
     * The flow was completed.
     */
    public static final int COMPLETED = 2;


    /**
     * Potential Result value for key RESULT_EXIT_TYPE.
     *
     * The server did not respond as expected.
     */
    public static final int SERVER_ERROR = 3;
}
