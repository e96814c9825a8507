// Stand-in for the contact picker library's ContactPickerActivity: lists the device's contacts
// (ContactsContract), lets the user tick some and confirm, and returns RESULT_OK with
// "RESULT_CONTACT_DATA" (the picked contacts) and "RESULT_GROUP_DATA" (no groups are offered).
// Back, or no READ_CONTACTS permission, gives RESULT_CANCELED.
package com.onegravity.contactpicker.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.onegravity.contactpicker.R;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.group.Group;

import java.util.ArrayList;

public class ContactPickerActivity extends Activity {

    private final ArrayList<Long> ids = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.cp_contact_picker);
        // Only the extras for description, address type and check-all are read here. Sort order,
        // badge type and any other extra are ignored in this stub, while the library's picker
        // applies them.
        Intent intent = getIntent();
        boolean showAddress = ContactDescription.ADDRESS.name().equals(intent.getStringExtra("EXTRA_CONTACT_DESCRIPTION"));
        int addressType = intent.getIntExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", StructuredPostal.TYPE_HOME);

        ArrayList<String> labels = new ArrayList<>();
        // AUTOMATIC (the only order offered) sorts by display name.
        try (Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                ids.add(c.getLong(0));
                String label = c.getString(1);
                if (showAddress) {
                    String address = address(c.getLong(0), addressType);
                    if (address != null) {
                        label += "\n" + address;
                    }
                }
                labels.add(label);
            }
        }
        list = findViewById(R.id.cp_contact_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        findViewById(R.id.cp_check_all).setVisibility(intent.getBooleanExtra("EXTRA_SHOW_CHECK_ALL", true) ? View.VISIBLE : View.GONE);
    }

    /** The contact's postal address of the given type, or null. */
    private String address(long contactId, int type) {
        try (Cursor c = getContentResolver().query(StructuredPostal.CONTENT_URI,
                new String[]{StructuredPostal.FORMATTED_ADDRESS},
                StructuredPostal.CONTACT_ID + " = ? AND " + StructuredPostal.TYPE + " = ?",
                new String[]{String.valueOf(contactId), String.valueOf(type)}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void onCheckAll(View view) {
        for (int i = 0; i < ids.size(); i++) {
            list.setItemChecked(i, true);
        }
    }

    public void onDone(View view) {
        ArrayList<Contact> contacts = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < ids.size(); i++) {
            if (checked.get(i)) {
                contacts.add(new Contact(ids.get(i)));
            }
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("RESULT_CONTACT_DATA", contacts)
                .putExtra("RESULT_GROUP_DATA", new ArrayList<Group>()));
        finish();
    }
}
