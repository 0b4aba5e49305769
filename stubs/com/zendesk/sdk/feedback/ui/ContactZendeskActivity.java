// Stand-in for the Zendesk support SDK's ContactZendeskActivity (not served): the "contact us"
// screen, a plain screen showing who the request is from and what it carries (SupportScreenActivity).
package com.zendesk.sdk.feedback.ui;

import com.zendesk.sdk.ui.SupportScreenActivity;

public class ContactZendeskActivity extends SupportScreenActivity {

    @Override
    protected String screenTitle() {
        return "Contact us";
    }
}
