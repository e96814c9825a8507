/*
 * Turns the fragment_home layout into one object holding its root ConstraintLayout and twenty-one
 * child views. Either inflate overload builds the view tree and hands its root to bind. bind looks
 * up each view by id in a fixed order and throws on the first one missing, so a binding is never
 * built half-filled. The constructor is private, so bind is the only path that makes an instance.
 * Every reference is final and set once.
 */
package com.bratavik.pmc2022_android_winter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratavik.pmc2022_android_winter.R;

/**
 * Auto-generated binding for fragment_home.
 */
public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which returns it with its concrete
     * ConstraintLayout type; it is the view passed to bind, not one of the looked-up children.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView Goal;

    @NonNull
    public final TextView Lodge;

    @NonNull
    public final TextView Raised;

    @NonNull
    public final TextView Restricted;

    @NonNull
    public final TextView RiderYears;

    @NonNull
    public final TextView Route;

    @NonNull
    public final TextView Team;

    @NonNull
    public final TextView TotalRaised;

    @NonNull
    public final TextView Trans;

    @NonNull
    public final TextView VolunteerYears;

    @NonNull
    public final TextView Years;

    @NonNull
    public final CardView cardViewForImage;

    @NonNull
    public final TextView daysLeftTextView;

    @NonNull
    public final ImageView imageView2;

    /**
     * Declared and looked up as an ImageView despite its name, so a view of another type under
     * R.id.progressBar would fail with ClassCastException in bind.
     */
    @NonNull
    public final ImageView progressBar;

    @NonNull
    public final TextView textHome;

    @NonNull
    public final TextView textView12;

    @NonNull
    public final TextView textView13;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final ImageView userImage;

    /**
     * Typed as plain View, so any widget carrying the id satisfies the lookup; its id comes from a
     * different R class than the other fields (see bind).
     */
    @NonNull
    public final View view;

    /**
     * Only stores views that bind has already checked as non-null. Many neighbouring parameters
     * share the TextView type, so a swapped argument would still compile and the order must match
     * bind's final call exactly.
     */
    private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
        @NonNull TextView Goal,
        @NonNull TextView Lodge,
        @NonNull TextView Raised,
        @NonNull TextView Restricted,
        @NonNull TextView RiderYears,
        @NonNull TextView Route,
        @NonNull TextView Team,
        @NonNull TextView TotalRaised,
        @NonNull TextView Trans,
        @NonNull TextView VolunteerYears,
        @NonNull TextView Years,
        @NonNull CardView cardViewForImage,
        @NonNull TextView daysLeftTextView,
        @NonNull ImageView imageView2,
        @NonNull ImageView progressBar,
        @NonNull TextView textHome,
        @NonNull TextView textView12,
        @NonNull TextView textView13,
        @NonNull TextView textView6,
        @NonNull ImageView userImage,
        @NonNull View view) {
        this.rootView = rootView;
        this.Goal = Goal;
        this.Lodge = Lodge;
        this.Raised = Raised;
        this.Restricted = Restricted;
        this.RiderYears = RiderYears;
        this.Route = Route;
        this.Team = Team;
        this.TotalRaised = TotalRaised;
        this.Trans = Trans;
        this.VolunteerYears = VolunteerYears;
        this.Years = Years;
        this.cardViewForImage = cardViewForImage;
        this.daysLeftTextView = daysLeftTextView;
        this.imageView2 = imageView2;
        this.progressBar = progressBar;
        this.textHome = textHome;
        this.textView12 = textView12;
        this.textView13 = textView13;
        this.textView6 = textView6;
        this.userImage = userImage;
        this.view = view;
    }

    /**
     * Narrows the ViewBinding return type, so callers get ConstraintLayout methods without
     * casting; the same instance comes back on every call.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no LayoutParams from a parent
     * and the caller must add it to a hierarchy.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the branch below calls
     * parent.addView on it directly.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // Passes parent so the inflater can build LayoutParams for the root, but always with
        // attachToRoot false. That way the inflater returns the layout root, not parent, which is
        // what bind has to cast and search.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        // The root is added before bind runs, so if a lookup in bind fails, the root stays
        // attached to parent anyway.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view already inflated from fragment_home. Each child is found with
     * ViewBindings.findChildViewById, which searches the root's descendants and returns null when
     * the id is absent. Any null aborts the whole bind with NullPointerException.
     */
    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // One int id is reused for every lookup, so each throw reports the lookup that just
        // failed; for example, if Lodge is missing, id holds R.id.Lodge when getResourceName
        // builds the message.
        int id = R.id.Goal;
        TextView Goal = ViewBindings.findChildViewById(rootView, id);
        if (Goal == null) {
            // Stops at the first missing view, so later views are never looked up; getResourceName
            // gives the package:type/entry form of the id for the message.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Lodge;
        TextView Lodge = ViewBindings.findChildViewById(rootView, id);
        if (Lodge == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Raised;
        TextView Raised = ViewBindings.findChildViewById(rootView, id);
        if (Raised == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Restricted;
        TextView Restricted = ViewBindings.findChildViewById(rootView, id);
        if (Restricted == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.RiderYears;
        TextView RiderYears = ViewBindings.findChildViewById(rootView, id);
        if (RiderYears == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Route;
        TextView Route = ViewBindings.findChildViewById(rootView, id);
        if (Route == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Team;
        TextView Team = ViewBindings.findChildViewById(rootView, id);
        if (Team == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.TotalRaised;
        TextView TotalRaised = ViewBindings.findChildViewById(rootView, id);
        if (TotalRaised == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Trans;
        TextView Trans = ViewBindings.findChildViewById(rootView, id);
        if (Trans == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.VolunteerYears;
        TextView VolunteerYears = ViewBindings.findChildViewById(rootView, id);
        if (VolunteerYears == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.Years;
        TextView Years = ViewBindings.findChildViewById(rootView, id);
        if (Years == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.card_view_for_image;
        CardView cardViewForImage = ViewBindings.findChildViewById(rootView, id);
        if (cardViewForImage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.daysLeftTextView;
        TextView daysLeftTextView = ViewBindings.findChildViewById(rootView, id);
        if (daysLeftTextView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.imageView2;
        ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
        if (imageView2 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.progressBar;
        ImageView progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.text_home;
        TextView textHome = ViewBindings.findChildViewById(rootView, id);
        if (textHome == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.textView12;
        TextView textView12 = ViewBindings.findChildViewById(rootView, id);
        if (textView12 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.textView13;
        TextView textView13 = ViewBindings.findChildViewById(rootView, id);
        if (textView13 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.textView6;
        TextView textView6 = ViewBindings.findChildViewById(rootView, id);
        if (textView6 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        id = R.id.userImage;
        ImageView userImage = ViewBindings.findChildViewById(rootView, id);
        if (userImage == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // Unlike the other lookups, this id comes from the org.pmc.pmc2020.pmc2020WinterCycle R
        // class. findChildViewById compares only the int value, so the inflated layout must hold a
        // view whose id equals that value.
        id = org.pmc.pmc2020.pmc2020WinterCycle.R.id.view;
        View view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // Casts rootView only after every lookup succeeds, so a missing child is reported before a
        // wrong root type; a root that is not a ConstraintLayout throws ClassCastException here.
        return new FragmentHomeBinding((ConstraintLayout) rootView, Goal, Lodge, Raised, Restricted, RiderYears, Route, Team, TotalRaised, Trans, VolunteerYears, Years, cardViewForImage, daysLeftTextView, imageView2, progressBar, textHome, textView12, textView13, textView6, userImage, view);
    }
}
