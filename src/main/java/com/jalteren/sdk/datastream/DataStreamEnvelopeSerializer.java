/*
 * Builds the JSON envelope that wraps a batch of data-stream items for upload. The serializer
 * ignores the object Gson hands it and emits its own fields instead. The request ID and creation
 * time are fixed at construction, so serializing one instance twice repeats the same "rid" and
 * "rts". User, app and device values are read from the authenticator and configuration each time
 * serialize runs. The items go last, under "dat".
 */
package com.jalteren.sdk.datastream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class DataStreamEnvelopeSerializer implements JsonSerializer {
    /**
     * May be null; serialize then emits an empty "dat" array rather than leaving the key out.
     */
    private final transient List<JsonObject> items;
    private final transient String requestId;
    private final transient Date createdAt;
    private final transient int flags;
    private final transient Configuration configuration;
    private final transient AuthenticationProvider authenticator;

    DataStreamEnvelopeSerializer(final int flags, final List<JsonObject> items) {
        // Takes the configuration and authenticator from JalterenCore at construction, so later
        // changes to what JalterenCore returns do not reach this instance.
        this(flags, items, JalterenCore.getConfiguration(), JalterenCore.getAuthenticator());
    }

    private DataStreamEnvelopeSerializer(final int flags, final List<JsonObject> items, final Configuration configuration, final AuthenticationProvider authenticator) {
        this.flags = flags;
        this.items = items;
        this.configuration = configuration;
        this.authenticator = authenticator;
        this.createdAt = new Date();
        // A fresh random UUID per instance gives each envelope its own request ID.
        this.requestId = UUID.randomUUID().toString();
    }

    /**
     * The src, typeOfSrc and context arguments are unused, and every call builds a new JsonObject.
     */
    @Override
    public final JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject sampleJson = new JsonObject();

        sampleJson.addProperty("rid", this.requestId);                              // Request ID (Identifies the request uniquely)
        // Integer division truncates milliseconds, e.g. 1,234,567,890,999 ms becomes 1,234,567,890
        // s.
        sampleJson.addProperty("rts", this.createdAt.getTime() / 1000);             // Request timestamp (unix time in seconds)
        sampleJson.addProperty("uid", this.authenticator.getUserId());              // User identity
        sampleJson.addProperty("aid", this.configuration.getAppId());               // Application ID
        sampleJson.addProperty("os", this.configuration.getDevicePlatformVersion()); // Device platform version
        sampleJson.addProperty("did", this.configuration.getDeviceUniqueId());      // Unique device ID
        sampleJson.addProperty("dp", "a");
        sampleJson.addProperty("df", this.flags);                                   // Data flags
        sampleJson.addProperty("dm", this.configuration.getDeviceModel());         // Device model
        sampleJson.addProperty("doem", this.configuration.getDeviceManufacturer()); // Device manufacturer
        sampleJson.addProperty("src", "datastream");                                // Source

        final JsonObject versionJson = new JsonObject();
        versionJson.addProperty("app", this.configuration.getAppVersion());
        versionJson.addProperty("sdk", this.configuration.getSdkVersion());
        sampleJson.add("ver", versionJson);

        final JsonArray samplesJson = new JsonArray();
        // A null item list yields "dat": [], so the key is always present.
        if (items != null) {
            for (JsonObject item : items) {
                samplesJson.add(item);
            }
        }

        sampleJson.add("dat", samplesJson);
        return sampleJson;
    }
}
