/*
 * Lists the incomplete checks from the session's cached batch and lets the user fix each one by
 * viewing an image, recapturing, confirming, resubmitting with an amount, or deleting. Each row
 * button finds its row's position in the ListView and takes the Check at that position, then calls
 * into the batch. When a batch callback succeeds, the check is dropped from the local list once it
 * reports complete, or when it is deleted. A shared lock guards position lookups and list
 * removals. Once the list is empty the batch is reloaded, and the data-set observer set in
 * onCreate finishes the activity with RESULT_OK.
 */
package com.lanlazo.mccplugin.misnaptimer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.DialogUtils;
import com.lanlazo.mccplugin.batch.KeyboardUtils;
import com.lanlazo.mccplugin.batch.CompletionCallback;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.ResultCallbacks;
import com.lanlazo.mccplugin.v2.MitekViewAndZoomImageActivity;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

public class MitekMiSnapFixErrorsActivity extends AppCompatActivity {

	/**
	 * Request code for the recapture activity; onActivityResult handles only this code and sends
	 * any other to Assert.fail.
	 */
	private static final int MISNAP_TIMER_REQUEST = 12;

	/**
	 * Guards lookups and removals on the check list, because batch callbacks such as
	 * waitForChecks' onSuccess may run off the UI thread; that is why they hand UI work to
	 * runOnUiThread.
	 */
	private Object lock = new Object();
	private ListView itemsListView;
	/**
	 * Starts with the checks whose isComplete was false in onCreate and shrinks as checks complete
	 * or are deleted; an empty list is the exit condition.
	 */
	private ArrayList<Check> _checksWithErrorsList;
	private FixErrorsAdapter fixErrorsArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mitek_mcc_fix_errors_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		CheckBatch batch = PluginSession.getInstance().cache;

		// only use incomplete checks
		ArrayList<Check> incompleteChecks = new ArrayList<>();
		// The batch is iterated as raw Objects and cast, so every element must be a Check.
		for (Object o : batch) {
			Check check = (Check) o;
			if (!check.isComplete()) {
				incompleteChecks.add(check);
			}
		}
		_checksWithErrorsList = incompleteChecks;

		fixErrorsArrayAdapter = new FixErrorsAdapter(this, _checksWithErrorsList);

		// Runs on every notifyDataSetChanged and finishes once the list is empty; a list that is
		// empty at start does not finish here until some later notify.
		fixErrorsArrayAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				super.onChanged();
				if (_checksWithErrorsList.size() == 0) {
					finishWithResult(Activity.RESULT_OK);
				}
			}
		});

		itemsListView = (ListView) findViewById(R.id.mitek_error_listview);
		itemsListView.setAdapter(fixErrorsArrayAdapter);
		itemsListView.setOnItemLongClickListener(itemsLongClickListener);
	}

	/**
	 * Finishes with no result Intent, only the result code.
	 */
	private void finishWithResult(int result) {
		setResult(result, null);
		finish();
	}

	/**
	 * Reloads the batch before exit. Its notify calls reach the observer from onCreate, which
	 * finishes once the list is empty. onSuccess posts its notify to the UI thread; onFailure calls it
	 * directly.
	 */
	private void syncBeforeExit(final CheckBatch batch, final FixErrorsAdapter adapter) {
		batch.loadBatchAsync(new CompletionCallback() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFailure() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		final CheckBatch batch = PluginSession.getInstance().cache;

		switch (requestCode) {
			case MISNAP_TIMER_REQUEST:
				// A cancelled recapture is ignored and leaves the list as it was.
				if (resultCode == Activity.RESULT_OK) {
					fixErrorsArrayAdapter.notifyDataSetChanged();

					// The recapture activity returns the capture order; waitForChecks calls back
					// once that check is ready, and the check is removed only if it is then
					// complete.
					final int captureOrder = data.getExtras().getInt("captureOrder");
					batch.waitForChecks(captureOrder, new CompletionCallback() {
						@Override
						public void onSuccess() {
							synchronized (lock) {
								final Check check = batch.findByOrder(captureOrder);
								if (check.isComplete()) {
									_checksWithErrorsList.remove(check);
								}
								// List and adapter changes must happen on the UI thread. Setting
								// the adapter again before notifying makes the ListView rebuild
								// its rows.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (_checksWithErrorsList.size() == 0) {
											syncBeforeExit(batch, fixErrorsArrayAdapter);
										} else {
											itemsListView.setAdapter(fixErrorsArrayAdapter);
											fixErrorsArrayAdapter.notifyDataSetChanged();
										}
									}
								});
							}
						}

						// A failed wait leaves the check in the list unchanged.
						@Override
						public void onFailure() {

						}
					});
				}
				break;
			default:
				Assert.fail("No requestCode found>> " + requestCode);
		}
	}

	/**
	 * The row is the button's parent. The "side" extra is 1 when the button's tag is "front" and 2
	 * for any other tag.
	 */
	public void origImageOnClick(View v) {
		View row = (View) v.getParent();
		int captureOrder = -1;
		synchronized (lock) {
			int position = itemsListView.getPositionForView(row);
			Check check = _checksWithErrorsList.get(position);
			captureOrder = check.captureOrder;
			// Capture orders start at 1, so a value of 0 or below means the row's check is
			// invalid.
			if (captureOrder <= 0) {
				Assert.fail("Invalid captureOrder value>> " + captureOrder);
			}
		}
		Intent intent = new Intent(this, MitekViewAndZoomImageActivity.class);
		intent.putExtra("captureOrder", captureOrder);
		intent.putExtra("side", "front".equals(v.getTag()) ? 1 : 2);
		startActivity(intent);
	}

	public void retakeImageOnClick(View v) {
		View row = (View) v.getParent();

		final int captureOrder;
		synchronized (lock) {
			int position = itemsListView.getPositionForView(row);
			// The check comes from the adapter here and from the list in other handlers; both are
			// read at the same row position.
			Check check = fixErrorsArrayAdapter.getItem(position);
			captureOrder = check.captureOrder;
			if (captureOrder <= 0) {
				Assert.fail("captureOrder < 1");
			}
		}
		Intent intent = new Intent(this, MitekMiSnapPlusTimerActivity.class);
		intent.putExtra("captureType", -4);
		intent.putExtra("captureOrder", captureOrder);
		startActivityForResult(intent, MISNAP_TIMER_REQUEST);
	}

	/**
	 * Only flags the check and redraws the list. deleteButtonOnClick does the removal, and
	 * cancelButtonOnClick reverts the flag with endProcessing.
	 */
	public void removeImageOnClick(View v) {
		synchronized (lock) {
			View timerRowView = (View) v.getParent();
			int position = itemsListView.getPositionForView(timerRowView);
			Check check = fixErrorsArrayAdapter.getItem(position);
			check.beginProcessing();
			fixErrorsArrayAdapter.notifyDataSetChanged();
		}
	}

	public void cancelButtonOnClick(View v) {
		synchronized (lock) {
			View row = (View) v.getParent();
			int position = itemsListView.getPositionForView(row);
			Check check = _checksWithErrorsList.get(position);
			Assert.assertEquals(check.isComplete(), false);
			check.endProcessing();
			fixErrorsArrayAdapter.notifyDataSetChanged();
		}
	}

	public void removeImageSingleCaptureOnClick(final View v) {
		// On confirm, flags the check and deletes it straight away; the negative button does
		// nothing.
		DialogUtils.showConfirmDialog(this, getResources().getString(R.string.mitek_error_single_dialog_confirm_delete_msg), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				View row = (View) v.getParent();
				int position = itemsListView.getPositionForView(row);
				Check check = fixErrorsArrayAdapter.getItem(position);
				check.beginProcessing();
				deleteButtonOnClick(v);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/**
	 * Clears the processing flag, marks the check as uploading and redraws. Then one of two paths
	 * removes the check: a local removal for a check with no checkId, or a server delete for one
	 * that has a checkId.
	 */
	public void deleteButtonOnClick(View v) {
		final Check check;
		synchronized (lock) {
			View item = (View) v.getParent();
			int position = itemsListView.getPositionForView(item);
			check = _checksWithErrorsList.get(position);
			check.endProcessing();
			check.beginUpload();
			fixErrorsArrayAdapter.notifyDataSetChanged();
		}
		final CheckBatch batch = PluginSession.getInstance().cache;
		final int captureOrder = check.captureOrder;
		if (captureOrder <= 0) {
			Assert.fail("captureOrder is < 1");
		}
		if (check.checkId == null) {
			// No check id: remove locally after a short delay.
			Handler handler = new Handler();
			// The 500 ms delay runs on a Handler bound to the calling thread, so the removal runs
			// there too.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						Assert.assertEquals(check.isComplete(), false);
						_checksWithErrorsList.remove(check);
						// batch.remove must return true, so the check must still be in the batch
						// under its capture order.
						Assert.assertEquals(true, batch.remove(batch.findByOrder(captureOrder)));
						if (_checksWithErrorsList.size() == 0) {
							syncBeforeExit(batch, fixErrorsArrayAdapter);
						} else {
							fixErrorsArrayAdapter.notifyDataSetChanged();
						}
					}
				}
			}, 500);
		} else {
			batch.deleteCheck(captureOrder, new ResultCallbacks.ResultListener() {
				@Override
				public void onSuccess(HashMap<String, Object> metaData) {
					synchronized (lock) {
						_checksWithErrorsList.remove(check);
						if (_checksWithErrorsList.size() == 0) {
							syncBeforeExit(batch, fixErrorsArrayAdapter);
						} else {
							fixErrorsArrayAdapter.notifyDataSetChanged();
						}
					}
				}

				// When the delete fails, the upload state is ended and the check stays listed.
				@Override
				public void onError(String errorInfo) {
					check.endUpload();
					fixErrorsArrayAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void confirmImageOnClick(View v) {

		final CheckBatch batch = PluginSession.getInstance().cache;
		final View row;
		final Check check;
		synchronized (lock) {
			View cell = (View) v.getParent();
			// The row container is the grandparent of the button's parent cell; the progress
			// overlay is looked up inside it.
			row = (View) cell.getParent().getParent();

			int position = itemsListView.getPositionForView(cell);
			check = fixErrorsArrayAdapter.getItem(position);
		}
		final RelativeLayout progressLayout = (RelativeLayout) row.findViewById(R.id.mitek_error_progress_layout);
		progressLayout.setVisibility(View.VISIBLE);
		final int captureOrder = check.captureOrder;
		// Sends no amount and a true flag; the row's overlay stays visible until the callback
		// returns.
		batch.updateCheck(captureOrder, null, true, new ResultCallbacks.ResultListener() {
			@Override
			public void onSuccess(HashMap<String, Object> metaData) {
				synchronized (lock) {
					// The check is looked up again in the batch by capture order. It leaves the
					// list only if it now reports complete; otherwise the row is redrawn.
					Check check = batch.findByOrder(captureOrder);
					if (check.isComplete()) {
						_checksWithErrorsList.remove(check);
					}
					if (_checksWithErrorsList.size() == 0) {
						syncBeforeExit(batch, fixErrorsArrayAdapter);
					} else {
						fixErrorsArrayAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(String errorInfo) {
				// On error the overlay is hidden and the check stays in the list.
				progressLayout.setVisibility(View.GONE);
				fixErrorsArrayAdapter.notifyDataSetChanged();
			}
		});
	}

	public void resubmitImageOnClick(View v) {

		final CheckBatch batch = PluginSession.getInstance().cache;

		final View row;
		final Check check;
		synchronized (lock) {
			// dig to find surface view that holds the edit text/check image/button
			View cell = (View) v.getParent();
			row = (View) cell.getParent().getParent();

			int position = itemsListView.getPositionForView(cell);
			check = fixErrorsArrayAdapter.getItem(position);
		}

		final Integer amount;
		EditText amountEditText = (EditText) row.findViewById(R.id.mitek_error_amount_edittext);
		// Rows may lack the amount field, and an empty field gives a null amount. A rejected check
		// with no amount returns here, before the overlay is shown or any update is sent.
		if (amountEditText != null) {
			String stringVal = amountEditText.getText().toString();
			if (stringVal.length() > 0) {
				amount = AmountFormat.parseToCents(stringVal);
			} else {
				amount = null;
			}
			if (check.isRejected() && amount == null) {
				return;
			}
			KeyboardUtils.hideKeyboard(this, v);
		} else {
			amount = null;
		}

		final RelativeLayout progressLayout = (RelativeLayout) row.findViewById(R.id.mitek_error_progress_layout);
		progressLayout.setVisibility(View.VISIBLE);
		final int captureOrder = check.captureOrder;
		// Sends the parsed amount, or null, with a null flag, which is the reverse of
		// confirmImageOnClick.
		batch.updateCheck(captureOrder, amount, null, new ResultCallbacks.ResultListener() {
			public void onSuccess(HashMap<String, Object> metaData) {
				synchronized (lock) {
					Check check = batch.findByOrder(captureOrder);
					if (check.isComplete()) {
						_checksWithErrorsList.remove(check);
					}
					if (_checksWithErrorsList.size() == 0) {
						syncBeforeExit(batch, fixErrorsArrayAdapter);
					} else {
						fixErrorsArrayAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(String errorInfo) {
				progressLayout.setVisibility(View.GONE);
				fixErrorsArrayAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A long press flags the check for processing in the same way removeImageOnClick does.
	 */
	private AdapterView.OnItemLongClickListener itemsLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Check check = (Check) parent.getItemAtPosition(position);
			check.beginProcessing();
			fixErrorsArrayAdapter.notifyDataSetChanged();
			return true;
		}
	};

}
