/*
 * Binds fragment_mypmc to its root ConstraintLayout, a TextView and a WebView. Both inflate
 * overloads pass the inflated root to bind. bind looks up text_home, then webview, and throws
 * NullPointerException naming the first one missing, so no binding exists without both.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;

/**
 * Auto-generated binding for fragment_mypmc.
 */
public final class FragmentMypmcBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView textHome;

    /**
     * Typed as android.webkit.WebView; the assignment in bind throws ClassCastException if the
     * view under R.id.webview is another type.
     */
    @NonNull
    public final WebView webview;

    private FragmentMypmcBinding(@NonNull ConstraintLayout rootView,
        @NonNull TextView textHome,
        @NonNull WebView webview) {
        this.rootView = rootView;
        this.textHome = textHome;
        this.webview = webview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMypmcBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMypmcBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is always false, so bind receives the layout root rather than parent;
        // attachToParent true needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_mypmc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMypmcBinding bind(@NonNull View rootView) {
        int id = R.id.text_home;
        TextView textHome = ViewBindings.findChildViewById(rootView, id);
        if (textHome == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.webview;
        WebView webview = ViewBindings.findChildViewById(rootView, id);
        if (webview == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The root cast happens after both lookups, so a missing child is reported before a wrong
        // root type.
        return new FragmentMypmcBinding((ConstraintLayout) rootView, textHome, webview);
    }
}
