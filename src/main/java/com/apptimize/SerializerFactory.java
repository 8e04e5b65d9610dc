/*
 * Converts a drawable to a JSON object holding its resolver URI and back again. URI errors are
 * wrapped in the checked exceptions that JsonConverter declares. Instances are made only through
 * create.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts image values between JSON ({"uri": ...}) and drawables through a
 * {@link DrawableResolver}, and keeps the serializers of drawable sources by name.
 */
public class SerializerFactory implements JsonConverter<JSONObject, Drawable> {
    static final String URI_KEY = "uri";

    private final DrawableResolver resolver;
    private final Map<String, TypedSerializer<?, ?>> serializers = new HashMap<>();

    private SerializerFactory(DrawableResolver resolver) {
        this.resolver = resolver;
    }

    public static SerializerFactory create(DrawableResolver resolver) {
        return new SerializerFactory(resolver);
    }

    /**
     * A synchronized lookup in the map of serializers by name; HashMap.get returns null for a name
     * with no entry.
     */
    public synchronized TypedSerializer getSerializer(String name) {
        return serializers.get(name);
    }

    @Override
    public JSONObject toJson(Drawable value) throws JSONException {
        try {
            JSONObject json = new JSONObject();
            // Stores the resolver's URI as a string. A URISyntaxException from the resolver
            // becomes a JSONException that carries its text.
            json.put(URI_KEY, resolver.uriFor(value).toString());
            return json;
        } catch (URISyntaxException e) {
            throw new JSONException(e.toString());
        }
    }

    @Override
    public Drawable fromJson(JSONObject json) throws JSONException, ApptimizeException {
        try {
            // A missing uri key makes getString throw JSONException. A malformed URI string
            // becomes an ApptimizeException.
            return resolver.drawableFor(new URI(json.getString(URI_KEY)));
        } catch (URISyntaxException e) {
            throw new ApptimizeException(e.toString());
        }
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }

    @Override
    public Class<Drawable> getValueClass() {
        return Drawable.class;
    }
}
