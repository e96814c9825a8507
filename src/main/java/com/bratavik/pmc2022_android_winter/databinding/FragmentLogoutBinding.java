/*
 * Binds fragment_logout without looking up any child view. The root FrameLayout is both what
 * getRoot returns and the navFaq field. Both inflate overloads end in bind, whose only checks are
 * the null check and the cast.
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
 * Auto-generated binding for fragment_logout.
 */
public final class FragmentLogoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Aliases rootView; no separate view with this name is searched for.
     */
    @NonNull
    public final FrameLayout navFaq;

    private FragmentLogoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout navFaq) {
        this.rootView = rootView;
        this.navFaq = navFaq;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLogoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLogoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout root, not parent, comes back; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_logout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLogoutBinding bind(@NonNull View rootView) {
        // A null root fails here with a NullPointerException whose message is rootView; a
        // non-FrameLayout root then throws ClassCastException at the cast.
        Objects.requireNonNull(rootView, "rootView");
        FrameLayout frame = (FrameLayout) rootView;
        return new FragmentLogoutBinding(frame, frame);
    }
}
