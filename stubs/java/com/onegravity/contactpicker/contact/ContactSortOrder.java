// Stand-in for the contact picker library: the order of the list.
package com.onegravity.contactpicker.contact;

public enum ContactSortOrder {
    AUTOMATIC
}
