package com.lanlazo.mccplugin;

/**
 *
 * Keys of the result extras delivered to onActivityResult()
 *
 */
public interface MitekExit {

    /**
     * The name of the value in onActivityResult  for the exit type.
     */
    String RESULT_EXIT_TYPE = "exit_type";

    /**
     * The name of the value in onActivityResult  for the batch Id.
     */
    String RESULT_BATCH_ID = "batchID";

    /**
     *  The name of the value in onActivityResult for extra data.
     */
    String RESULT_EXTRA_DATA = "extraData";

}
