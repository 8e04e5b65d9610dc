/*
 * Tracks screen elements for experiments by mapping each activity, bound object and other object
 * to a lazily created ViewNode and component list, held in three ObjectStores. The constructor
 * connects this tracker to the listener registry, message channel, image cache and experiment
 * manager, and registers every injector on the config store. Config payloads become ScreenConfig
 * lists whose images are loaded with a SectionTask attached, while refreshes, resets and per-view
 * work go to the ViewTaskQueue. Most methods start with the queue's thread and activity checks,
 * and the static access methods forward to the private ones.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {

    static final String TAG = ViewTracker.class.getSimpleName();

    /**
     * Every thread check, activity check, post and flush in this class goes through this queue,
     * which is also told when activities attach and detach.
     */
    final ViewTaskQueue queue;

    /**
     * Built in the constructor over the same queue; it gets the refresh listener, plus the object
     * event listener when method hooks can run.
     */
    ListenerRegistry registry;

    /**
     * Created in the constructor; the view binder and every injector are registered on it before
     * any config payload is handled.
     */
    private ConfigStore configStore;

    /**
     * Built with this tracker and handed only to the view binder.
     */
    private final MetricTracker metricTracker;

    final ViewBinder viewBinder;

    final ImageListener imageListener;

    /**
     * Loads the images for each config list with a SectionTask, and supplies the Resources that
     * injectAll passes on.
     */
    ImageCache imageCache;

    /**
     * Every node created here receives this state, and its nextId numbers each config section.
     */
    ViewState viewState;

    final ExperimentManager experimentManager;

    /**
     * Keyed by Activity; holds each activity's node and component list.
     */
    private final ObjectStore<Activity> activityStore = new ObjectStore<>(true);

    final ObjectStore<Object> objectStore = new ObjectStore<>(true);
    /**
     * Keyed by BoundObject; describeActivity and getBoundObjects read every entry, whichever
     * activity it belongs to.
     */
    ObjectStore<BoundObject> boundStore = new ObjectStore<BoundObject>(false);

    /**
     * Records, per view, whether tracking was enabled for its activity; as a WeakHashMap it does
     * not keep a view reachable by itself.
     */
    final Map<Object, Boolean> visibility = new WeakHashMap<>();
    final LayoutChangeListener changeTracker = new LayoutChangeListener(this);
    /**
     * Read only by isEnabledFor, where false lets every activity through.
     */
    final boolean enabled;

    /**
     * Holds six fragments: two payload field names, one log message, and the first argument for
     * each of the three ComponentFactory calls. The static initializer fills them in slot order.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Uses the same slot-by-slot state machine as the other tables. The default case fills
        // slot 0, cases 0 to 3 fill slots 1 to 4, and case 4 fills slot 5 and then publishes the
        // table.
        String[] table = new String[6];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer:
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            if (length == 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // Each character is XORed with a key chosen by its position modulo 5, so
                        // the five keys repeat along the string.
                        switch (pos % 5) {
                            case 0:
                                key = 94;
                                break;
                            case 1:
                                key = 8;
                                break;
                            case 2:
                                key = 99;
                                break;
                            case 3:
                                key = 67;
                                break;
                            default:
                                key = 50;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        // Only one character is decoded per pass before control returns to the
                        // completeness check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    ready = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = table;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = table;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = table;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = table;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            // The static field sees the table only after all six slots have been
                            // written.
                            strings = table;
                            break outer;
                        default:
                            target[index] = value;
                            target = table;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }

    /**
     * Resources are fetched from the image cache once and shared by the view and drawable
     * injectors. The image cache itself also goes to the drawable and tab injectors, and the
     * remaining injectors need only the config store.
     */
    private static void injectAll(final ConfigStore configStore, final ImageCache imageCache) {
        final Resources r = imageCache.getResources();
        ViewInjector.inject(configStore, r);
        DrawableInjector.inject(configStore, r, imageCache);

        ImageInjector.inject(configStore);
        TextInjector.inject(configStore);

        LinearLayoutInjector.inject(configStore);
        ListInjector.inject(configStore);
        ProgressInjector.inject(configStore);

        CompoundButtonBinder.register(configStore);
        SwitchInjector.inject(configStore);
        SpinnerInjector.inject(configStore);
        SeekBarInjector.inject(configStore);

        TabInjector.inject(configStore, imageCache);
    }

    /**
     * Constructs a {@link ViewTracker}.
     */
    public ViewTracker(final ClassLoader classLoader,
                       final LifecycleSource lifecycleSource,
                       final ApptimizeMessageChannel messageChannel,
                       final EvalContext sdkContext,
                       final ExperimentManager experimentManager,
                       final ViewTaskQueue queue,
                       final ImageCache imageCache,
                       final boolean enabled) {
        viewState = ViewState.create();
        this.queue = queue;
        this.imageCache = imageCache;

        this.experimentManager = experimentManager;
        // The registry shares the tracker's queue, and the refresh listener is the first listener
        // registered on it.
        this.registry = new ListenerRegistry(this.queue, sdkContext);
        this.registry.register(new RefreshListener(this));

        this.configStore = new ConfigStore();
        this.metricTracker = new MetricTracker(this);
        this.viewBinder = new ViewBinder(classLoader, configStore, this.queue, metricTracker, sdkContext);
        this.enabled = enabled;

        // The binder is registered on the config store before injectAll adds the injectors.
        this.configStore.register(viewBinder);

        injectAll(configStore, imageCache);

        // The image listener must exist before it is set on the image cache below.
        this.imageListener = new ImageListener(this, messageChannel, this.queue);

        // The lifecycle source and message channel may be null; without them, no activity watcher
        // or command handler is installed.
        if (lifecycleSource != null) {
            lifecycleSource.addListener(new ActivityWatcher(this));
        }

        if (messageChannel != null) {
            messageChannel.setCommandHandler(new MessageListener(this));
        }

        // imageCache is dereferenced here and in injectAll, so it must not be null;
        // experimentManager is dereferenced too.
        imageCache.setListener(imageListener);

        // A first refresh, which does not flush the queue, is queued only when the experiment
        // manager already has record state.
        if (experimentManager.getExperimentRecordsState() != null) {
            enqueueRefresh(false);
        }

        experimentManager.addExperimentListener(new ExperimentListener(this));

        // The object event and element listeners are added only when MethodHookManager.canRun
        // returns true.
        if (MethodHookManager.canRun()) {
            this.registry.register(new ObjectEventListener(this));
            this.viewBinder.getViewHelper().addListener(new ElementListener(this));
        }
    }

    /**
     * Queues an ExperimentRefreshTask that carries the flush flag; no refresh work runs on the
     * calling thread.
     */
    private void enqueueRefresh(final boolean flush) {
        queue.enqueue(new ExperimentRefreshTask(this, flush));
    }

    /**
     * Creates a JSON description of an activity.
     * @return a JSON array of the activity's view nodes, empty if not enabled for it
     */
    public JSONArray describeActivity(final Activity ofActivity) throws JSONException {
        final int flag = ViewTaskQueue.flag;
        queue.checkActivity(ofActivity);
        queue.checkThread();
        final JSONArray jsonArray = new JSONArray();
        // A disabled activity yields an empty array, and no activity node is created for it.
        if (isEnabledFor(ofActivity)) {
            jsonArray.put(getOrCreateActivityNode(ofActivity).toJson());
        } else {
            return jsonArray;
        }
        // Every bound node is appended after the activity node, including nodes from other
        // activities, because boundStore is not filtered by activity.
        for (final ViewNode node: boundStore.values()) {
            jsonArray.put(node.toJson());
            if (flag != 0) break;
        }
        return jsonArray;
    }

    /**
     * Returns the cached node for the activity, or creates one with the shared view state and
     * binder, so repeated calls return the same node.
     */
    private ViewNode getOrCreateActivityNode(final Activity key) {
        queue.checkActivity(key);
        queue.checkThread();
        final ViewNode viewNode = activityStore.get(key);
        if (viewNode != null) {
            return viewNode;
        } else {
            final ViewNode node = ViewNode.create(key, viewState, viewBinder);
            activityStore.put(key, node);
            return node;
        }
    }

    private ViewNode getOrCreateBoundNode(final Activity activity, final BoundObject view, final View parent) {
        // Unlike the activity lookup, this checks only the thread, not which activity is current.
        queue.checkThread();
        final ViewNode viewNode = boundStore.get(view);
        if (viewNode != null) {
            return viewNode;
        } else {
            final ViewNode node = ViewNode.createBound(view, activity, parent, viewState, viewBinder);
            boundStore.put(view, node);
            return node;
        }
    }

    /**
     * Cached per object like the other lookups; the parent and id matter only on the first call,
     * when the node is created.
     */
    final ViewNode getOrCreateObjectNode(final Object object, final View parent, final Integer id) {
        queue.checkThread();
        final ViewNode viewNode = objectStore.get(object);
        if (viewNode != null) {
            return viewNode;
        }
        final ViewNode node = ViewNode.createObject(object, parent, id, viewState, viewBinder);
        objectStore.put(object, node);
        return node;
    }

    /**
     * Builds and caches a one-component list for the activity on the first call; later calls, and
     * untrackActivity, get that same list.
     */
    final List<Component> getComponents(final Activity activity) {
        queue.checkActivity(activity);
        queue.checkThread();
        final List<Component> list = activityStore.getList(activity);
        if (list != null) {
            return list;
        }

        // The activity's class is named, with no parent class.
        final Component component = ComponentFactory.create(strings[3], activity.getClass(), null);

        final ActivityComponentList newList = new ActivityComponentList(component);
        activityStore.putList(activity, newList);
        return newList;
    }

    private List<Component> getBoundComponents(final Activity parent, final BoundObject view) {
        queue.checkThread();
        final List<Component> list = boundStore.getList(view);
        if (list != null) {
            return list;
        }

        // The bound object's class is named, with the owning activity's class as parent.
        final Component component = ComponentFactory.create(strings[4], view.getObject().getClass(), parent.getClass());

        final ActivityComponentList newList = new ActivityComponentList(component);

        boundStore.putList(view, newList);
        return newList;
    }

    private List<Component> getObjectComponents(final Object parent, final Integer id) {
        queue.checkThread();
        final List<Component> list = objectStore.getList(parent);
        if (list != null) {
            return list;
        }

        // Object components also carry the id, and have no parent class.
        final Component component = ComponentFactory.createWithId(strings[5], parent.getClass(), null, id);

        final ActivityComponentList newList = new ActivityComponentList(component);

        objectStore.putList(parent, newList);
        return newList;
    }

    /**
     * Unwraps each bound key to its underlying object, in the order the store yields its keys.
     */
    public List<Object> getBoundObjects() {
        final int flag = ViewTaskQueue.flag;
        final List<Object> ret = new ArrayList<>();
        for (final BoundObject o: boundStore.keys()) {
            ret.add(o.getObject());
            if (flag != 0) break;
        }
        return ret;
    }

    /**
     * Nodes come in a fixed order: activities first, then bound objects, then other objects.
     */
    final List<ViewNode> getAllNodes() {
        final List<ViewNode> list = new ArrayList<>();
        list.addAll(activityStore.values());
        list.addAll(boundStore.values());
        list.addAll(objectStore.values());
        return list;
    }

    final void refreshAll() {
        // Unlike the constructor's refresh, this flushes the queue first and creates the refresh
        // task with flush set to true.
        queue.flush();
        enqueueRefresh(true);
    }

    final void resetAll() {
        // Posts a ResetNodesTask; no node is touched on the calling thread.
        queue.post(new ResetNodesTask(this));
    }

    private void handleConfig(final Activity activity, final JSONObject payload) {

        queue.checkActivity(activity);
        queue.checkThread();
        // optString returns an empty string when the field is missing, so the image listener's key
        // is replaced every time.
        imageListener.setKey(payload.optString(strings[1]));
        try {
            // getJSONArray throws when the field is missing or is not an array; the exception is
            // logged and no images are loaded.
            final List<ScreenConfig> configs = ScreenConfig.fromJsonArray(payload.getJSONArray(strings[0]));

            // A fresh section id is taken before loading, so the SectionTask passed to
            // imageCache.load carries it along with the configs.
            final Integer sectionId = viewState.nextId();
            imageCache.load(configs, new SectionTask(this, sectionId, configs));

        } catch (final JSONException e) {
            Logger.infoAlwaysWithThrowable(TAG, strings[2], e);
        }
        // Runs outside the try, so the image listener is flushed whether or not parsing succeeded.
        imageListener.flush();
    }

    private void applyObject(final JSONObject payload) {
        imageListener.handleResponse(payload);
    }

    private void attachNode(final ViewNode node, final View view) {
        queue.checkThread();
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // Each call adds a new layout listener and a new scroll listener to the observer; a null
        // observer skips this step.
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutChangeListener(this));
            observer.addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        // A null node still gets the listeners and the flush; only the state update is skipped.
        if (node != null) {
            node.update(viewState);
        }
        imageListener.flush();
    }

    final void flush() {
        imageListener.flush();
    }

    final void onActivityAttached(final Activity activity) {

        // The queue is told about the activity before the AttachTask is posted.
        queue.attach(activity);
        queue.post(new AttachTask(this));
    }

    private void untrackActivity(final Activity activity) {
        // Components exist only if getComponents ran for this activity; otherwise there is nothing
        // to untrack.
        final List<Component> components = activityStore.getList(activity);
        if (components != null) {
            experimentManager.untrackKeys(components);
        }
    }

    final void onActivityDetached(final Activity activity) {
        // Only detaches the activity from the queue; its node and component entries remain in
        // activityStore.
        queue.detach(activity);
    }

    private void putVisibility(final Object view, final Activity activity) {
        // Stores the activity's current enabled result for the view, overwriting any earlier
        // entry.
        visibility.put(view, this.isEnabledFor(activity));
    }

    private void trackObject(final Object view) {
        // Tracks keys only for objects whose components were already built by getObjectComponents.
        final List<Component> components = objectStore.getList(view);
        if (components != null) {
            experimentManager.trackKeys(components);
        }
    }

    private void postObjectView(final Object view, final View parent, final Integer id) {
        // Posts the view, parent and id as a task; nothing is created on the calling thread.
        queue.post(new FragmentRunnable(this, view, parent, id));
    }

    private void untrackObject(final Object view) {
        final List<Component> components = objectStore.getList(view);
        if (components != null) {
            experimentManager.untrackKeys(components);
        }
    }

    private void postBoundView(final BoundObject view, final View parent) {
        queue.post(new BoundViewTask(this, view, parent));
    }

    private void untrackBound(final BoundObject view) {
        // Untracks the components if any were built, then posts a BoundRemoveTask for the view in
        // either case.
        final List<Component> components = boundStore.getList(view);
        if (components != null) {
            experimentManager.untrackKeys(components);
        }
        queue.post(new BoundRemoveTask(this, view));
    }

    /**
     * For example, with enabled false, every activity passes; with enabled true, an activity
     * passes only if AppUtils reports it as explicitly enabled.
     */
    final boolean isEnabledFor(final Activity activity) {
        return !enabled || AppUtils.isExplicitlyEnabled(activity);
    }

    /**
     * Each static helper forwards directly to one private method, with the tracker passed
     * explicitly so other classes in the package can call it.
     */
    static ViewNode accessActivityNode(final ViewTracker tracker, final Activity activity) {
        return tracker.getOrCreateActivityNode(activity);
    }

    static void accessAttachNode(final ViewTracker tracker, final ViewNode node, final View view) {
        tracker.attachNode(node, view);
    }

    /**
     * Returns the same cached list as the private method, typed as a raw List.
     */
    static List accessObjectComponents(final ViewTracker tracker, final Object parent, final Integer id) {
        return tracker.getObjectComponents(parent, id);
    }

    static ViewNode accessBoundNode(final ViewTracker tracker, final Activity activity, final BoundObject view, final View parent) {
        return tracker.getOrCreateBoundNode(activity, view, parent);
    }

    static List accessBoundComponents(final ViewTracker tracker, final Activity parent, final BoundObject view) {
        return tracker.getBoundComponents(parent, view);
    }

    static void accessUntrackActivity(final ViewTracker tracker, final Activity activity) {
        tracker.untrackActivity(activity);
    }

    static void accessPutVisibility(final ViewTracker tracker, final Object view, final Activity activity) {
        tracker.putVisibility(view, activity);
    }

    static void accessTrackObject(final ViewTracker tracker, final Object view) {
        tracker.trackObject(view);
    }

    static void accessPostObjectView(final ViewTracker tracker, final Object view, final View parent, final Integer id) {
        tracker.postObjectView(view, parent, id);
    }

    static void accessUntrackObject(final ViewTracker tracker, final Object view) {
        tracker.untrackObject(view);
    }

    static void accessPostBoundView(final ViewTracker tracker, final BoundObject view, final View parent) {
        tracker.postBoundView(view, parent);
    }

    static void accessUntrackBound(final ViewTracker tracker, final BoundObject view) {
        tracker.untrackBound(view);
    }

    static void accessHandleConfig(final ViewTracker tracker, final Activity activity, final JSONObject payload) {
        tracker.handleConfig(activity, payload);
    }

    static void accessApplyObject(final ViewTracker tracker, final JSONObject payload) {
        tracker.applyObject(payload);
    }

    static void accessEnqueueRefresh(final ViewTracker tracker, final boolean flush) {
        tracker.enqueueRefresh(flush);
    }
}
