/*
 * Fetches the SDK config from the sdkconfig endpoint and writes any changed values into the shared
 * preferences. The request is built once, in the constructor; sync() executes it, and the parsed
 * response text arrives in onResult. That method parses the JSON into sections of key and value
 * pairs and writes only values that differ from the stored ones. For each section with a change,
 * it broadcasts through a short-lived section object, so open sections with the same name notify
 * their listeners.
 */
package com.jalteren.sdk.config;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.SdkConfigResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SdkConfigSyncTask
        implements IDataResponseListener<String>, ISyncTask {
    private static final Logger logger = LoggerFactory.getLogger(SdkConfigSyncTask.class);

    private final RequestExecutor request;
    private final RequestBuilderFactory transport;
    private final SdkConfigPreferences preferences;

    public SdkConfigSyncTask(Context context) {
        this(new RequestBuilderFactory(), new SdkConfigPreferences(context));
    }

    /**
     * The request carries the app id and the device's platform, platform version, SDK version and
     * model number as parameters.
     */
    private SdkConfigSyncTask(RequestBuilderFactory transport, SdkConfigPreferences preferences) {
        this.transport = transport;
        this.preferences = preferences;
        RequestBuilderFactory factory = this.transport;
        JalterenRequest.Builder builder = new JalterenRequest.Builder<>(IEntity.class).setApiName("sdkconfig")
                .setEndpoint(DefaultEndpointConfig.getInstance().getSdkConfigUrl())
                .setParameter("appId", factory.configuration.getAppId())
                .setParameter("platform", factory.configuration.getDevicePlatform())
                .setParameter("platformver", factory.configuration.getDevicePlatformVersion())
                .setParameter("sdkver", factory.configuration.getSdkVersion())
                .setParameter("modelno", factory.configuration.getDeviceModel())
                .acceptExpiredToken(true).acceptAnyToken(true).requiresTokenInUrl(false);
        // The parser is built with this task as its listener, and it serves as the error listener
        // as well.
        SdkConfigResponseParser responseListener = new SdkConfigResponseParser(this);
        builder.setErrorListener(responseListener);
        builder.setResponseParserFactory(new RequestBuilderFactory.SdkConfigParserFactory(factory, responseListener));
        this.request = builder.build();
    }

    @Override
    public void setExtras(Bundle extras) {
        // do nothing
    }

    @Override
    public long getMeteredSyncTimeoutMs() {
        return 0L;
    }

    /**
     * Returns SUCCESS whatever the response turns out to be; stored values change only later, in
     * onResult.
     */
    @Override
    public SyncResult sync() {
        request.execute();
        return SyncResult.SUCCESS;
    }

    public void stop() {
        request.cancel();
    }

    @Override
    public void onResult(String data) {
        Map<String, List<Pair<String, String>>> sections = new HashMap<>();
        // Only the first JSON value in the text is read. It must be an object whose members are
        // objects, otherwise getAsJsonObject throws.
        JsonObject dataJson = new JsonStreamParser(data).next().getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : dataJson.entrySet()) {
            String sectionName = entry.getKey();
            JsonObject propertiesJson = entry.getValue().getAsJsonObject();
            List<Pair<String, String>> properties = new ArrayList<>();
            for (Map.Entry<String, JsonElement> propEntry : propertiesJson.entrySet()) {
                String key = propEntry.getKey();
                // Arrays, objects and JSON null become a null value, which clears the stored key
                // when it is written.
                String value = propEntry.getValue().isJsonPrimitive() ? propEntry.getValue().getAsJsonPrimitive().getAsString() : null;
                properties.add(Pair.create(key, value));
            }
            sections.put(sectionName, properties);
        }
        List<Pair<String, String>> properties;
        boolean isChanged;
        // Only sections present in the response are touched, and within them only the properties
        // that are listed.
        for (String sectionName : sections.keySet()) {
            properties = sections.get(sectionName);
            // A plain section is enough here, because only its name matters for the keys and the
            // broadcast action.
            SdkConfigSection section = new SdkConfigSection(this.preferences, sectionName);
            try {
                isChanged = false;
                for (Pair<String, String> property : properties) {
                    // The current value is read through the same property path the typed getters
                    // use, with null as the fallback.
                    String stored = section.valueFor(property.first).readValue().getStringOrDefault(null);
                    // The comparison handles null: a stored "5" against an incoming null counts as
                    // a change, while "600000" against "600000" does not.
                    if (property.second == null ? stored != null : !property.second.equals(stored)) {
                        SdkConfigProperty configProperty = section.valueFor(property.first);
                        // Written under the property's full key, so the typed sections read the
                        // new value.
                        configProperty.preferences.putValue(configProperty.getFullKey(), property.second);
                        isChanged = true;
                    }
                }
                // One broadcast per section, however many of its values changed. For example, a
                // change to the SdkConfig section reaches the SdkInternalConfig cached by
                // ConfigManager, which then reschedules its sync tasks.
                if (isChanged) {
                    section.sendChangeBroadcast();
                }
            } finally {
                // The close in the finally block unregisters the temporary receiver even if a
                // write throws, so no receiver is left behind for each section in the response.
                section.close();
            }
        }
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {

    }
}
