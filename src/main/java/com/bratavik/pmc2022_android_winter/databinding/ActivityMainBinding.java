/*
 * Inflates or binds the main layout and keeps typed references to its views: the DrawerLayout
 * root, the navigation view and a nested AppBarMainBinding for the included app bar. Both inflate
 * overloads build the view tree and hand its root to bind. bind looks up each required child and
 * throws a NullPointerException naming the missing id, so a binding is only built once every view
 * has been found.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Auto-generated binding for activity_main.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Binding for activity_main. drawerLayout and the private root refer to the same
     * DrawerLayout instance.
     */
    @NonNull
    private final DrawerLayout rootView;

    /**
     * Nested binding that AppBarMainBinding.bind builds on the included layout's root, so callers
     * reach the fab and toolbar through it.
     */
    @NonNull
    public final AppBarMainBinding appBarMain;

    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * Side navigation view inside the drawer; bind only fills it after app_bar_main has been
     * found.
     */
    @NonNull
    public final NavigationView navView;

    private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull AppBarMainBinding appBarMain,
            @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navView) {
        this.rootView = rootView;
        this.appBarMain = appBarMain;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no container, so the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false lets the inflater make layout params for that parent
        // without adding the view; the view is only added below when asked, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the included app_bar_main first, then nav_view, and throws NullPointerException
     * naming the first one missing.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id = R.id.app_bar_main;
        // findChildViewById looks through the root's children, not the root itself, so the
        // included layout must sit below the drawer.
        View appBarMain = ViewBindings.findChildViewById(rootView, id);
        if (appBarMain == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        AppBarMainBinding binding_appBarMain = AppBarMainBinding.bind(appBarMain);

        // The root layout itself serves as drawerLayout
        DrawerLayout drawerLayout = (DrawerLayout) rootView;

        id = R.id.nav_view;
        NavigationView navView = ViewBindings.findChildViewById(rootView, id);
        if (navView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // rootView is the same object as drawerLayout. A root that is not a DrawerLayout fails
        // with ClassCastException at the earlier cast, and only after app_bar_main was found.
        return new ActivityMainBinding((DrawerLayout) rootView, binding_appBarMain, drawerLayout, navView);
    }
}
