/*
 * A ViewModel with no fields or methods, so it keeps no state.
 */
package com.bratavik.pmc2022_android_winter.ui.mobile_deposit

import androidx.lifecycle.ViewModel

class MobileDepositViewModel : ViewModel() {
}
