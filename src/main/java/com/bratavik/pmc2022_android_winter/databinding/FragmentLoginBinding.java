/*
 * Binds the fragment_login layout. bind looks up the two EditText fields and the login button by
 * id and fails fast on any that is missing. It reuses the root ConstraintLayout itself as
 * frameLayout. Both inflate overloads go through bind, so the same checks apply however the
 * binding is made.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;

/**
 * Auto-generated binding for fragment_login.
 */
public final class FragmentLoginBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText Password;

    @NonNull
    public final EditText UserName;

    /**
     * Always the same object as the root; bind takes it from rootView rather than looking it up.
     */
    @NonNull
    public final ConstraintLayout frameLayout;

    @NonNull
    public final Button loginButton;

    private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
            @NonNull EditText Password,
            @NonNull EditText UserName,
            @NonNull ConstraintLayout frameLayout,
            @NonNull Button loginButton) {
        this.rootView = rootView;
        this.Password = Password;
        this.UserName = UserName;
        this.frameLayout = frameLayout;
        this.loginButton = loginButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so the returned view is the layout's own root; parent must
        // be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull View rootView) {
        int id = R.id.Password;
        EditText Password = ViewBindings.findChildViewById(rootView, id);
        if (Password == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.UserName;
        EditText UserName = ViewBindings.findChildViewById(rootView, id);
        if (UserName == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root layout itself serves as frameLayout
        ConstraintLayout frameLayout = (ConstraintLayout) rootView;

        // findChildViewById searches only below the root, which is why frameLayout above is taken
        // straight from rootView. That cast throws ClassCastException before this lookup if the
        // root is not a ConstraintLayout.
        id = R.id.login_button;
        Button loginButton = ViewBindings.findChildViewById(rootView, id);
        if (loginButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // rootView and frameLayout are passed as the same reference, so getRoot() == frameLayout
        // holds for every instance.
        return new FragmentLoginBinding((ConstraintLayout) rootView, Password, UserName, frameLayout, loginButton);
    }
}
