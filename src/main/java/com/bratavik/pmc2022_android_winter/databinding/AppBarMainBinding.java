/*
 * Inflates or binds the app bar layout, a CoordinatorLayout holding a FloatingActionButton and a
 * Toolbar, and keeps typed references to them. Both inflate overloads inflate the layout and pass
 * its root to bind, and ActivityMainBinding.bind calls bind directly on the included view. bind
 * throws a NullPointerException naming the resource when either view is missing, so callers can
 * use fab and toolbar without null checks.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Auto-generated binding for app_bar_main.
 */
public final class AppBarMainBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final Toolbar toolbar;

    private AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FloatingActionButton fab,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.fab = fab;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
        // No container, so the root is neither attached nor given layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; the view is added below only when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.app_bar_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks fab before toolbar and throws NullPointerException naming the first one missing.
     */
    @NonNull
    public static AppBarMainBinding bind(@NonNull View rootView) {
        int id = R.id.fab;
        // Only the root's children are searched, so a root that itself carried this id would not
        // match.
        FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
        if (fab == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast throws ClassCastException if the layout root is not a CoordinatorLayout; it
        // runs only after both children were found.
        return new AppBarMainBinding((CoordinatorLayout) rootView, fab, toolbar);
    }
}
