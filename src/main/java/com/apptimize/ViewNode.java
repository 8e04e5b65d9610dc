/*
 * Mirrors one Android view inside a tree of tracked nodes, resolves a state for it through its
 * owner's state source, and writes recorded property values back onto the view or reports them.
 * Root nodes come from the static factories, which lock the node, register it with the binder and
 * build its children. Other nodes come from binder.bindView for each trackable child of a
 * ViewGroup. update and attach resolve state again and rebuild the child list, then call
 * updateIfChanged on the former children, so nodes no longer reachable write their originals back.
 * onValueChanged reacts to property writes by queuing a capture and resolving state again, with
 * guards against re-entry. toJson flushes the queue and serialises geometry, configs, events and
 * captured values recursively.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements TrackedNode {

    static final String logTag = ViewNode.class.getSimpleName();

    /**
     * Position among the parent's children, and roots get 0. createConfig uses it as the id, so it
     * is part of every config path below this node.
     */
    private Integer index;

    /**
     * Held weakly so the node does not keep its view alive. Every method that needs the view
     * returns early, or gives an empty result, once it has been collected.
     */
    private final WeakReference<View> view;

    private Bindable owner;
    /**
     * Set by createRoot. Once it is true, bind no longer replaces owner and index, and
     * updateIfChanged does nothing unless forced.
     */
    private boolean locked = false;

    private final ViewBinder binder;

    final ConfigStore configStore;
    private final ViewTaskQueue queue;
    private final MetricTracker metricTracker;

    private List<TrackedNode> children;
    private Integer version = null;
    /**
     * Change entries of the current state. onAppear and onDisappear filter them by type and report
     * the matching elements.
     */
    private List<ChangeEntry> changes = new ArrayList<>();
    ViewState state;

    /**
     * Recorded values per property key. reset writes them back onto the view, applyValues prefers
     * them over captured values, scheduleValue only queues keys already present here, and each
     * ViewSnapshot receives them.
     */
    Map<ValueKey<?, ?, ?>, Object> originals;
    /**
     * True while syncValues writes values, so onValueChanged ignores the notifications those
     * writes trigger.
     */
    boolean updating = false;
    /**
     * Keys whose change is being handled right now. A second notification for the same key during
     * that handling returns at once.
     */
    private Set<ValueKey<?, ?, ?>> processingKeys = new HashSet<>();

    public ViewNode(View view, Bindable owner, Integer index, ViewBinder binder) {
        this.view = new WeakReference<>(view);
        this.owner = owner;
        this.index = index;
        this.originals = new HashMap<>();

        this.binder = binder;
        this.configStore = binder.getConfigStore();
        this.queue = binder.getQueue();
        this.metricTracker = binder.getMetricTracker();
        this.children = new ArrayList<>();
        this.state = ViewState.empty();
    }

    private static final String ACTIVITY_ROOT = "activity";
    private static final String BOUND_ROOT = "bound";
    private static final String OBJECT_ROOT = "object";

    /** The node of an activity's window, under a root named after the activity. */
    static ViewNode create(Activity activity, ViewState root, ViewBinder binder) {
        Component component = ComponentFactory.create(ACTIVITY_ROOT, activity.getClass(), null);
        return createRoot(activity.getWindow().getDecorView(), new RootBinding(component, root), binder);
    }

    /** The node of the view a bound object shows in an activity. */
    static ViewNode createBound(BoundObject bound, Activity activity, View view, ViewState root, ViewBinder binder) {
        Component component = ComponentFactory.create(BOUND_ROOT, bound.getObject().getClass(), activity.getClass());
        return createRoot(view, new RootBinding(component, root), binder);
    }

    /** The node of the view of another object (a fragment, a page), numbered by {@code id}. */
    static ViewNode createObject(Object object, View view, Integer id, ViewState root, ViewBinder binder) {
        Component component = ComponentFactory.createWithId(OBJECT_ROOT, object.getClass(), null, id);
        return createRoot(view, new RootBinding(component, root), binder);
    }

    /**
     * lock runs before refreshChildren, so a root keeps index 0 and its RootBinding for its whole
     * life, whatever bind calls arrive later.
     */
    private static ViewNode createRoot(View view, RootBinding owner, ViewBinder binder) {
        ViewNode node = new ViewNode(view, owner, 0, binder);
        owner.setNode(node);
        node.lock();
        binder.putHolder(view, node);
        node.refreshChildren();
        return node;
    }

    /** Takes a new root state and brings the tree of nodes and their views up to date. */
    void update(ViewState root) {
        // Only a root carries a RootBinding. For other owners the new root state is not stored,
        // and updateState just resolves again through the existing owner.
        if (owner instanceof RootBinding) {
            ((RootBinding) owner).setRoot(root);
        }
        updateState();
        attach();
    }

    @Override
    public void refreshChildren() {
        // State is updated before the list is replaced, so the children that applyState updates
        // here are still the old ones.
        updateState();
        this.children = findChildNodes();
    }

    @Override
    public void bind(Bindable owner, Integer index) {
        if (!locked) {
            this.owner = owner;
            this.index = index;
        }
        // State is resolved again even when the node is locked and the reassignment above was
        // skipped.
        updateState();
    }

    @Override
    public void lock() {
        this.locked = true;
    }

    /**
     * Builds this view's config from its class and index, snapshots the view together with the
     * originals, and asks the owner's state source to resolve the two. A collected view yields
     * ViewState.empty().
     */
    private ViewState computeState() {
        View hostView = this.view.get();
        if (hostView == null) return ViewState.empty();
        Component config = createConfig(hostView);
        ViewSnapshot snapshot = new ViewSnapshot(configStore, hostView, originals);
        return owner.getStateSource().resolve(config, snapshot);
    }

    @Override
    public void updateState() {
        applyState(computeState());
    }

    private void applyState(ViewState next) {
        // A new state is taken when either state is invalid or the two differ. Two valid, equal
        // states are a no-op, so nothing is re-tracked and no listener is registered again.
        if (!this.state.isValid() || !next.isValid() || !next.equals(this.state)){
            MethodTrace.trace(strings[17] + index + strings[15] + state.getElements().size(), this.view.get());
            this.state = next;
            // Children are updated only after this.state has been replaced.
            for (TrackedNode child : this.children) {
                child.updateState();
            }
            for (ElementState es : this.state.getElements()) {
                MethodTrace.trace(strings[16], es);
                // Each element of an accepted state is tracked again every time a new state is
                // taken, not only when it first appears.
                metricTracker.track(es.getSnapshot());
            }
            this.changes = this.state.getChanges();
            registerListener();
            this.version = next.getVersion();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected List<TrackedNode> findChildNodes() {
        List<TrackedNode> result = new ArrayList<>();
        View hostView = this.view.get();
        if (hostView == null) return result;

        if (hostView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) hostView;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                // Skipped children still use up their position. If child 1 is not trackable, child
                // 2 is still bound with index 2, so indexes match the ViewGroup's own numbering.
                if (!binder.isTrackable(group.getChildAt(i))) continue;
                TrackedNode viewNode = binder.bindView(group.getChildAt(i), this, i);
                result.add(viewNode);
            }
        }
        return result;
    }

    @Override
    public void attach() {
        // The old list is kept so that, once the new tree is built, any former node that is no
        // longer reachable can be reset.
        List<TrackedNode> oldChildren = this.children;
        this.children = findChildNodes();
        for (TrackedNode child : this.children) {
            child.attach();
        }

        HashSet<Bindable> collected = new HashSet<>();
        // collected holds every descendant reachable through the new children. Old nodes missing
        // from it write their originals back, unless they are locked.
        collectNodes(collected);

        for (TrackedNode node : oldChildren) {
            node.updateIfChanged(false, collected);
        }
    }

    @Override
    public void collectNodes(Set<Bindable> acc) {
        // Adds descendants only. This node itself is never put into acc.
        for (TrackedNode node : this.children) {
            acc.add(node);
            node.collectNodes(acc);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Pending queue work is flushed before the view is read, so the JSON reflects it.
        queue.flush();
        View hostView = this.view.get();
        if (hostView == null) return new JSONObject();
        JSONObject viewObject = buildViewJson(hostView);

        JSONArray capturedValues = configStore.capture(hostView);
        // Adds one field to each captured entry: the recorded original when there is one,
        // otherwise the captured value.
        applyValues(hostView, capturedValues);
        if (capturedValues.length() == 0)
            Logger.verboseAlways(logTag, strings[20] + hostView.getClass().getName());

        JSONArray childrenJson = new JSONArray();
        for (Bindable child : this.children) {
            childrenJson.put(child.toJson());
        }

        viewObject.put(strings[21], childrenJson);
        viewObject.put(strings[22], capturedValues);
        return viewObject;
    }

    private void applyValues(View host, JSONArray propertyValues) throws JSONException {
        for (int i = 0; i < propertyValues.length(); i++) {
            JSONObject valueEntry = propertyValues.getJSONObject(i);
            Object finalValue;
            ValueKey key = configStore.findKey(host, valueEntry.getString(strings[23]));
            // If an original was recorded for this key, the JSON reports that original rather than
            // the view's current, possibly changed, value.
            if (originals.containsKey(key)) {
                finalValue = key.toJson(originals.get(key));
            } else {
                finalValue = valueEntry.get(strings[24]);
            }
            valueEntry.put(strings[25], finalValue);
        }
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public List<Component> getConfigs() {
        View hostView = this.view.get();
        if (hostView == null) return new ArrayList<>();
        // The owner's path extended in place with this node's config. A node two levels below a
        // root gets the root's path plus two entries.
        List<Component> keyPath = owner.getConfigs();
        keyPath.add(createConfig(hostView));
        return keyPath;
    }

    protected Component createConfig(View hostView) {
        return ComponentFactory.createWithId(strings[19], hostView.getClass(), null, index);
    }

    private JSONObject buildViewJson(View hostView) throws JSONException {
        // Left and top are shifted by the offset from ViewUtils.getOffset. Width and height are
        // reported as the view gives them.
        Point offset = ViewUtils.getOffset(hostView);

        JSONObject viewObject = new JSONObject();
        viewObject.put(strings[8], hostView.getLeft() + offset.x);
        viewObject.put(strings[14], hostView.getClass().getName());
        viewObject.put(strings[7], Component.toJsonArray(this.getConfigs()));
        viewObject.put(strings[6], this.getEventNames(hostView));
        viewObject.put(strings[11], wrapView(hostView));
        viewObject.put(strings[5], hostView.getWidth());
        viewObject.put(strings[10], hostView.getTop() + offset.y);
        viewObject.put(strings[13], hostView.getHeight());
        viewObject.put(strings[12], ViewUtils.getElevation(hostView));

        if (!(hostView instanceof ViewGroup)) {
            return viewObject;
        }
        // The child description is added only for ViewGroups on API 18 and above. Leaf views
        // return before this point and omit it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            viewObject.put(strings[9], ViewGroupUtils.describeChildren((ViewGroup)hostView));
        }
        return viewObject;
    }

    private JSONObject wrapView(View view) {
        return new ViewJson(this, view);
    }

    protected JSONArray getEventNames(View view) {
        JSONArray eventNames = new JSONArray();
        // Only clickable views report an event name. Any other view gives an empty array.
        if (view.isClickable()) {
            eventNames.put(strings[1]);
        }
        return eventNames;
    }

    @Override
    public void updateIfChanged(boolean force, Set<Bindable> collected) {
        // Runs only for unlocked nodes or when forced. Recursion always passes force as false, so
        // a locked descendant stops the walk down its branch.
        if (!locked || force) {
            if (!collected.contains(this)) {
                reset();
            }

            for (Bindable node : this.children) {
                node.updateIfChanged(false, collected);
            }
        }
    }

    private void reset() {
        syncValues(Collections.<ValueKey>emptySet());
    }

    private void syncValues(Collection<ValueKey> ignore) {
        try {
            // Queued work is drained before the originals are compared with the view.
            this.queue.drain();
            View hostView = this.view.get();
            if (hostView == null) return;

            // The previous flag is restored rather than cleared, so a nested call leaves an outer
            // call's true value in place.
            boolean wasUpdating = this.updating;
            this.updating = true;
            try {
                if (!originals.isEmpty()) {
                    for (Map.Entry<ValueKey<?, ?, ?>, Object> entry : originals.entrySet()) {
                        ValueKey key = entry.getKey();
                        if (ignore.contains(key)) continue;
                        boolean needSet = true;
                        try {
                            // If reading the current value throws, the warning is logged and
                            // needSet stays true, so the original is written anyway.
                            needSet = !ValueComparer.valuesEqual(key.get(hostView), entry.getValue());
                        } catch (ApptimizeException e) {
                            Logger.warningWithThrowable(logTag, strings[3] + key.getName(), e);
                        } catch (JSONException e) {
                            Logger.warningWithThrowable(logTag, strings[2] + key.getName(), e);
                        }
                        if (needSet) {
                            key.set(hostView, entry.getValue());
                        }
                    }
                }
            } finally {
                this.updating = wasUpdating;
            }
        } catch (Throwable t) {
            // Any throwable, including checked ones from the queue or from key.set, is rethrown
            // unchanged without being declared.
            throw sneakyThrow(t);
        }
    }

    private void scheduleValue(final ValueKey key) {
        // Must run on the main thread, otherwise IllegalStateException is thrown. A key with no
        // recorded original is not queued at all.
        if (!AppUtils.isOnMainThread()) {
            throw new IllegalStateException(strings[0]);
        }
        if (!originals.containsKey(key)) {
            return;
        }

        final View hostView = this.view.get();
        if (hostView == null) {
            return;
        }

        // The capture task receives the view object itself rather than the weak reference.
        this.queue.post(new ViewPropertyCapture(this, key, hostView));
    }

    private void registerListener() {
        View hostView = this.view.get();
        if (hostView == null) return;
        // A listener registration is handed to the queue each time applyState accepts a new state.
        queue.register(hostView, new ListenerRegistration(this, hostView));
    }

    protected WeakReference<View> getViewReference() {
        return view;
    }

    @Override
    public void onValueChanged(ValueKey property, Method method) {
        // Ignores writes made by syncValues, and any repeat notification for a key already being
        // handled.
        if (updating || processingKeys.contains(property)) {
            return;
        }
        try {
            processingKeys.add(property);
            if (Config.enabled) {
                MethodReporter.report(property, method);
            }
            scheduleValue(property);
            updateState();
        } finally {
            processingKeys.remove(property);
        }
    }

    @Override
    public void onAppear() {
        // Reports the elements of the current changes whose type matches one entry of the string
        // table. onDisappear does the same with another entry.
        for (ChangeEntry entry : changes) {
            if (entry.getType().equals(strings[4])) {
                metricTracker.track(entry.getElement());
            }
        }
    }

    @Override
    public void onDisappear() {
        for (ChangeEntry entry : changes) {
            if (entry.getType().equals(strings[18])) {
                metricTracker.track(entry.getElement());
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Messages and JSON keys used across the class, filled once when the class loads.
     */
    private final static String[] strings = new String[26];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
    }

    // XOR-decodes one entry of the string table
    private static String decode(String obfuscationString) {
        char[] charArray = obfuscationString.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char p = charArray[i];
            // The key character is chosen by position modulo 5, so characters 0, 5 and 10 share
            // one key character.
            switch (i % 5) {
                case 0:
                    p ^= 'q';
                    break;
                case 1:
                    p ^= 'e';
                    break;
                case 2:
                    p ^= 'o';
                    break;
                case 3:
                    p ^= ')';
                    break;
                default:
                    p ^= '8';
                    break;
            }
            charArray[i] = p;
        }
        // Interned, so equal results share one String instance.
        return new String(charArray).intern();
    }

}
