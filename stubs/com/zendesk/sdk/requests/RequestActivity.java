// Stand-in for the Zendesk support SDK's RequestActivity (not served): the "my requests" screen, a
// plain screen showing whose requests they are and what they carry (SupportScreenActivity).
package com.zendesk.sdk.requests;

import com.zendesk.sdk.ui.SupportScreenActivity;

public class RequestActivity extends SupportScreenActivity {

    @Override
    protected String screenTitle() {
        return "My requests";
    }
}
