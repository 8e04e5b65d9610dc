/*
 * Runs the whole SDK under Robolectric against a resumed activity with two views. After setup, the
 * view tracker binds the views to TrackedNode objects, and feed delivers a metadata document whose
 * changes the SDK applies. A later document with no changes brings the app's values back.
 * ViewChangesTest also uses feed and change to build and deliver its changes.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After setup, the view tracking follows the resumed activity: its views are bound into nodes,
 * the experiments' visual changes are applied to them, and the app's values come back when the
 * changes go away.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTrackingTest {

    /**
     * A LinearLayout holds title and then body, so body is the second child.
     */
    public static class Screen extends Activity {
        TextView title;
        TextView body;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            title = new TextView(this);
            title.setText("Welcome");
            body = new TextView(this);
            body.setText("Body");
            layout.addView(title);
            layout.addView(body);
            setContentView(layout);
        }
    }

    /** Hands the SDK a metadata document whose one variant (every user's) changes these elements. */
    static void feed(int version, JSONObject... changes) throws Exception {
        JSONObject screen = new JSONObject().put("screen", new JSONObject().put("elements", new JSONArray(Arrays.asList(changes))));
        // Variant 11, with weight 1.0, and experiment 1 are matched by the variantId and testId
        // entries of the variants list below.
        JSONObject variant = new JSONObject().put("id", 11).put("weight", 1.0).put("targets", new JSONArray().put(screen));
        JSONObject doc = new JSONObject().put("version", version)
                .put("experiments", new JSONArray().put(new JSONObject().put("id", 1).put("label", "looks").put("variants", new JSONArray().put(variant))))
                .put("variants", new JSONArray().put(new JSONObject().put("variantId", 11).put("variantName", "v").put("testId", 1).put("testName", "looks")));
        ServerAnswers.feedMetadata(doc);
        // Idles the main looper 20 times with 50 ms sleeps, about 1 s in all: a fixed wait rather
        // than a check for a condition.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static JSONObject change(TrackedNode node, String property, Object value) throws Exception {
        // The path is the node's component list as JSON, so the change names the place where that
        // view is bound.
        return new JSONObject().put("path", Component.toJsonArray(node.getConfigs())).put("property", property).put("value", value);
    }

    @Test
    public void theResumedActivityIsTrackedAndChangedAndRestored() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        // Idling lets queued main-looper work run before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The tracker is reached through the channel's command handler, which this test casts to
        // MessageListener.
        ViewTracker tracker = ((MessageListener) Apptimize.instance.getChannel().commandHandler).tracker;
        TrackedNode title = tracker.viewBinder.getHolder(activity.title);
        TrackedNode body = tracker.viewBinder.getHolder(activity.body);
        // both views bound under the activity's node, each named by its place in the layout
        List<Component> titlePath = title.getConfigs(), bodyPath = body.getConfigs();
        assertEquals(new Component("activity", Screen.class.getName(), null, null), titlePath.get(0));
        // Every component but the last matches, so both views sit under the same parent path.
        assertEquals(titlePath.subList(0, titlePath.size() - 1), bodyPath.subList(0, bodyPath.size() - 1));
        assertEquals(Integer.valueOf(1), bodyPath.get(bodyPath.size() - 1).getId());
        // the hook manager found no bridge: the SDK goes on with hooks off
        assertFalse(MethodHookManager.canRun());

        feed(1, change(title, "text", "Changed"), change(body, "visibility", View.GONE));
        assertEquals("Changed", activity.title.getText().toString());
        assertEquals(View.GONE, activity.body.getVisibility());
        // Only visibility was changed on body, so its text stays as the app set it.
        assertEquals("Body", activity.body.getText().toString());

        // Version 2 carries no changes, so both views get their original values back.
        feed(2);
        assertEquals("Welcome", activity.title.getText().toString());
        assertEquals(View.VISIBLE, activity.body.getVisibility());
    }
}
