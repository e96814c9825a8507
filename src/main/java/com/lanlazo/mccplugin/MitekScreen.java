package com.lanlazo.mccplugin;

/**
 * Screen IDs passed to MitekDelegateAbstract.mitek_ScreenInit()
 */
public interface MitekScreen {

    /**
     * MiSnap capture screen
     */
    public static final int MISNAP = 1142;

    /**
     * Error review screen
     */
    public static final int ERROR_REVIEW = 1143;

    /**
     * Batch review screen
     */
    public static final int BATCH_REVIEW = 1144;

    /**
     * Timer screen
     */
    public static final int TIMER = 1141;

    /**
     * Check detail screen
     */
    public static final int CHECK_DETAIL = 1145;


    /**
     * Image view screen
     */
    public static final int IMAGE_VIEW = 1146;


    /**
     * Single check review screen
     */
    public static final int SINGLE_CHECK_REVIEW = 1147;

}
