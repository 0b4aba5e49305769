package com.jalteren.sdk.config;

import android.text.TextUtils;

import com.jalteren.sdk.utils.ValueConverter;

/**
 * Provides read access to a configuration property value.
 */
final class SdkConfigProperty {
    private final SdkConfigSection section;
    final SdkConfigPreferences preferences;
    private final String key;

    /**
     * Initializes a new instance of the SdkConfigProperty
     * @param section Parent section.
     * @param preferences Preferences store.
     * @param key The property key.
     */
    SdkConfigProperty(SdkConfigSection section, SdkConfigPreferences preferences, String key) {
        this.section = section;
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * Gets the full key name.
     */
    public final String getFullKey() {
        // Joins section name and key with an underscore, e.g. "UserLocation" and
        // "MinUpdateInterval" give "UserLocation_MinUpdateInterval".
        return String.format("%s_%s", section.sectionName, key);
    }

    /**
     * Reads the value of the property.
     */
    public final ConfigValue readValue() {
        // Reads the store on every call; nothing is cached, so a later call sees updated
        // preferences.
        return new ConfigValue(preferences.getValue(getFullKey()));
    }

    /**
     * Represents a configuration value.
     */
    static final class ConfigValue {
        /**
         * May be null when the key is absent from the store.
         */
        private final String value;

        /**
         * Initializes a new instance of the ConfigValue.
         * @param value Preference value or NULL.
         */
        ConfigValue(String value) {
            this.value = value;
        }

        /**
         * Converts the value to string.
         */
        public final String getStringOrDefault(String defaultValue) {
            // Both null and the empty string fall back to the default.
            return TextUtils.isEmpty(value) ? defaultValue : value;
        }

        /**
         * Converts the value to integer or returns the default value if failed.
         * @param defaultValue Default value to return if the value is empty or cannot be parsed to integer.
         */
        public final int getIntOrDefault(int defaultValue) {
            return ValueConverter.tryParseInt(value, defaultValue);
        }

        /**
         * Converts the value to long or returns the default value if failed.
         * @param defaultValue Default value to return if the value is empty or cannot be parsed to long.
         */
        public final long getLongOrDefault(long defaultValue) {
            return ValueConverter.tryParseLong(value, defaultValue);
        }

        /**
         * Converts the value to float or returns the default value if failed.
         * @param defaultValue Default value to return if the value is empty or cannot be parsed to float.
         */
        public final float getFloatOrDefault(float defaultValue) {
            return ValueConverter.tryParseFloat(value, defaultValue);
        }

        /**
         * Converts the value to boolean.
         * @return The parsed value, or true if the value cannot be parsed to boolean.
         */
        public final boolean getBooleanOrDefault() {
            Boolean result = ValueConverter.tryParseBoolean(value);
            // A parsed false is returned as false; only null becomes true.
            return result != null ? result : true;
        }
    }
}
