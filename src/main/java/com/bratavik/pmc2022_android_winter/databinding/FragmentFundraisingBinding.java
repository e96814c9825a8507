/*
 * Inflates or binds the fundraising layout and exposes its one TextView, found by the id text,
 * together with its ConstraintLayout root. inflate builds the tree and passes the root to bind,
 * which throws a NullPointerException naming the id when the TextView is absent, so text is never
 * null on a built binding.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;

/**
 * Auto-generated binding for fragment_fundraising.
 */
public final class FragmentFundraisingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView text;

    private FragmentFundraisingBinding(@NonNull ConstraintLayout rootView, @NonNull TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFundraisingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no container, leaving the root unattached and without parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFundraisingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; it is added below when attachToParent is
        // true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_fundraising, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFundraisingBinding bind(@NonNull View rootView) {
        int id = R.id.text;
        TextView text = ViewBindings.findChildViewById(rootView, id);
        if (text == null) {
            // getResourceName turns the int id into its package:type/name form, so the message
            // names the missing view.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast throws ClassCastException when the layout root is not a ConstraintLayout, after
        // the TextView lookup has passed.
        return new FragmentFundraisingBinding((ConstraintLayout) rootView, text);
    }
}
