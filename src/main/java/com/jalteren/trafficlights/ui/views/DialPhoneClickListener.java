package com.jalteren.trafficlights.ui.views;

import android.view.View;

import com.jalteren.sdk.ui.util.Intents;

/**
 * Opens the dialer with the phone number it was made with.
 */
public class DialPhoneClickListener implements View.OnClickListener {

    private final String phoneNumber;

    public DialPhoneClickListener(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        Intents.Call.openDialer(view.getContext(), phoneNumber);
    }
}
