// Part of the Zendesk support SDK stand-in (no counterpart there): the plain screen that the
// stand-in support activities show, built in code. It lists what ZendeskConfig holds (desk, locale,
// identity, custom fields) and the request subject, tags and additional info given in the Intent.
package com.zendesk.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.List;

public abstract class SupportScreenActivity extends Activity {

    public static final String EXTRA_SUBJECT = "com.zendesk.sdk.extra.SUBJECT";

    public static final String EXTRA_TAGS = "com.zendesk.sdk.extra.TAGS";

    public static final String EXTRA_ADDITIONAL_INFO = "com.zendesk.sdk.extra.ADDITIONAL_INFO";

    private LinearLayout lines;

    protected abstract String screenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(screenTitle());

        final ZendeskConfig config = ZendeskConfig.INSTANCE;
        lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        final int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        lines.setPadding(padding, padding, padding, padding);

        addLine("Support desk: " + config.getUrl());
        addLine("Locale: " + config.getDeviceLocale());
        final Identity identity = config.getIdentity();
        if (identity instanceof AnonymousIdentity) {
            addLine("Name: " + ((AnonymousIdentity) identity).getName());
            addLine("Email: " + ((AnonymousIdentity) identity).getEmail());
        }
        final String subject = getIntent().getStringExtra(EXTRA_SUBJECT);
        if (subject != null) {
            addLine("Subject: " + subject);
        }
        final List<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        if (tags != null && !tags.isEmpty()) {
            addLine("Tags: " + TextUtils.join(", ", tags));
        }
        for (CustomField field : config.getCustomFields()) {
            addLine("Field " + field.getId() + ": " + field.getValue());
        }
        final String additionalInfo = getIntent().getStringExtra(EXTRA_ADDITIONAL_INFO);
        if (additionalInfo != null) {
            addLine(additionalInfo);
        }

        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(lines);
        setContentView(scrollView);
    }

    private void addLine(String text) {
        final TextView line = new TextView(this);
        line.setText(text);
        lines.addView(line);
    }
}
