/*
 * Shows one captured check from the shared session batch and lets the user view its images, edit
 * its amount and flexible fields, delete it, or save it. onCreate looks up the check by the
 * capture order from the intent and builds one input row per flexible field. It stores each row's
 * TextInputLayout in _ffInputList in the same order as check.flexibleFields, and saveButtonOnClick
 * reads values back by that index. Saving validates every input and updates the amount through the
 * batch first if it changed; addCheckFlexibleFields then sends the non-blank fields once the check
 * has a server id. Each path ends by dismissing the progress dialog and either finishing the
 * activity or showing an error dialog.
 */
package com.lanlazo.mccplugin.v2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.BatchCallback;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.CheckBatch;
import com.lanlazo.mccplugin.batch.CheckLabels;
import com.lanlazo.mccplugin.batch.CurrencyTextWatcher;
import com.lanlazo.mccplugin.batch.DialogUtils;
import com.lanlazo.mccplugin.batch.FlexibleField;
import com.lanlazo.mccplugin.batch.CompletionCallback;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.RequestSender;
import com.lanlazo.mccplugin.batch.ResultCallbacks;
import com.lanlazo.mccplugin.batch.ScanConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MitekCheckDetailWithFFActivity extends AppCompatActivity {

	/**
	 * Capture order of the shown check, read from the intent, used to look the check up in the
	 * batch and to delete it.
	 */
	private int _captureOrder;
	/**
	 * One entry per flexible field of the check, in the order of check.flexibleFields, so
	 * saveButtonOnClick can match inputs to fields by index.
	 */
	private ArrayList<TextInputLayout> _ffInputList;
	private EditText _checkAmtEditText;
	/**
	 * Used only to label a check that has no check number.
	 */
	private int _location;

	/**
	 * Sends the given fields for the check at order and finishes the activity on success. With an
	 * empty array it finishes at once without a request. If the check has no server id yet, it
	 * waits on the batch and calls itself again, so a request is built only once checkId is set.
	 * progressDialog may be null; every exit dismisses it when present.
	 */
	private void addCheckFlexibleFields(final Activity activity, final CheckBatch batch, final Check check, final int order,
										final ProgressDialog progressDialog, final FlexibleField[] fields) {
		if (fields.length == 0) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			finish();
			return;
		}

		final ResultCallbacks.ResultListener listener = new ResultCallbacks.ResultListener() {
			@Override
			public void onSuccess(HashMap<String, Object> results) {
				// The sent values are merged into the check's own fields only after the server
				// accepts them, so a failed request leaves the local fields unchanged.
				FlexibleField.mergeValues(fields, check.flexibleFields);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
			}

			@Override
			public void onError(String detail) {
				// On failure the check's status is set to STATUS_COMPLETE and the activity stays
				// open behind an error dialog.
				check.status = Check.STATUS_COMPLETE;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				DialogUtils.showMessageDialog(activity, "Error", detail);
			}
		};
		ScanConfig scanConfig = PluginSession.getInstance().config;

		try {
			Check checkAtOrder = batch.findByOrder(order);
			// The assertion throws if no check in the batch has this order, before any of its
			// fields are read.
			Assert.assertNotNull(checkAtOrder);
			if (checkAtOrder.checkId != null) {
				JSONArray flexibleFields = new JSONArray();
				// The request body has the form
				// {"FlexibleFields":[{"Name":…,"ID":…,"Value":…},…]}, with one object per entry of
				// fields.
				JSONObject data  = new JSONObject().put("FlexibleFields", flexibleFields);
				for (FlexibleField ff : fields) {
					Object value = ff.value;
					// Date values are sent as text from FlexibleField.formatDate, and other values
					// are sent as they are.
					if (value instanceof Date) {
						value = FlexibleField.formatDate((Date) value);
					}
					JSONObject fieldObj = new JSONObject().put("Name", ff.name).put("ID", ff.id).put("Value", value);
					flexibleFields.put(fieldObj);
				}
				// The check is marked with beginUpload before the request, and BatchCallback
				// routes the response to listener.
				checkAtOrder.beginUpload();
				RequestSender sender = RequestSender.create(scanConfig);
				sender.callback = new BatchCallback(batch, checkAtOrder, listener);
				sender.updateFlexibleFields(batch.batchId, checkAtOrder.checkId, data);
			} else {
				// Once the upload ends, the fields are sent with the server id the check got.
				final Check waited = checkAtOrder;
				batch.waitForChecks(order, new CompletionCallback() {
					public void onSuccess() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// This runs on the UI thread because it may show a dialog. The id
								// is checked again: if the wait ended without one, a communication
								// error goes through listener.onError.
								if (waited.checkId != null) {
									addCheckFlexibleFields(activity, batch, check, order, progressDialog, fields);
								} else {
									listener.onError(getResources().getString(R.string.mitek_dialog_error_communication));
								}
							}
						});
					}
					public void onFailure() { }
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void cancelButtonOnClick(View sender) {
		finish();
	}

	/**
	 * Asks for confirmation first. Only on yes does it show a progress dialog and delete the check
	 * at _captureOrder from the session batch; it finishes on success or shows the error and stays
	 * open on failure.
	 */
	public void deleteButtonOnClick(View sender) {
		final Activity activity = this;
		DialogInterface.OnClickListener yesButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getResources().getString(R.string.mitek_dialog_check_detail_saving), true);
				PluginSession.getInstance().cache.deleteCheck(_captureOrder, new ResultCallbacks.ResultListener() {
					public void onSuccess(HashMap<String, Object> results) {
						progressDialog.dismiss();
						finish();
					}
					public void onError(String detail) {
						progressDialog.dismiss();
						DialogUtils.showMessageDialog(activity, "Error", detail);
					}
				});
			}
		};
		DialogUtils.showConfirmDialog(this, getResources().getString(R.string.mitek_dialog_delete_check_confirm),yesButtonListener, null);
	}

	public void imageOnClick(View sender) {
		Intent intent = new Intent(this, MitekViewAndZoomImageActivity.class);
		intent.putExtra("captureOrder", _captureOrder);
		// The clicked view's tag picks the side: "front" gives 3 and any other tag gives 4. This
		// is passed with the capture order to the zoom screen.
		int sideInt = "front".equals(sender.getTag()) ? 3 : 4;
		intent.putExtra("side", sideInt);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mitek_mcc_check_detail_with_ff_activity);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both extras default to -1 when missing, which makes the assertion below fail.
		_captureOrder = getIntent().getExtras().getInt("captureOrder", -1);
		_location = getIntent().getExtras().getInt("location", -1);

		if (_captureOrder == -1 || _location == -1) {
			Assert.fail("captureOrder or location is -1");
		}

		final CheckBatch batch = PluginSession.getInstance().cache;
		// The shown check comes from the shared session batch; its images and number fill the
		// header.
		final Check check = batch.findByOrder(_captureOrder);
		 ((ImageView) findViewById(R.id.mitek_detail_front_image)).setImageBitmap(check.frontImage);
		 ((ImageView) findViewById(R.id.mitek_detail_back_image)).setImageBitmap(check.backImage);

		TextView checkNumTextView = (TextView) findViewById(R.id.mitek_detail_check_number);
		if (check.checkNumber == null) {
			// With no check number, the label is built from the location, for example
			// CheckLabels.toOrdinal(2) followed by " check".
			checkNumTextView.setText("" + CheckLabels.toOrdinal(_location) + " check");
		} else {
			checkNumTextView.setText("# " + check.checkNumber);
		}

		_checkAmtEditText = (EditText) findViewById(R.id.mitek_detail_check_amount);
		// The watcher is attached before setText, so the initial amount from toPlainDecimal also
		// passes through it.
		_checkAmtEditText.addTextChangedListener(new CurrencyTextWatcher(_checkAmtEditText));
		_checkAmtEditText.setText(AmountFormat.toPlainDecimal(check.amount));

        // fill the UI for flexible fields
		_ffInputList = new ArrayList<TextInputLayout>();
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout llyt = (LinearLayout)findViewById(R.id.mitek_detail_ff_parent_layout);

        // Each field gets one inflated row chosen by ff.type. Every branch adds its
        // TextInputLayout to _ffInputList, which keeps the index match with check.flexibleFields.
        // An unknown type throws, so the screen fails to open.
        for (final FlexibleField ff : check.flexibleFields) {
            View view = null;
            TextInputLayout textInputLayout = null;
            TextInputEditText editText = null;

            if (ff.type == 5) {
                view = inflater.inflate(R.layout.mitek_mcc_check_detail_ff_string_layout, null);

                textInputLayout = view.findViewById(R.id.mitek_detail_ff_string_textinputlayout);
                textInputLayout.setHint(ff.name);
                _ffInputList.add(textInputLayout);

                editText = view.findViewById(R.id.mitek_detail_ff_string_edittext);
                editText.setText(ff.value == null ? null : ff.value.toString());
            } else if (ff.type == 1) {
                view = inflater.inflate(R.layout.mitek_mcc_check_detail_ff_integer_layout, null);

                textInputLayout = view.findViewById(R.id.mitek_detail_ff_integer_textinputlayout);
                textInputLayout.setHint(ff.name);
                _ffInputList.add(textInputLayout);

                editText = view.findViewById(R.id.mitek_detail_ff_integer_edittext);
                editText.setText(ff.value == null ? null : ff.value.toString());
            } else if (ff.type == 3) {
                view = inflater.inflate(R.layout.mitek_mcc_check_detail_ff_money_layout, null);

                textInputLayout = view.findViewById(R.id.mitek_detail_ff_money_textinputlayout);
                textInputLayout.setHint(ff.name);
                _ffInputList.add(textInputLayout);

                editText = view.findViewById(R.id.mitek_detail_ff_money_edittext);
                // This branch expects an Integer value, shown as "$" plus
                // AmountFormat.toGroupedDecimal, and it also gets a currency watcher.
                editText.setText(ff.value == null ? null : "$" + AmountFormat.toGroupedDecimal((Integer)ff.value));
                editText.addTextChangedListener(new CurrencyTextWatcher(editText));
            } else if (ff.type == 2) {
                view = inflater.inflate(R.layout.mitek_mcc_check_detail_ff_decimal_layout, null);

                textInputLayout = view.findViewById(R.id.mitek_detail_ff_decimal_textinputlayout);
                textInputLayout.setHint(ff.name);
                _ffInputList.add(textInputLayout);

                editText = view.findViewById(R.id.mitek_detail_ff_decimal_edittext);
                editText.setText(ff.value == null ? null : ff.value.toString());
            } else if (ff.type == 4) {
                view = inflater.inflate(R.layout.mitek_mcc_check_detail_ff_date_layout, null);

                textInputLayout = view.findViewById(R.id.mitek_detail_ff_date_textinputlayout);
                textInputLayout.setHint(ff.name);
                _ffInputList.add(textInputLayout);

				// The date branch adds its own row and uses continue to skip the shared addView at
				// the end of the loop, so the row is added once.
				TextInputEditText dateView = view.findViewById(R.id.mitek_detail_ff_date_edittext);
				dateView.setText(ff.value == null ? null : new SimpleDateFormat("MM/dd/yyyy").format((Date) ff.value));
				llyt.addView(view);
				final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's zero-based month is raised by one and no zero padding is
						// added, so month 0 and day 5 give "1/5/" followed by the year.
						dateView.setText((month + 1) + "/" + day + "/" + year);
					}
				};
				final Activity activity = this;
				dateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The picker always opens on today's date from Calendar, not on the
						// field's current value.
						Calendar cal = Calendar.getInstance();
						new DatePickerDialog(activity,
								date,
								cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH)).show();
					}
				});
				continue;
			} else {
				throw new RuntimeException("FlexibleField type not specified>> " + ff.type);
			}
			llyt.addView(view);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifies the session delegate with the fixed code 1145 each time the screen comes back
		// to the foreground.
		PluginSession.getInstance().delegate.mitek_ScreenInit(1145);
	}

	/**
	 * Validates the amount and every flexible field before any request is sent. It then updates
	 * the amount if it differs from the stored one, and sends the fields afterwards.
	 */
	public void saveButtonOnClick(View sender) {
		final CheckBatch batch = PluginSession.getInstance().cache;
		final Check check = batch.findByOrder(_captureOrder);
		CharSequence cs = _checkAmtEditText.getText();
		// An empty amount makes the save do nothing and show no message.
		if (cs.length() == 0) {
			return;
		}

		final Integer newAmount = AmountFormat.parseToCents(cs.toString());

		ArrayList<FlexibleField> fflist = new ArrayList<FlexibleField>();
		int i = 0;

		// Add the Flexible Fields to the list
		for (FlexibleField ff: check.flexibleFields) {
			// i advances only after a field passes both checks, and any failure returns, so i
			// stays equal to the field's position in check.flexibleFields.
			TextInputLayout textInputLayout = _ffInputList.get(i);
			String newValue = textInputLayout.getEditText().getText().toString();

			// Values are parsed into a copy, so the check's own fields change only when
			// addCheckFlexibleFields merges them after a successful request.
			FlexibleField saveFF = ff.copy();
			// Blank inputs are left out of the request. Input that fails to parse stops the save
			// with a message.
			if (newValue != null && newValue.length() > 0) {
				try {
					saveFF.parseValue(newValue);
					fflist.add(saveFF);
				} catch (ParseException e1) {
					e1.printStackTrace();
					// The "#" in the message resource is replaced with the row's hint, which was
					// set to the field's name.
					DialogUtils.showMessageDialog(this, "Input Error", getResources().getString(R.string.mitek_dialog_check_detail_ff_invalid).replace("#", textInputLayout.getHint()));
					return;
				}
			}

			// Fields that are not required always pass this check, even when blank.
			boolean hasValue = true;
			if (saveFF.required != null && saveFF.required) {
				// A required field fails if its input is blank, or its value is null or an empty
				// string. The save stops at the first such field.
				hasValue = newValue != null && newValue.length() > 0 && saveFF.value != null && !(saveFF.value instanceof String && ((String) saveFF.value).length() <= 0);
			}
			if (!hasValue) {
				String msg = getResources().getString(R.string.mitek_dialog_check_detail_ff_missing_required).replace("#", textInputLayout.getHint());
				DialogUtils.showMessageDialog(this, "Input Error", msg);
				return;
			}
			i++;
		}

		// The progress dialog appears only after all inputs pass, and each later path dismisses
		// it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.mitek_dialog_check_detail_saving), true);
		final Activity outer = this;
		final FlexibleField[] fields = fflist.toArray(new FlexibleField[0]);

		// A changed amount is saved first, and the fields are sent only from its success callback.
		// On failure the amount input is reset to check.amount and the fields are not sent.
		if (newAmount.intValue() != check.amount) {
			// The displayed amount has changed, update the check.
			batch.updateCheck(_captureOrder, newAmount, null, new ResultCallbacks.ResultListener() {
				@Override
				public void onSuccess(HashMap<String, Object> results) {
					addCheckFlexibleFields(outer, batch, check, _captureOrder, progressDialog, fields);
				}

				@Override
				public void onError(String detail) {
					check.status = Check.STATUS_COMPLETE;
					_checkAmtEditText.setText(AmountFormat.toPlainDecimal(check.amount));
					progressDialog.dismiss();
					DialogUtils.showMessageDialog(outer, "Error", detail);
				}
			});
			return;
		}

		// The amount hasn't changed, just update the flex fields
		addCheckFlexibleFields(outer, batch, check, _captureOrder, progressDialog, fields);
	}
}
