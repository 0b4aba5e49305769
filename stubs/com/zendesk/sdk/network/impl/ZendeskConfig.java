// Stand-in for the Zendesk support SDK's ZendeskConfig (not served): the process-wide support
// settings (desk url, device locale, identity, custom fields) that the support screens
// show. It keeps them on the device and sends nothing anywhere.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public enum ZendeskConfig {

    INSTANCE;

    private volatile String url;

    private volatile Locale deviceLocale;

    private volatile Identity identity;

    private volatile List<CustomField> customFields = Collections.emptyList();

    public void init(Context context, String url, String applicationId, String clientId) {
        this.url = url;
    }

    public void setDeviceLocale(Locale locale) {
        this.deviceLocale = locale;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = Collections.unmodifiableList(new ArrayList<>(customFields));
    }

    public String getUrl() {
        return url;
    }

    public Locale getDeviceLocale() {
        return deviceLocale;
    }

    public Identity getIdentity() {
        return identity;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }
}
