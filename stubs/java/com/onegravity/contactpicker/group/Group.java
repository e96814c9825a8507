// Stand-in for the contact picker library: a picked contact group.
package com.onegravity.contactpicker.group;

import java.io.Serializable;

public interface Group extends Serializable {
}
