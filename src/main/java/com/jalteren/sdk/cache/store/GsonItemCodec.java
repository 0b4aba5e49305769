/*
 * Converts a CacheItem to UTF-8 JSON bytes and back with a Gson that has three custom adapters.
 * The CacheItem adapter writes the key, tag, expiration policy and last access time, plus the
 * runtime class name of the value, so any Gson-serializable value type can be rebuilt. The
 * expiration policy is wrapped with its concrete class name, and a Location is written field by
 * field. Any failure in either direction yields null instead of an exception, which the store and
 * adapter treat as an item to skip.
 */
package com.jalteren.sdk.cache.store;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This codec can serialize/deserialize any instance of CacheItem whose value is of a GSON serializable type
 */
final class GsonItemCodec implements CacheItemCodec
{
    /**
     * Logger for the {@code GsonItemCodec} class.
     */
    private static final Logger log = LoggerFactory.getLogger(GsonItemCodec.class);

    /**
     * GSON Json serializer
     */
    private Gson gson;

    //region ctor
    /**
     * Initializes Gson builder
     */
    GsonItemCodec()
    {
        // serializeNulls keeps members such as "tag": null in the output, which the CacheItem
        // deserializer needs because it calls isJsonNull on that member. Special float values such
        // as NaN are written instead of rejected, and transient and static fields are left out.
        // Adapters registered this way match only the exact declared type, so callers must name
        // CacheItem.class or ICacheItemExpirationPolicy.class explicitly.
        this.gson = new GsonBuilder()
                .serializeNulls()
                .serializeSpecialFloatingPointValues()
                .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(Location.class, new GsonLocationAdapter())
                .registerTypeAdapter(CacheItem.class, new GsonCacheItemAdapter())
                .registerTypeAdapter(ICacheItemExpirationPolicy.class, new GsonInterfaceWrapper<ICacheItemExpirationPolicy>())
                .create();
    }

    //endregion

    /**
     * Constructs storable byte[] from the CacheItem instance
     */
    @Override
    public final byte[] toBytes(CacheItem cacheItem)
    {
        // Any exception, including one thrown by an adapter, leaves the result null.
        byte[] bytes = null;
        try
        {
            String json = this.gson.toJson(cacheItem);
            bytes = json.getBytes("UTF-8");
        }
        catch (Exception ex)
        {
        }
        return bytes;
    }

    /**
     * Constructs CacheItem object using byte[] as an input
     */
    @Override
    public final CacheItem fromBytes(byte[] bytes)
    {
        // A null array throws in the String constructor and is caught, so it also yields null, as
        // do malformed JSON, missing members and unknown class names.
        CacheItem cacheItem = null;
        try
        {
            String json = new String(bytes, "UTF-8");
            cacheItem = this.gson.fromJson(json, CacheItem.class);
        }
        catch (Exception ex)
        {
        }
        return cacheItem;
    }

    /**
     * GSON interface wrapper.
     */
    static class GsonInterfaceWrapper<T> implements JsonSerializer<T>, JsonDeserializer<T>
    {

        /**
         * Serializes instance.
         */
        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context)
        {
            // For a policy of class X, this writes {"type": "X", "data": {fields of X}}.
            // context.serialize(src) uses the runtime class X, not the registered interface, so
            // this serializer is not entered again.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", src.getClass().getName());
            jsonObject.add("data", context.serialize(src));
            return jsonObject;
        }

        /**
         * Deserializes instance.
         */
        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            // A non-object element fails this cast with ClassCastException. A missing "type" or
            // "data" member throws JsonParseException.
            JsonObject jsonObject = (JsonObject) json;
            JsonElement jsonType = getMember(jsonObject, "type");
            JsonElement jsonData = getMember(jsonObject, "data");
            Type type = toType(jsonType);
            return context.deserialize(jsonData, type);
        }

        /**
         * Gets type by fully qualified name.
         */
        protected static Type toType(JsonElement jsonType)
        {
            try
            {
                String typeName = jsonType.getAsString();
                // Loads the class named in the stored JSON. A name that no longer resolves becomes
                // a JsonParseException, and fromBytes turns that into null.
                return Class.forName(typeName);
            }
            catch (ClassNotFoundException ex)
            {
                throw new JsonParseException(ex);
            }
        }

        /**
         * Gets member of json interface wrapper.
         */
        protected static JsonElement getMember(JsonObject jsonObject, String memberName)
        {
            JsonElement member = jsonObject.get(memberName);
            if (member == null)
            {
                throw new JsonParseException("no '" + memberName + "' member found in what was expected to be an interface wrapper");
            }
            return member;
        }
    }

    /**
     * GSON Location element adapter to support location element serialization.
     */
    final class GsonLocationAdapter implements InstanceCreator, JsonDeserializer, JsonSerializer
    {
        /**
         * Creates instance.
         */
        @Override
        public final Object createInstance(Type type)
        {
            // Location has no no-arg constructor, so Gson needs this instance creator to build
            // one.
            return new Location("");
        }

        /**
         * Deserializes instance.
         */
        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            JsonObject jsonObject = (JsonObject) json;
            // Reads back only the six properties serialize writes; anything else a Location
            // carried comes back at its default.
            Location instance = new Location(jsonObject.getAsJsonPrimitive("provider").getAsString());
            instance.setLatitude(jsonObject.getAsJsonPrimitive("latitude").getAsDouble());
            instance.setLongitude(jsonObject.getAsJsonPrimitive("longitude").getAsDouble());
            instance.setTime(jsonObject.getAsJsonPrimitive("time").getAsLong());

            // Accuracy is restored only if the location had one
            boolean hasAccuracy = jsonObject.getAsJsonPrimitive("hasAccuracy").getAsBoolean();
            if (hasAccuracy)
            {
                instance.setAccuracy(jsonObject.getAsJsonPrimitive("accuracy").getAsFloat());
            }
            return instance;
        }

        /**
         * Serializes instance.
         */
        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            Location instance = (Location) src;
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("latitude", new JsonPrimitive(instance.getLatitude()));
            jsonObject.add("longitude", new JsonPrimitive(instance.getLongitude()));
            // Accuracy is always written, but the flag decides whether deserialize restores it.
            jsonObject.add("hasAccuracy", new JsonPrimitive(instance.hasAccuracy()));
            jsonObject.add("accuracy", new JsonPrimitive(instance.getAccuracy()));
            jsonObject.add("provider", new JsonPrimitive(instance.getProvider()));
            jsonObject.add("time", new JsonPrimitive(instance.getTime()));
            return jsonObject;
        }
    }

    /**
     * Adapter that handles serialization of CacheItem and its value based on the value's runtime type
     */
    final class GsonCacheItemAdapter extends GsonInterfaceWrapper
    {
        /**
         * Deserializes instance of the CacheItem object in according to a member's implementation
         */
        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            // Reuses getMember and toType from the wrapper. "key" must be present; a missing
            // member throws, and fromBytes turns that into null.
            JsonObject jsonObject = (JsonObject) json;
            String key = jsonObject.get("key").getAsString();
            String tag = jsonObject.get("tag").isJsonNull() ? null : jsonObject.get("tag").getAsString();

            // Passing the interface type routes this through the interface wrapper, which restores
            // the concrete policy class.
            ICacheItemExpirationPolicy expirationPolicy = context.deserialize(jsonObject.get("expirationPolicy"), ICacheItemExpirationPolicy.class);
            Date timestamp = (Date) context.deserialize(jsonObject.get("lastAccessTime"), Date.class);
            JsonElement valueRuntimeTypeName = getMember(jsonObject, "value-type");
            Type valueType = toType(valueRuntimeTypeName);
            JsonElement valueData = getMember(jsonObject, "value-data");
            // The value is rebuilt as the stored runtime class. For a String "abc", "value-type"
            // is "java.lang.String" and "value-data" is "abc".
            Object value = context.deserialize(valueData, valueType);

            CacheItem result = new CacheItem(key, value, timestamp, expirationPolicy);
            // The tag is not a constructor argument, so it is set after construction.
            result.setTag(tag);
            return result;
        }

        /**
         * Serializes instance of the CacheItem object in according to a member's implementation
         */
        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context)
        {
            CacheItem instance = (CacheItem) src;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("key", instance.getKey());
            jsonObject.addProperty("tag", instance.getTag());

            // The interface type is passed explicitly because adapters match only the declared
            // type; otherwise the policy would be written without its class name and could not be
            // rebuilt.
            JsonElement jsonExpirationPolicy = context.serialize(instance.getExpirationPolicy(), ICacheItemExpirationPolicy.class);
            jsonObject.add("expirationPolicy", jsonExpirationPolicy);

            JsonElement jsonLastAccessTime = context.serialize(instance.getLastAccessTime());
            jsonObject.add("lastAccessTime", jsonLastAccessTime);

            // A null value throws here, and toBytes turns that into null, so such an item is never
            // stored.
            String valueRuntimeTypeName = instance.getValue().getClass().getName();
            jsonObject.addProperty("value-type", valueRuntimeTypeName);

            // Serialized by its runtime class, so subclass fields and registered adapters such as
            // Location's apply.
            JsonElement jsonValue = context.serialize(instance.getValue());
            jsonObject.add("value-data", jsonValue);

            return jsonObject;
        }
    }
}
