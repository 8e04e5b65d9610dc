/*
 * Base for named drawable sources. A subclass creates the raw drawable, and a replaceable
 * DrawableFilter delegate is configured from JSON and filters every non-null result. resolveWith
 * looks up a serializer by the source's name, checks that the serializer's type accepts this
 * instance, and returns the serialized form. Any throwable raised along the way is rethrown
 * unchanged, including checked exceptions.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

public abstract class DrawableSource {
    /**
     * Static, so it is shared by every source; resolveWith may flip it.
     */
    public static boolean active = false;
    /**
     * loadFromJson and the filtering step both call this delegate, so it must be set, either at
     * construction or through setDelegate, before either is used.
     */
    private DrawableFilter delegate;

    public DrawableSource(DrawableFilter delegate) {
        this.delegate = delegate;
    }

    protected void setDelegate(DrawableFilter delegate) {
        this.delegate = delegate;
    }

    /**
     * Get the name of the resolver.
     */
    public abstract String getName();

    /**
     * Implemented by the subclass that knows how to create drawables
     *
     * @return An unfiltered version of the Drawable.
     */
    public abstract Drawable createDrawable(DrawableSource context);

    /**
     * Apply a configured DrawableSource to a {@link DrawableResolver}
     */
    public abstract void applyTo(DrawableResolver drawableResolver);

    protected void loadFromJson(JSONObject json) {
        delegate.configure(json);
    }

    private Drawable applyFilter(final Drawable drawable) {
        return delegate.filter(drawable);
    }

    /**
     * Creates the drawable and passes it through the delegate's filter.
     */
    public final Drawable createFilteredDrawable(DrawableSource context) {
        final Drawable drawable = createDrawable(context);
        // A null raw drawable skips the filter entirely and the caller gets null.
        if (drawable == null) {
            return null;
        }
        return applyFilter(drawable);
    }

    public final Object resolveWith(SerializerFactory factory) {
        try {
            boolean wasActive = active;
            // The name returned by getName is the lookup key, so a subclass's name must match a
            // registered serializer.
            final TypedSerializer drawableResolver = factory.getSerializer(getName());
            if (drawableResolver == null) {
                throw new ApptimizeException(encodedStrings[1] + getName());
            }
            // Guards the cast in resolveInstance: a serializer found under this name whose
            // declared type does not cover this class is reported instead of failing inside the
            // cast.
            if (!drawableResolver.getType().isInstance(this)) {
                throw new ApptimizeException(String.format(encodedStrings[0], this, drawableResolver, getName()));
            }
            final Object resolved = resolveInstance(drawableResolver);
            // When the log count is nonzero, active is set to the opposite of the value read at
            // entry. For example, false at entry becomes true, no matter how it changed in
            // between.
            if (Logger.logCount != 0) {
                active = !wasActive;
            }
            return resolved;
        } catch (Throwable thrown) {
            // Routes every throwable, including the ApptimizeException thrown above, out unchanged
            // as an unchecked throw.
            throw sneakyThrow(thrown);
        }
    }

    private <E extends DrawableSource> Object resolveInstance(final TypedSerializer<?, E> drawableResolver) {
        return drawableResolver.serialize(drawableResolver.getType().cast(this));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    private static final String[] encodedStrings;
    static {
        final String[] strings = new String[2];
        final String[] encoded = {"", ""};
        // XOR-decodes each string with a five-value key
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int j = 0;
            while (j < length) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
                j++;
            }
            strings[n] = new String(chars).intern();
        }
        encodedStrings = strings;
    }
}
