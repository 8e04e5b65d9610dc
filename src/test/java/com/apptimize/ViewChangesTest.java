package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Visual changes on a whole screen after setup: views the app adds later are bound and changed,
 * views it removes get their values back, and originals of any type (an image, a colour) come back;
 * a change named for a place leaves the children of a view that moves away from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewChangesTest {

    public static class Screen extends Activity {
        LinearLayout layout, inner;
        TextView label;
        ImageView image;
        Button button;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            layout = new LinearLayout(this);
            label = new TextView(this);
            label.setTextColor(0xff757780);
            image = new ImageView(this);
            image.setImageDrawable(new ColorDrawable(Color.BLUE));
            inner = new LinearLayout(this);
            button = new Button(this);
            button.setText("Go");
            layout.addView(label);
            layout.addView(image);
            layout.addView(inner);
            layout.addView(button);
            setContentView(layout);
        }
    }

    @Test
    public void addedViewsAreChangedAndEveryOriginalComesBack() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewTracker tracker = ((MessageListener) Apptimize.instance.getChannel().commandHandler).tracker;
        ViewBinder binder = tracker.viewBinder;
        URI uri = new URI("http://127.0.0.1:9/new.png");
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        new ImageCacheCallback(tracker.imageCache).deliver(uri, bitmap, -1);
        Drawable appImage = activity.image.getDrawable();
        // the view to come: a text view first in the inner layout, named as the label is in its own
        List<Component> labelPath = binder.getHolder(activity.label).getConfigs();
        List<Component> addedPath = binder.getHolder(activity.inner).getConfigs();
        addedPath.add(labelPath.get(labelPath.size() - 1));

        ViewTrackingTest.feed(1,
                ViewTrackingTest.change(binder.getHolder(activity.label), "textColor", new ColorValueType().toJson(Color.WHITE)),
                ViewTrackingTest.change(binder.getHolder(activity.image), "image", new JSONObject().put("uri", uri.toString())),
                ViewTrackingTest.change(binder.getHolder(activity.button), "text", "Changed"),
                new JSONObject().put("path", Component.toJsonArray(addedPath)).put("property", "text").put("value", "Added"));
        assertEquals(Color.WHITE, activity.label.getCurrentTextColor());
        assertSame(bitmap, ((BitmapDrawable) activity.image.getDrawable()).getBitmap());
        assertEquals("Changed", activity.button.getText().toString());

        TextView added = new TextView(activity);
        activity.inner.addView(added);
        activity.layout.removeView(activity.button);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added", added.getText().toString());
        assertEquals("Go", activity.button.getText().toString());

        ViewTrackingTest.feed(2);
        assertEquals(0xff757780, activity.label.getCurrentTextColor());
        assertSame(appImage, activity.image.getDrawable());
        assertEquals("", added.getText().toString());

        // the inner layout moves up a place: a change named for its old place leaves its child
        ViewTrackingTest.feed(3, ViewTrackingTest.change(binder.getHolder(added), "text", "Moved"));
        assertEquals("Moved", added.getText().toString());
        activity.layout.removeView(activity.label);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", added.getText().toString());
    }
}
