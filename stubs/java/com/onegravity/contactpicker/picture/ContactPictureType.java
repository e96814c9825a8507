// Stand-in for the contact picker library: the shape of the contact badges.
package com.onegravity.contactpicker.picture;

public enum ContactPictureType {
    ROUND
}
