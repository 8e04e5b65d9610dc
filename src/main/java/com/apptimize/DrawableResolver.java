package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/** Maps image URIs to drawables and back */
public interface DrawableResolver {
    /** Get the Drawable for the URI */
    Drawable drawableFor(URI imageUri);

    /** Get the URI for the Drawable */
	URI uriFor(Drawable drawable) throws URISyntaxException;

	void release(Drawable drawable);

    Resources getResources();
}
