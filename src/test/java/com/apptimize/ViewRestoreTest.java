/*
 * Unit-tests ViewState.resolve with a ViewSnapshot over a real TextView, without the SDK running.
 * setUp registers the view and text injectors in a ConfigStore, and change builds an ElementState
 * from a JSON path, property and value. show makes a root one version above the previous state,
 * holding the given changes, and resolves it for label. Every snapshot shares the originals map,
 * which the tests expect to be empty once no change remains.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the visual changes rest on: a view state applies the changes whose path ends at an
 * element, passes the longer ones on, and puts back the app's original values once a change
 * goes away (ViewState.resolve with ViewSnapshot).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRestoreTest {

    /**
     * A path ending here does not end at label, so resolving for label drops it.
     */
    private final Component screen = new Component("activity", "app.Main", null, null);
    private final Component label = new Component("", TextView.class.getName(), null, 1);
    private final ConfigStore store = new ConfigStore();
    private final Map<ValueKey<?, ?, ?>, Object> originals = new HashMap<>();
    private TextView view;

    @Before
    public void setUp() {
        // The injectors must be in the store before any snapshot applies or captures. JUnit builds
        // a new instance per test, so each test starts with a fresh store and map.
        ViewInjector.inject(store, RuntimeEnvironment.getApplication().getResources());
        TextInjector.inject(store);
        view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("original");
    }

    private static ElementState change(String property, Object value, Component... path) throws Exception {
        JSONArray json = new JSONArray();
        for (Component c : path) {
            json.put(c.toJson());
        }
        return ElementState.fromJson(new JSONObject().put("path", json).put("property", property).put("value", value));
    }

    /** Resolves the view's own state under a new root holding these changes. */
    private ViewState show(ViewState previous, ElementState... changes) {
        ViewState root = previous.withElements(previous.getVersion() + 1, Arrays.asList(changes));
        return root.resolve(label, new ViewSnapshot(store, view, originals));
    }

    @Test
    public void changesAreAppliedAndTheOriginalsPutBackWhenTheyGo() throws Exception {
        ViewState state = show(ViewState.create(),
                change("text", "changed", label), change("visibility", View.GONE, label));
        assertEquals("changed", view.getText().toString());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(2, state.getElements().size());

        // text changed again, visibility no longer changed: the first original is kept for the text
        state = show(state, change("text", "again", label));
        // Visibility is no longer in the list, so it goes back to VISIBLE.
        assertEquals("again", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());

        // An empty change list restores the text and leaves no stored original.
        show(state);
        assertEquals("original", view.getText().toString());
        assertTrue(originals.isEmpty());
    }

    @Test
    public void onlyThePathsEndingHereApplyAndLongerOnesGoToTheChild() throws Exception {
        Component child = new Component("", View.class.getName(), null, 0);
        ViewState root = ViewState.create().withElements(1, Arrays.asList(
                change("text", "deeper", label, child),
                change("text", "elsewhere", screen)));
        // Neither change ends at label, so the view keeps its text and its own state holds no
        // elements.
        ViewState own = root.resolve(label, new ViewSnapshot(store, view, originals));
        assertEquals("original", view.getText().toString());
        assertEquals(Collections.<ElementState>emptyList(), own.getElements());
        // Resolving one level further with a null snapshot only hands on elements; the path label,
        // child ends at child.
        List<ElementState> childChanges = own.resolve(child, null).getElements();
        assertEquals(1, childChanges.size());
        assertEquals("deeper", childChanges.get(0).getFlagValue());
    }

    @Test
    public void aChangeTheViewCannotTakeLeavesItAsItWas() throws Exception {
        // The test expects both changes to be refused: TextView has no imageAlpha setter, and
        // visibility is given as a string rather than a View constant. Nothing changes and nothing
        // is stored.
        show(ViewState.create(), change("imageAlpha", 10, label), change("visibility", "gone", label));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(originals.isEmpty());
    }

    @Test
    public void captureGivesTheValuesThatHaveAJsonFormAndSkipsTheOthers() throws Exception {
        DrawableInjector.inject(store, RuntimeEnvironment.getApplication().getResources(), new ImageCache(RuntimeEnvironment.getApplication(),
                new ViewTaskQueue(), Executors.newSingleThreadExecutor(), new Connectivity(false), new EvalContextProvider().getResult()));
        view.setBackgroundColor(Color.RED);
        Map<String, Object> captured = new HashMap<>();
        // capture returns an array of name/value objects; the loop flattens it into a map keyed by
        // name.
        JSONArray values = store.capture(view);
        for (int i = 0; i < values.length(); i++) {
            captured.put(values.getJSONObject(i).getString("name"), values.getJSONObject(i).get("value"));
        }
        assertEquals("original", captured.get("text"));
        assertEquals(View.VISIBLE, captured.get("visibility"));
        // The red background is set, yet it is expected to be absent from the capture, while text
        // and visibility appear in it.
        assertFalse(captured.containsKey("background"));
    }
}
