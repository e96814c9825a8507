package com.lanlazo.mccplugin.misnaptimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlazo.mccplugin.MitekScreen;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.CompletionCallback;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.ScanConfig;

import java.io.ByteArrayOutputStream;

import junit.framework.Assert;

/**
 * Takes checks, front then back, each after its instruction screen (which runs the timer).
 * captureType -2 takes check after check into the batch until Done or the batch size limit, -3
 * takes the single check at order 1, -4 takes the check at "captureOrder" again and returns it.
 * Each side comes from the device camera (MediaStore.ACTION_IMAGE_CAPTURE) as JPEG bytes; the
 * back image makes the batch submit or update the check. Before finishing with RESULT_OK the
 * uploads are awaited and incomplete checks go to the fix-errors screen. RESULT_CANCELED means
 * the user left with no check in the batch, or left a retake.
 */
public class MitekMiSnapPlusTimerActivity extends AppCompatActivity {

	private static final int INSTRUCTION_REQUEST = 1;
	private static final int CAMERA_REQUEST = 2;
	private static final int FIX_ERRORS_REQUEST = 3;

	private int captureType;
	/** Capture order of the check being taken. */
	private int order;
	private int side;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		captureType = extras.getInt("captureType");
		if (captureType != -2 && captureType != -3 && captureType != -4) {
			Assert.fail("Invalid captureType>> " + captureType);
		}
		startCheck(captureType == -4 ? extras.getInt("captureOrder") : captureType == -3 ? 1
				: PluginSession.getInstance().cache.nextCaptureOrder() + 1);
	}

	private void startCheck(int captureOrder) {
		order = captureOrder;
		side = MitekMiSnapInstructionActivity.SIDE_FRONT_CHECK;
		showInstructions();
	}

	private void showInstructions() {
		CheckBatch cache = PluginSession.getInstance().cache;
		Check check = cache.findByOrder(order);
		// 1-based place of the check in the batch, for its ordinal label
		int location = check == null ? cache.size() + 1 : cache.indexOf(check) + 1;
		PluginSession.getInstance().delegate.mitek_ScreenInit(MitekScreen.TIMER);
		startActivityForResult(new Intent(this, MitekMiSnapInstructionActivity.class)
				.putExtra("side", side).putExtra("checkIndex", location), INSTRUCTION_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case INSTRUCTION_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					PluginSession.getInstance().delegate.mitek_ScreenInit(MitekScreen.MISNAP);
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
				} else {
					stopCapturing();
				}
				break;
			case CAMERA_REQUEST:
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
						&& data.getExtras().get("data") instanceof Bitmap) {
					onPicture((Bitmap) data.getExtras().get("data"));
				} else {
					stopCapturing();
				}
				break;
			case FIX_ERRORS_REQUEST:
				finishWithResult(resultCode == Activity.RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				break;
		}
	}

	private void onPicture(Bitmap picture) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		CheckBatch cache = PluginSession.getInstance().cache;
		ScanConfig config = PluginSession.getInstance().config;

		if (side == MitekMiSnapInstructionActivity.SIDE_FRONT_CHECK) {
			boolean isNew = cache.findByOrder(order) == null;
			cache.setFrontImage(order, jpeg.toByteArray());
			// A new check gets its capture order from the batch.
			if (isNew) {
				order = ((Check) cache.getLast()).captureOrder;
			}
			side = MitekMiSnapInstructionActivity.SIDE_BACK_CHECK;
			showInstructions();
			return;
		}

		// The batch submits the check, or updates one it already has.
		cache.setBackImage(order, jpeg.toByteArray());
		if (captureType == -4) {
			finishWithResult(Activity.RESULT_OK);
		} else if (captureType == -2 && cache.size() < config.batchSizeLimit) {
			startCheck(cache.nextCaptureOrder() + 1);
		} else {
			finishCapture();
		}
	}

	/** Done, back or a cancelled camera: the checks taken so far stay, a half-taken one goes. */
	private void stopCapturing() {
		CheckBatch cache = PluginSession.getInstance().cache;
		cache.removeEmptyChecks();
		if (captureType != -4 && cache.size() > 0) {
			finishCapture();
		} else {
			finishWithResult(Activity.RESULT_CANCELED);
		}
	}

	/** Waits for the uploads, then finishes or opens the fix-errors screen. */
	private void finishCapture() {
		final CheckBatch cache = PluginSession.getInstance().cache;
		cache.waitForChecks(-1, new CompletionCallback() {
			@Override
			public void onSuccess() {
				// PayNet answers a submit without a status: the statuses come from a reload.
				if (PluginSession.getInstance().config.payNetEnabled) {
					cache.loadBatchAsync(new CompletionCallback() {
						@Override
						public void onSuccess() {
							reviewErrors();
						}

						@Override
						public void onFailure() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finishWithResult(Activity.RESULT_CANCELED);
								}
							});
						}
					});
				} else {
					reviewErrors();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	private void reviewErrors() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (PluginSession.getInstance().cache.hasIncompleteChecks()) {
					PluginSession.getInstance().delegate.mitek_ScreenInit(MitekScreen.ERROR_REVIEW);
					startActivityForResult(new Intent(MitekMiSnapPlusTimerActivity.this,
							MitekMiSnapFixErrorsActivity.class), FIX_ERRORS_REQUEST);
				} else {
					finishWithResult(Activity.RESULT_OK);
				}
			}
		});
	}

	private void finishWithResult(int result) {
		setResult(result, new Intent().putExtra("captureOrder", order));
		finish();
	}
}
