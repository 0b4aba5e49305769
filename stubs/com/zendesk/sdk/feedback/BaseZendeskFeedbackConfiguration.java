// Stand-in for the Zendesk support SDK's BaseZendeskFeedbackConfiguration (not served): what a
// feedback request carries besides the user's message (subject, tags, additional info).
package com.zendesk.sdk.feedback;

import java.util.List;

public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();

    public List<String> getTags() {
        return null;
    }

    public String getAdditionalInfo() {
        return null;
    }
}
