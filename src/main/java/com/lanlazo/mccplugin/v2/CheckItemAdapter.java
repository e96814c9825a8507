/*
 * Binds each Check in a list to a review row, reusing recycled rows through a ViewHolder kept in
 * the row's tag. getView inflates a row and looks up its child views only when no recycled view is
 * passed in. It then shows either the processing layout or the check layout, depending on the
 * item's state. Images, the number label and the amount are filled only for the check layout.
 */
package com.lanlazo.mccplugin.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckLabels;

import java.util.List;

public final class CheckItemAdapter extends ArrayAdapter<Check> {

    public CheckItemAdapter(Context context, List<Check> checks) {
        // The resource id -1 is never used, because getView is overridden and always inflates its
        // own layout instead of calling the ArrayAdapter version.
        super(context, -1, checks);
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups; each inflated
     * row owns exactly one instance, stored with setTag.
     */
    private static final class ViewHolder {
        RelativeLayout deleteLayout;
        LinearLayout checkLayout;
        ImageView frontImage;
        ImageView backImage;
        TextView numberText;
        TextView amountText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Check item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing parent with attachToRoot false gives the row layout params from the list
            // while leaving the list to attach the row itself.
            convertView = inflater.inflate(R.layout.mitek_mcc_batch_review_items, parent, false);

            viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.mitek_review_delete_layout);
            viewHolder.checkLayout = (LinearLayout) convertView.findViewById(R.id.mitek_review_check_layout);

            // The image and text views are looked up for every row, since a row built for a
            // processing item may later be recycled for a check.
            viewHolder.frontImage = (ImageView) convertView.findViewById(R.id.mitek_review_front_check);
            viewHolder.backImage = (ImageView) convertView.findViewById(R.id.mitek_review_back_check);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.mitek_review_check_number);
            viewHolder.amountText = (TextView) convertView.findViewById(R.id.mitek_review_check_amount);

            // The else branch below reads this tag back, so every row this adapter returns carries
            // a ViewHolder.
            convertView.setTag(viewHolder);
        } else { // recycle views
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Processing rows show deleteLayout alone; other items show checkLayout alone.
        if (item.isProcessing()) {
            // Both visibilities are set on every call because a recycled row may still carry the
            // opposite state from its previous item.
            viewHolder.checkLayout.setVisibility(View.GONE);
            viewHolder.deleteLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkLayout.setVisibility(View.VISIBLE);
            viewHolder.deleteLayout.setVisibility(View.GONE);

            viewHolder.frontImage.setImageBitmap(item.frontImage);
            viewHolder.backImage.setImageBitmap(item.backImage);
            // With no check number the label uses the one-based position: position 2 gives
            // CheckLabels.toOrdinal(3) + " check". A check number of 1042 gives "# 1042".
            viewHolder.numberText.setText(item.checkNumber == null ? CheckLabels.toOrdinal(position + 1) + " check" : "# " + item.checkNumber);
            // Unlike the single review screen, this label adds a leading dollar sign; the digit
            // grouping comes from AmountFormat.
            viewHolder.amountText.setText("$" + AmountFormat.toGroupedDecimal(item.amount));
        }

        return convertView;
    }
}
