package com.jalteren.sdk.config;

/**
 * Told when a configuration section it registered with has changed.
 */
public interface SdkConfigurationChangedListener {
    void onSdkConfigurationChanged(SdkConfigSection section);
}
