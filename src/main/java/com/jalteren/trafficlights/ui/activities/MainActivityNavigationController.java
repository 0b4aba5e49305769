/*
 * Drives MainActivity's toolbar, navigation drawer and support and rating actions as a LightCycle
 * attached to the activity. onCreate binds the views through ButterKnife and installs the toolbar
 * as the action bar. It also hooks an ActionBarDrawerToggle into the drawer and makes this object
 * the menu listener, so the later methods rely on it having run. onStart may show a one-time
 * ratings reminder. Drawer selections close the drawer, then open the ticket, contact, about,
 * rating or slowdown screens, logging a SupportManager feedback event for the support entries.
 */
package com.jalteren.trafficlights.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.util.SupportManager;
import com.jalteren.trafficlights.ui.fragments.AboutFragment;
import com.jalteren.trafficlights.ui.fragments.DangerousSlowdownsSettingsFragment;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.rating.ui.RateMyAppDialog;
import com.zendesk.sdk.requests.RequestActivity;

import dagger.Lazy;

import javax.inject.Inject;

public final class MainActivityNavigationController extends DefaultActivityLightCycle<MainActivity>
        implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    protected NavigationView navigationView;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    /**
     * Lazy defers building SupportManager until the first get, in onStart or in a drawer handler.
     */
    @Inject
    protected Lazy<SupportManager> ratingsProvider;

    ActionBarDrawerToggle drawerToggle;
    /**
     * Held so the drawer listener, which receives only the MenuItem, can start screens and
     * dialogs.
     */
    private AppCompatActivity activity;

    @Inject
    public MainActivityNavigationController() {
    }

    // android lifecycle

    @Override
    public final void onCreate(MainActivity activity, Bundle bundle) {
        super.onCreate(activity, bundle);

        this.activity = activity;
        // Must run before the toolbar and drawer are used below; it fills the @BindView fields
        // from the activity's views and throws if a required id is missing.
        ButterKnife.bind(this, activity);

        activity.setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the previous line, so these calls
        // depend on that order.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setTitle(null);

        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);

        navigationView.inflateMenu(R.menu.app_drawer);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MainActivity activity, MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer; other items fall
        // through to default handling, and the null check covers calls before onCreate.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(activity, item);
        }
    }

    @Override
    public final void onStart(MainActivity mainActivity) {
        super.onStart(mainActivity);

        // maybe show reminder
        final SupportManager feedbackProvider = ratingsProvider.get();
        // The static flag is cleared before showing, so one setting of the flag yields at most one
        // reminder across later starts. Nothing is shown until the core SDK is initialized. The
        // SupportManager is still created on every start, because get runs before this check.
        if (JalterenCore.isInitialized() && SupportManager.showRatingsReminder) {
            SupportManager.showRatingsReminder = false;
            feedbackProvider.sendFeedback(
                    feedbackProvider.new FeedbackConfiguration(mainActivity),
                    SupportManager.FeedbackType.RATINGS_REMINDER
            );
            new RateMyAppDialog.Builder(mainActivity)
                    .withAndroidStoreRatingButton()
                    .withSendFeedbackButton()
                    .withDontRemindMeAgainButton()
                    .build()
                    .show(mainActivity);
        }

    }

    // listeners

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Closing first shuts the drawer before the next screen opens; ids not handled below only
        // close it.
        drawerLayout.closeDrawers();
        switch (menuItem.getItemId()) {
            // Tickets and help both log a HELP_REQUEST event and differ only in the activity they
            // start.
            case R.id.navigation_item_tickets: {
                final SupportManager feedbackProvider = ratingsProvider.get();
                final FragmentActivity activity = this.activity;
                feedbackProvider.sendFeedback(
                        feedbackProvider.new FeedbackConfiguration(this.activity),
                        SupportManager.FeedbackType.HELP_REQUEST
                );
                activity.startActivity(new Intent(activity, RequestActivity.class));
                break;
            }

            case R.id.navigation_item_help: {
                final SupportManager feedbackProvider = ratingsProvider.get();
                final FragmentActivity activity = this.activity;
                feedbackProvider.sendFeedback(
                        feedbackProvider.new FeedbackConfiguration(this.activity),
                        SupportManager.FeedbackType.HELP_REQUEST
                );
                activity.startActivity(new Intent(activity, ContactZendeskActivity.class));
                break;
            }

            case R.id.navigation_item_about:
                AboutFragment.showAbout(this.activity);
                break;

            // Unlike the reminder, this dialog uses showAlways and shares one feedback
            // configuration with its send-feedback button.
            case R.id.navigation_item_rate: {
                final SupportManager feedbackProvider = ratingsProvider.get();
                final AppCompatActivity activity = this.activity;
                final SupportManager.FeedbackConfiguration feedbackConfiguration = feedbackProvider.new FeedbackConfiguration(
                        activity);
                feedbackProvider.sendFeedback(
                        feedbackConfiguration,
                        SupportManager.FeedbackType.RATINGS_MANUAL);

                new RateMyAppDialog.Builder(activity)
                        .withAndroidStoreRatingButton()
                        .withSendFeedbackButton(feedbackConfiguration)
                        .withDontRemindMeAgainButton()
                        .build()
                        .showAlways(activity);
                break;
            }

            case R.id.navigation_item_slowdowns:
                DangerousSlowdownsSettingsFragment.showSettings(this.activity);
                break;

        }

        // Every id, matched or not, is reported as handled.
        return true;
    }

    // helpers

    public final void closeDrawer() {
        // Does nothing if the views were never bound.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public final boolean isDrawerOpen() {
        // Reports false before binding instead of throwing.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }
}
