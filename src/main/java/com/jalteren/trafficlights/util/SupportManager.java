/*
 * Prepares the Zendesk support SDK and fills in per-request data for feedback. The constructor
 * first has the component inject the UserManager, then derives a phone or tablet platform label
 * and initializes the Zendesk singleton from resources. FeedbackConfiguration snapshots the
 * support id, app version and device info. sendFeedback later sets an anonymous identity from the
 * signed-in name and copies those values, the platform and the feedback type label into custom
 * fields on the same singleton. Construction must come before sendFeedback, because that injection
 * fills in userManager.
 */
package com.jalteren.trafficlights.util;

import android.content.Context;
import android.content.res.Resources;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.DeviceInfo;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Helper for managing support data flow
 */
public final class SupportManager {

    /**
     * Declared volatile so a write from one thread is seen by later reads on other threads; starts
     * as true.
     */
    public static volatile boolean showRatingsReminder = true;

    @Inject UserManager userManager;

    private final String platform;

    /**
     * A non-static inner class, so each instance is tied to a SupportManager. Values are read once
     * in the constructor, so later changes to the support id or app version are not reflected.
     */
    public final class FeedbackConfiguration extends BaseZendeskFeedbackConfiguration {

        private final String lineSeparator = System.getProperty("line.separator");

        private final String supportId;

        private final String appVersion;

        private final String deviceInfo;

        public FeedbackConfiguration(final Context context) {

            // Device info is built from the application context, not from the context passed in.
            final Context appContext = context.getApplicationContext();

            this.supportId = JalterenCore.getSupportId();
            this.appVersion = JalterenCore.getConfiguration().getAppVersion();
            this.deviceInfo = new DeviceInfo(appContext).toString();
        }

        @Override
        public final String getRequestSubject() {
            return null;
        }

        @Override
        public final List<String> getTags() {
            return null;
        }

        /**
         * Layout: a blank line, a dashed rule, three key = value lines, and a closing rule, joined
         * by the platform line separator.
         */
        @Override
        public final String getAdditionalInfo() {
            final StringBuilder builder = new StringBuilder();

            builder.append(this.lineSeparator)
                    .append("-------------------------------------------").append(this.lineSeparator)
                    .append("JALTEREN Support Id   = ").append(this.supportId).append(this.lineSeparator)
                    .append("JALTEREN App Version  = ").append(this.appVersion).append(this.lineSeparator)
                    .append("Device Information = ").append(this.deviceInfo).append(this.lineSeparator)
                    .append("-------------------------------------------");

            return builder.toString();
        }
    }

    /**
     * Must run before sendFeedback, which dereferences userManager. The Zendesk singleton is
     * initialized again on every construction.
     */
    public SupportManager(final Context context) {
        // Inject current object.
        ComponentManager.INSTANCE.main().injectSettings( this );

        final Resources resources = context.getResources();

        // configure platform value for custom field
        this.platform = resources.getBoolean(R.bool.is_phone) ? "androidphone" : "androidtablet";

        // Initialize Zendesk.
        final String zendeskUrl = resources.getString(R.string.zendesk_url);
        final String appId = resources.getString(R.string.zendesk_app_id);
        final String clientId = resources.getString(R.string.zendesk_client_id);

        ZendeskConfig.INSTANCE.init(context, zendeskUrl, appId, clientId);
        // The locale is taken from the default at construction time; a later change of the device
        // locale is not pushed here.
        ZendeskConfig.INSTANCE.setDeviceLocale(Locale.getDefault());
    }

    /**
     * Only configures the singleton and sends nothing itself. The sign-in name serves as both the
     * email and the name identifier.
     */
    public final void sendFeedback(final FeedbackConfiguration config, final FeedbackType feedbackType) {

        final String userName = this.userManager.getSignInName();

        final AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();

        final Identity identity = builder.withEmailIdentifier(userName)
                .withNameIdentifier(userName)
                .build();

        ZendeskConfig.INSTANCE.setIdentity(identity);

        final ZendeskConfig zenDeskConfig = ZendeskConfig.INSTANCE;

        final List<CustomField> customFields = new ArrayList<>();
        // Each numeric id keys one custom field. The values come from the snapshot in config,
        // whose private fields are reachable here because it is an inner class.
        customFields.add(new CustomField(Long.valueOf(23788287L), config.supportId));
        customFields.add(new CustomField(Long.valueOf(23788808L), config.appVersion));
        customFields.add(new CustomField(Long.valueOf(23812466L), config.deviceInfo));
        customFields.add(new CustomField(Long.valueOf(23391133L), this.platform));
        // Uses the label field, not Enum.name(), so text such as Help Request In Settings is sent
        // instead of HELP_REQUEST.
        customFields.add(new CustomField(Long.valueOf(24336103L), feedbackType.name));

        zenDeskConfig.setCustomFields(customFields);
    }

    /**
     * Each constant carries the label that is sent as a custom field value.
     */
    public enum FeedbackType {

        RATINGS_MANUAL("Rate Us In Settings"),
        RATINGS_REMINDER("Rate Us Reminder"),
        HELP_REQUEST("Help Request In Settings");

        final String name;

        FeedbackType(final String name) {
            this.name = name;
        }
    }
}
