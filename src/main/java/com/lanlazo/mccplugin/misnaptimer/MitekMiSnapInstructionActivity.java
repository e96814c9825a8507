/*
 * Shows instructions before capturing the front or back of a check, chosen by the "side" extra,
 * and can count down to advance on its own. onCreate sets the header, animation and buttons from
 * the side and ScanConfig, and seeds the countdown. onResume builds and starts a CountdownTimer
 * from the saved seconds. Each tick lowers the shown number and stores it, and onPause removes the
 * timer's pending messages, so a later resume starts a new timer from where the count stopped.
 * Next (or the countdown ending) returns RESULT_OK; done returns RESULT_CANCELED.
 */
package com.lanlazo.mccplugin.misnaptimer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.CheckLabels;
import com.lanlazo.mccplugin.batch.CountdownTimer;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.ScanConfig;

import junit.framework.Assert;

public class MitekMiSnapInstructionActivity extends AppCompatActivity {

	/**
	 * Expected values of the "side" extra; 0 or any other value ends in Assert.fail.
	 */
	public static final int SIDE_FRONT_CHECK = -1;
	public static final int SIDE_BACK_CHECK = -2;
	private ImageView mImageViewFilling;
	private Button mContinueButton;
	private Button mEndBatchButton;
	private TextView mInstructionText;

	private TextView mTimeCounterText;
	/**
	 * Remaining seconds, written on each tick and read by onResume to size the next timer.
	 */
	private final int[] mSavedTimerStart = new int[1];
	private CountdownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mitek_mcc_misnap_instructions_activity);
		final ScanConfig scanConfig = PluginSession.getInstance().config;
		final CheckBatch cache = PluginSession.getInstance().cache;

		TextView headerTextView = (TextView) findViewById(R.id.mitek_instruct_header_text);
		ImageView checkAnimationImage = (ImageView) findViewById(R.id.mitek_instruct_check_flip_image);
		RelativeLayout timerLayout = (RelativeLayout) findViewById(R.id.mitek_instruct_timer_layout);
		mTimeCounterText = (TextView) findViewById(R.id.mitek_instruct_timer_text);

		Button doneButton = (Button) findViewById(R.id.mitek_instruct_done_button);
		Button nextButton = (Button) findViewById(R.id.mitek_instruct_next_button);

		// Obtain side (front or back) from the intent which was passed when starting this activity
		Bundle extras = getIntent().getExtras();
		int side = extras.getInt("side");
		// Obtain the location of the check from the intent, if applicable
		int checkIndex = extras.getInt("checkIndex", -1);

		// && binds tighter than ||, so this fails when side is 0, or when it is the front side
		// without a checkIndex. The back side may omit checkIndex.
		if (side == 0 || side == SIDE_FRONT_CHECK && checkIndex == -1) {
			Assert.fail("side is 0 or location is -1 for FRONT CAPTURE, side=" + side + ", checkIndex=" + checkIndex);
		}
		if (side == SIDE_FRONT_CHECK) {
			// The "#" in the header string is replaced by the ordinal label of checkIndex.
			headerTextView.setText(scanConfig.singleCaptureEnabled ?
					getResources().getString(R.string.mitek_instruct_single_front_header).replace("#", CheckLabels.toOrdinal(checkIndex)) :
					getResources().getString(R.string.mitek_instruct_front_header).replace("#", CheckLabels.toOrdinal(checkIndex)));
			checkAnimationImage.setVisibility(View.INVISIBLE);
			nextButton.setText(getResources().getString(R.string.mitek_instruct_next_front_button));
		} else if (side == SIDE_BACK_CHECK) {
			headerTextView.setText(getResources().getString(R.string.mitek_instruct_back_header));
			checkAnimationImage.setVisibility(View.VISIBLE);
			// The image's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable frameAnimation = (AnimationDrawable) checkAnimationImage.getBackground();
			frameAnimation.start();
			nextButton.setText(getResources().getString(R.string.mitek_instruct_next_back_button));
		} else {
			Assert.fail("Invalid side>> " + side);
		}

		// Done is hidden for an empty batch, for the back side, and when single capture is on.
		if (cache.size() == 0 || side == SIDE_BACK_CHECK || scanConfig.singleCaptureEnabled) {
			// Hiding Done leaves Next, or the countdown, as the only way forward.
			doneButton.setVisibility(View.GONE);
		}

		if (!scanConfig.timerEnabled) {
			timerLayout.setVisibility(View.INVISIBLE);
		} else {
			int timerCountDown = scanConfig.timerCountdown;
			mTimeCounterText.setText(String.valueOf(timerCountDown));
			mSavedTimerStart[0] = timerCountDown;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN
			);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		if (PluginSession.getInstance().config.timerEnabled) {
			//instantiate the timer
			mTimer = new CountdownTimer((mSavedTimerStart[0]) * 1000) {
				@Override
				public void onTick() {
					// Parses the shown number, so the text must stay an integer. For example, "5"
					// becomes 4, which is saved and shown.
					int min = Integer.parseInt(mTimeCounterText.getText().toString()) - 1;
					mSavedTimerStart[0] = min;
					mTimeCounterText.setText(String.valueOf(min));
				}

				@Override
				public void onFinish() {
					// The countdown ending acts as a Next press with no view.
					nextButtonOnClick(null);
				}
			};
			// Start the timer
			mTimer.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// mTimer is created only when the timer is enabled, so the same check guards it here.
		if(PluginSession.getInstance().config.timerEnabled) {
			// Removes the timer handler's queued messages with code 1, so no tick updates the text
			// while paused.
			mTimer.tickHandler.removeMessages(1);
		}
	}

	/**
	 * Click event handler for the 'next' button
	 */
	public void nextButtonOnClick(View v) {
		// RESULT_OK with an empty Intent tells the caller to go on to the capture.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Click event handler for the 'done' button.
	 */
	public void doneButtonOnClick(View v) {
		// RESULT_CANCELED lets the caller tell Done apart from Next.
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

}
