// Stand-in for the contact picker library: what the picker shows under each name.
package com.onegravity.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}
