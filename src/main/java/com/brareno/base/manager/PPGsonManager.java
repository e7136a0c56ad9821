/*
 * Holds one shared Gson configured for snake_case field names, serialized nulls, no HTML escaping
 * and no inner-class serialization. Dates are stored as epoch milliseconds, and JsonObjectWrapper
 * is filled from raw JSON objects. getInstance builds the instance lazily under double-checked
 * locking, and the constructor creates it as a side effect by assigning the static field. Fields
 * marked with JsonExclude are left out when writing and when reading.
 */
package com.brareno.base.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.model.JsonObjectWrapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.Date;

public final class PPGsonManager {

    /**
     * Inner class, so it can only be created with an enclosing PPGsonManager, as the constructor
     * does.
     */
    public class JsonExclusionStrategy implements ExclusionStrategy {
        private final Class<?> typeToSkip;

        public JsonExclusionStrategy(Class<?> typeToSkip) {
            this.typeToSkip = typeToSkip;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            // Compares by identity; with the null passed by the constructor no real class ever
            // matches, so only the field rule excludes anything.
            return c == typeToSkip;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes attr) {
            return attr.getAnnotation(JsonExclude.class) != null;
        }
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonExclude {

    }

    protected static PPLogger logger = PPLoggerManager.getLogger(PPGsonManager.class);

    private static volatile Gson gson;

    public static Gson getInstance() {
        if (gson == null) {
            logger.d("Gson will be created.");
            synchronized (PPGsonManager.class) {
                if (gson == null) {
                    // The object is discarded: the constructor stores the built Gson in the static
                    // field.
                    new PPGsonManager();
                }
            }
        }
        return gson;
    }

    /**
     * Calling this again builds a fresh Gson and replaces the shared one.
     */
    public PPGsonManager() {
        super();
        GsonBuilder builder = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .disableInnerClassSerialization()
                .setExclusionStrategies(new JsonExclusionStrategy(null));

        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // Expects a JSON number of epoch milliseconds, so 1500 becomes a Date 1.5 seconds
                // after the epoch; a non-primitive element throws.
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        builder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.getTime());
            }
        });
        builder.registerTypeAdapter(JsonObjectWrapper.class, new JsonDeserializer<JsonObjectWrapper>() {
            @Override
            public JsonObjectWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

                JsonObjectWrapper wrapper = new JsonObjectWrapper();
                // Any failure, such as a JSON array or primitive, leaves a wrapper whose object is
                // null instead of failing the whole parse.
                try {
                    JsonObject jsonObject = json.getAsJsonObject();
                    wrapper.setJsonObject(jsonObject);
                } catch (Throwable e) {
                    wrapper.setJsonObject(null);
                }

                return wrapper;
            }
        });


        gson = builder.create();
    }

}
