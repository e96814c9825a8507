/*
 * Shows one image of one check from the shared session batch, chosen by intent extras. Sides 3 and
 * 4 use the bitmaps stored on the Check, while sides 1 and 2 decode its Base64 strings each time
 * the screen is created. A tap handler closes the screen, and onResume reports the screen to the
 * session delegate.
 */
package com.lanlazo.mccplugin.v2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.PluginSession;

import junit.framework.Assert;

/**
 * Shows one image of a check full screen.
 * Input extras are "captureOrder" (one-based) and "side"
 * (3 front image, 4 back image, 1 front Base64 image, 2 back Base64 image).
 */
public class MitekViewAndZoomImageActivity extends Activity {

    private ImageView imageView;

    // helper method
    private static Bitmap decodeBitmap(final String base64String) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image, which leaves the view empty.
        final byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    // onClick methods
    public void cancelImageOnClick(View view) {
        finish();
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mitek_mcc_check_detail_image_activity);

        final Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the extra is missing, so a missing order fails the check below.
        final int captureOrder = extras.getInt("captureOrder"); //1 based
        final int side = extras.getInt("side");

        if (captureOrder < 1) {
            // Assert.fail throws, so onCreate stops here and no check lookup is attempted.
            Assert.fail("captureOrder < 1");
        }

        final CheckBatch batch = PluginSession.getInstance().cache;
        final Check check = batch.findByOrder(captureOrder);

        // Initialize image view
        imageView = (ImageView) findViewById(R.id.mitek_zoom_check_image);
        // A side outside 1 to 4 leaves the image view as the layout defines it.
        switch (side) {
            case 3:
                imageView.setImageBitmap(check.frontImage);
                break;
            case 4:
                imageView.setImageBitmap(check.backImage);
                break;
            case 1:
                final Bitmap frBitmap = decodeBitmap(check.frontImageBase64);
                imageView.setImageBitmap(frBitmap);
                break;
            case 2:
                final Bitmap baBitmap = decodeBitmap(check.backImageBase64);
                imageView.setImageBitmap(baBitmap);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the delegate is notified again whenever this screen returns to
        // the foreground.
        PluginSession.getInstance().delegate.mitek_ScreenInit(1146);
    }
}
