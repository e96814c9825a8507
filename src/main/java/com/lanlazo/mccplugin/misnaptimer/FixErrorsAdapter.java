package com.lanlazo.mccplugin.misnaptimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.PluginSession;

import java.util.List;

/**
 * Rows of the fix-errors screen: why each incomplete check failed, and what can be done with it.
 */
final class FixErrorsAdapter extends ArrayAdapter<Check> {

    FixErrorsAdapter(Context context, List<Check> checks) {
        super(context, -1, checks);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Check item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mitek_mcc_fix_errors_items, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.mitek_error_message_text)).setText(item.statusMessage);
        ((ImageView) convertView.findViewById(R.id.mitek_error_front_image)).setImageBitmap(item.frontImage);
        ((ImageView) convertView.findViewById(R.id.mitek_error_back_image)).setImageBitmap(item.backImage);
        // A rejected check is resubmitted with the amount the user enters.
        convertView.findViewById(R.id.mitek_error_amount_edittext).setVisibility(item.isRejected() ? View.VISIBLE : View.GONE);
        // A marked check asks to delete or keep it.
        convertView.findViewById(R.id.mitek_error_delete_layout).setVisibility(item.isProcessing() ? View.VISIBLE : View.GONE);
        // Single capture removes after a confirmation, a batch marks the check first.
        boolean singleCapture = PluginSession.getInstance().config.singleCaptureEnabled;
        convertView.findViewById(R.id.mitek_error_remove_single_button).setVisibility(singleCapture ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.mitek_error_remove_button).setVisibility(singleCapture ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
