/*
 * Wraps the fragment_templates layout, whose root FrameLayout is the only view it holds. bind
 * checks no child ids, only that the root is non-null and is a FrameLayout.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bratavik.pmc2022_android_winter.R;

import java.util.Objects;

/**
 * Auto-generated binding for fragment_templates.
 */
public final class FragmentTemplatesBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private FragmentTemplatesBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTemplatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so root is the layout's own FrameLayout; if attachToParent
        // is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.fragment_templates, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTemplatesBinding bind(@NonNull View rootView) {
        // A null root fails here with the message rootView; a root of another type fails in the
        // cast below with ClassCastException.
        Objects.requireNonNull(rootView, "rootView");
        return new FragmentTemplatesBinding((FrameLayout) rootView);
    }
}
