// Stand-in for the contact picker library (com.onegravity:contactpicker), which no registry here
// serves: a picked contact, identified by its ContactsContract.Contacts._ID.
package com.onegravity.contactpicker.contact;

import java.io.Serializable;

public class Contact implements Serializable {

    private final long id;

    public Contact(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
