// Stand-in for the Zendesk support SDK's RateMyAppDialog (not served): a dialog asking to rate the
// app, with the buttons its Builder adds: rate in the store, send feedback (the contact screen with
// the feedback configuration) and don't remind me again. show() stays quiet once "don't remind" was
// chosen; showAlways() shows it anyway.
package com.zendesk.sdk.rating.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.ui.SupportScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class RateMyAppDialog extends DialogFragment {

    private static final String TAG = "rate_my_app_dialog";

    private static final String PREFERENCES = "zendesk_rate_my_app";

    private static final String KEY_DONT_REMIND = "dont_remind";

    private static final String ARG_STORE = "store";

    private static final String ARG_FEEDBACK = "feedback";

    private static final String ARG_DONT_REMIND = "dont_remind";

    private static final String ARG_CONFIGURATION = "configuration";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Shows the dialog unless "don't remind me again" was chosen before. */
    public void show(FragmentActivity activity) {
        if (!preferences(activity).getBoolean(KEY_DONT_REMIND, false)) {
            showAlways(activity);
        }
    }

    public void showAlways(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Context context = getActivity();
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you take a moment to rate it?");
        if (args.getBoolean(ARG_STORE)) {
            dialog.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    openStore(context);
                }
            });
        }
        if (args.getBoolean(ARG_FEEDBACK)) {
            dialog.setNeutralButton("Send feedback", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    final Intent intent = new Intent(context, ContactZendeskActivity.class);
                    final Bundle configuration = args.getBundle(ARG_CONFIGURATION);
                    if (configuration != null) {
                        intent.putExtras(configuration);
                    }
                    context.startActivity(intent);
                }
            });
        }
        if (args.getBoolean(ARG_DONT_REMIND)) {
            dialog.setNegativeButton("Don't remind me again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    preferences(context).edit().putBoolean(KEY_DONT_REMIND, true).apply();
                }
            });
        }
        return dialog.create();
    }

    private static void openStore(Context context) {
        final String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        public Builder(FragmentActivity activity) {
        }

        public Builder withAndroidStoreRatingButton() {
            args.putBoolean(ARG_STORE, true);
            return this;
        }

        public Builder withSendFeedbackButton() {
            args.putBoolean(ARG_FEEDBACK, true);
            return this;
        }

        /** The feedback button opens the contact screen with the configuration's subject, tags and info. */
        public Builder withSendFeedbackButton(BaseZendeskFeedbackConfiguration configuration) {
            final Bundle extras = new Bundle();
            extras.putString(SupportScreenActivity.EXTRA_SUBJECT, configuration.getRequestSubject());
            final List<String> tags = configuration.getTags();
            if (tags != null) {
                extras.putStringArrayList(SupportScreenActivity.EXTRA_TAGS, new ArrayList<>(tags));
            }
            extras.putString(SupportScreenActivity.EXTRA_ADDITIONAL_INFO, configuration.getAdditionalInfo());
            args.putBundle(ARG_CONFIGURATION, extras);
            return withSendFeedbackButton();
        }

        public Builder withDontRemindMeAgainButton() {
            args.putBoolean(ARG_DONT_REMIND, true);
            return this;
        }

        public RateMyAppDialog build() {
            final RateMyAppDialog dialog = new RateMyAppDialog();
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
