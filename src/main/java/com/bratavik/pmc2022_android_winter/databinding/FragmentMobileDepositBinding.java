/*
 * Binds the fragment_mobile_deposit layout, whose root is a ScrollView, to its form fields, a
 * ConstraintLayout container and a button. Inflation always goes through bind, which finds each
 * view by id in declaration order and throws on the first one absent. A returned binding therefore
 * holds all twelve views. Most ids come from the org.pmc.pmc2020.pmc2020WinterCycle R class; only
 * MainMitekView and the layout id use this package's R.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;

/**
 * Auto-generated binding for fragment_mobile_deposit.
 */
public final class FragmentMobileDepositBinding implements ViewBinding {
    /**
     * Held as ScrollView, the type bind casts the root to; getRoot returns it with that type.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final EditText Address1;

    /**
     * The only child that is a layout container rather than an input or button; its id is the one
     * lookup resolved through this package's R.
     */
    @NonNull
    public final ConstraintLayout MainMitekView;

    @NonNull
    public final EditText Name1;

    @NonNull
    public final EditText Name2;

    @NonNull
    public final EditText address2;

    @NonNull
    public final EditText checkAmount;

    @NonNull
    public final EditText city;

    /**
     * Typed as Button, so the view under that id must be a Button or a subclass, or the assignment
     * in bind throws ClassCastException.
     */
    @NonNull
    public final Button depositButton;

    @NonNull
    public final EditText editText3;

    @NonNull
    public final EditText email;

    @NonNull
    public final EditText state;

    @NonNull
    public final EditText zipCode;

    /**
     * Stores views that bind has already checked. Ten of them are EditTexts, so a misordered
     * argument list would still compile; the order must match bind's final call.
     */
    private FragmentMobileDepositBinding(@NonNull ScrollView rootView,
        @NonNull EditText Address1,
        @NonNull ConstraintLayout MainMitekView,
        @NonNull EditText Name1,
        @NonNull EditText Name2,
        @NonNull EditText address2,
        @NonNull EditText checkAmount,
        @NonNull EditText city,
        @NonNull Button depositButton,
        @NonNull EditText editText3,
        @NonNull EditText email,
        @NonNull EditText state,
        @NonNull EditText zipCode) {
        this.rootView = rootView;
        this.Address1 = Address1;
        this.MainMitekView = MainMitekView;
        this.Name1 = Name1;
        this.Name2 = Name2;
        this.address2 = address2;
        this.checkAmount = checkAmount;
        this.city = city;
        this.depositButton = depositButton;
        this.editText3 = editText3;
        this.email = email;
        this.state = state;
        this.zipCode = zipCode;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMobileDepositBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMobileDepositBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // Inflated with attachToRoot false so the ScrollView itself comes back; attaching, if
        // asked, happens through parent.addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_mobile_deposit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById, which compares only the integer id against
     * the root's descendants. Ids taken from the other R class match only if their values equal
     * those in the inflated layout. id is reused, so each failure message names the lookup that
     * failed; if city is missing, the message uses the resource name of the city id.
     */
    @NonNull
    public static FragmentMobileDepositBinding bind(@NonNull View rootView) {
        // Address1 and address2 differ in case and are separate ids and separate fields.
        int id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.Address1;
        EditText Address1 = ViewBindings.findChildViewById(rootView, id);
        if (Address1 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.MainMitekView;
        ConstraintLayout MainMitekView = ViewBindings.findChildViewById(rootView, id);
        if (MainMitekView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.Name1;
        EditText Name1 = ViewBindings.findChildViewById(rootView, id);
        if (Name1 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.Name2;
        EditText Name2 = ViewBindings.findChildViewById(rootView, id);
        if (Name2 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.address2;
        EditText address2 = ViewBindings.findChildViewById(rootView, id);
        if (address2 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.checkAmount;
        EditText checkAmount = ViewBindings.findChildViewById(rootView, id);
        if (checkAmount == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.city;
        EditText city = ViewBindings.findChildViewById(rootView, id);
        if (city == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.depositButton;
        Button depositButton = ViewBindings.findChildViewById(rootView, id);
        if (depositButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.editText3;
        EditText editText3 = ViewBindings.findChildViewById(rootView, id);
        if (editText3 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.email;
        EditText email = ViewBindings.findChildViewById(rootView, id);
        if (email == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.state;
        EditText state = ViewBindings.findChildViewById(rootView, id);
        if (state == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.zipCode;
        EditText zipCode = ViewBindings.findChildViewById(rootView, id);
        if (zipCode == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The ScrollView cast runs only after all twelve lookups succeed, so a missing child is
        // reported before a wrong root type.
        return new FragmentMobileDepositBinding((ScrollView) rootView, Address1, MainMitekView, Name1, Name2, address2, checkAmount, city, depositButton, editText3, email, state, zipCode);
    }
}
