/*
 * Compares a batch's total against the optional limit in the scan configuration. A total over the
 * limit shows an error dialog and returns false; with no limit set, every batch passes.
 */
package com.lanlazo.mccplugin.batch;

import android.app.Activity;
import android.content.res.Resources;

import com.lanlazo.mccplugin.R;

public final class AmountLimitChecker {

    public static boolean checkLimit(Activity activity, ScanConfig scanConfig, CheckBatch batch) {
        Integer batchAmountLimit = scanConfig.batchAmountLimit;

        if (batchAmountLimit != null) {
            int intValue = batchAmountLimit;
            // The test is strictly greater, so a total equal to the limit passes. Both are in
            // cents, so a limit of 500000 appears in the dialog as 5,000.00.
            if (batch.totalAmount() > intValue) {

                final String message;
                String formattedAmount = AmountFormat.toGroupedDecimal(scanConfig.batchAmountLimit);

                Resources resources = activity.getResources();
                String rawMessage = resources.getString(R.string.mitek_dialog_batch_amount_limit);
                // Each # in the resource text is replaced by the formatted limit.
                message = rawMessage.replace("#", formattedAmount);

                DialogUtils.showMessageDialog(activity, "Limit Error", message);

                return false;
            }
        }

        return true;
    }

}
