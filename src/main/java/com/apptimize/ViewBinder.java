/*
 * Maps Android views to TrackedNode holders and creates the right kind of holder for each view.
 * bindView reuses a view's existing holder or builds a new one by view kind, and rebindView
 * installs a ReplacingViewBinding. Each new holder is registered through putHolder before
 * refreshChildren is called. Every holder is constructed with this binder, and the getters expose
 * the config store, task queue, metric tracker and view helper.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewBinder {
    /**
     * Class name and log message used by isTrackable, built by decode at class load.
     */
    private static final String[] STRINGS = {
            decode(""), decode("")
    };
    private static final String TAG = ViewBinder.class.getSimpleName();
    private final ConfigStore configStore;
    private final ViewTaskQueue queue;
    private final MetricTracker metricTracker;
    private final AdapterViewWatcher adapterWatcher;
    private final EvalContext environment;
    private final ViewHelper viewHelper;
    public static int instanceCount;
    /**
     * WeakHashMap holds its keys weakly, so an entry disappears once its view is no longer
     * strongly reachable elsewhere; the map is touched only inside the synchronized putHolder and
     * getHolder.
     */
    private final Map<View, TrackedNode> holdersByView = new WeakHashMap<>();

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String s) {
        // XORs each character with one of five masks chosen by its position modulo 5.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Creates its own AdapterViewWatcher and ViewHelper, each given this binder and the
     * environment.
     */
    public ViewBinder(ClassLoader moduleClassloader, ConfigStore configStore, ViewTaskQueue queue, MetricTracker metricTracker, EvalContext environment) {
        this.configStore = configStore;
        this.queue = queue;
        this.metricTracker = metricTracker;
        this.adapterWatcher = new AdapterViewWatcher(this, environment);
        this.viewHelper = new ViewHelper(this, moduleClassloader, environment);
        this.environment = environment;
        if (Logger.logCount != 0) {
            instanceCount++;
        }
    }

    /**
     * Checks the given {@link View} against a class resolved by name.
     *
     * @param view             the view to check
     * @return {@code false} if the view is an instance of the resolved class,
     * {@code true} otherwise or if the class can't be resolved
     */
    public boolean isTrackable(View view) {
        // The class is looked up on every call; if it can't be found, a warning is logged and the
        // view counts as trackable.
        try {
            Class<?> klass = Class.forName(STRINGS[0]);
            return !klass.isInstance(view);
        } catch (ClassNotFoundException e) {
            Logger.warningWithThrowable(TAG, STRINGS[1], e);
            return true;
        }
    }

    public TrackedNode bindView(View view, Bindable bindable, Integer index) {
        int flag = instanceCount;
        // prepare runs on every call, whether or not the view already has a holder.
        viewHelper.prepare(view);

        TrackedNode holder = getHolder(view);
        if (holder == null) {
            // An AdapterView gets an AdapterViewBinding that adapterWatcher also watches, so the
            // watcher and the map share the same binding.
            if (view instanceof AdapterView) {
                AdapterView adapterView = (AdapterView) view;
                holder = new AdapterViewBinding(adapterView, bindable, index, this);
                adapterWatcher.watch(adapterView, (AdapterViewBinding)holder);
                if (flag == 0) {
                    putHolder(view, holder);
                    holder.refreshChildren();
                    return holder;
                }
            }
            // A ViewGroup that ViewGroupHelper supports gets a ChildViewCollector for its
            // children.
            if (ViewGroupHelper.isSupported(view)) {
                holder = new ChildViewCollector((ViewGroup)view, bindable, index, this);
                if (flag == 0) {
                    putHolder(view, holder);
                    holder.refreshChildren();
                    return holder;
                }
            }
            // Views that ViewHelper reports as compatible get a CompatViewBinding.
            if (ViewHelper.isCompatible(view)) {
                holder = new CompatViewBinding(view, bindable, index, this);
                if (flag == 0) {
                    putHolder(view, holder);
                    holder.refreshChildren();
                    return holder;
                }
            }
            // ViewNode is used when no earlier branch has returned.
            holder = new ViewNode(view, bindable, index, this);
            putHolder(view, holder);
            holder.refreshChildren();
            return holder;
        } else {
            // An existing holder is updated in place with the new bindable and index instead of
            // being replaced.
            holder.bind(bindable, index);
            return holder;
        }
    }

    public TrackedNode rebindView(View view, Bindable bindable, Integer index) {
        TrackedNode holder = getHolder(view);
        // An existing ReplacingViewBinding is reused: it is bound with a null index and then given
        // the index through setPosition.
        if (holder != null && holder instanceof ReplacingViewBinding) {
            holder.bind(bindable, null);
            ((ReplacingViewBinding)holder).setPosition(index);
            return holder;
        }

        // Replacing a container is reported as CONTAINER_REPLACED but still goes ahead,
        // overwriting any other kind of holder already stored for the view.
        if (view instanceof AdapterView || ViewGroupHelper.isSupported(view)) {
            environment.getErrorReporter().report(ErrorCode.CONTAINER_REPLACED);
        }

        holder = new ReplacingViewBinding(view, bindable, index, this);
        putHolder(view, holder);
        holder.refreshChildren();
        return holder;
    }

    /**
     * Both accessors synchronize on this binder, because WeakHashMap is not thread-safe.
     */
    synchronized public void putHolder(View view, TrackedNode holder) {
        holdersByView.put(view, holder);
    }

    synchronized public TrackedNode getHolder(View view) {
        return holdersByView.get(view);
    }

    public ConfigStore getConfigStore() {
        return this.configStore;
    }

    /**
     * Returns this object's {@link ViewTaskQueue}.
     *
     * @return the value of field {@link #queue}
     */
    public ViewTaskQueue getQueue() {
        return queue;
    }

    public MetricTracker getMetricTracker() {
        return this.metricTracker;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }
}
