package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of objects that show views of their own to the tracker's listeners, on the
 * main thread: objects inside an activity (fragments, pages: {@link ObjectStateListener}) and
 * objects bound to views over it (dialogs: {@link ObjectViewListener}). Keeps the position
 * each object has in its container, if it has one.
 */
public class ListenerRegistry {
    private static final String TAG = ListenerRegistry.class.getSimpleName();
    private static final String[] FRAGMENT_CLASSES = {
            "androidx.fragment.app.Fragment",
            "android.support.v4.app.Fragment",
            "android.app.Fragment"
    };

    private final ViewTaskQueue queue;
    private final EvalContext environment;
    private final List<ObjectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<ObjectViewListener> viewListeners = new CopyOnWriteArrayList<>();
    private final Map<Object, Integer> positions = new WeakHashMap<>();

    /** The positions of the objects at one moment. */
    public static class Positions {
        private final Map<Object, Integer> positions;

        Positions(Map<Object, Integer> positions) {
            this.positions = positions;
        }

        public Integer lookup(Object object) {
            return positions.get(object);
        }
    }

    public ListenerRegistry(ViewTaskQueue queue, EvalContext environment) {
        this.queue = queue;
        this.environment = environment;
        installHooks();
    }

    /** Hooks the methods that show and remove fragments and show dialogs, when the hooks run. */
    private void installHooks() {
        if (!MethodHookManager.canRun()) {
            return;
        }
        for (String name : FRAGMENT_CLASSES) {
            final Class<?> fragmentClass;
            try {
                fragmentClass = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            MethodHookManager.addListenerToMethods(fragmentClass, "onResume", new ObjectHook(this, ObjectHook.SHOWN));
            MethodHookManager.addListenerToMethods(fragmentClass, "onHiddenChanged", new ObjectHook(this, ObjectHook.SHOWN));
            MethodHookManager.addListenerToMethods(fragmentClass, "onDestroyView", new ObjectHook(this, ObjectHook.REMOVED));
        }
        MethodHookManager.addListenerToMethods(Dialog.class, "show", new ObjectHook(this, ObjectHook.BOUND));
    }

    /** A hooked method ran on {@code target}. */
    void onHooked(int kind, Object target) {
        switch (kind) {
            case ObjectHook.SHOWN:
                final Object activity = call(target, "getActivity");
                if (activity instanceof Activity) {
                    objectAdded(target, (Activity) activity);
                }
                final Object view = call(target, "getView");
                objectChanged(target, view instanceof View ? (View) view : null);
                break;
            case ObjectHook.REMOVED:
                objectRemoved(target);
                break;
            default:
                final Window window = ((Dialog) target).getWindow();
                objectBound(target, window == null ? null : window.getDecorView());
                break;
        }
    }

    private static Object call(Object target, String getter) {
        try {
            return target.getClass().getMethod(getter).invoke(target);
        } catch (ReflectiveOperationException e) {
            Logger.warningWithThrowable(TAG, getter, e);
            return null;
        }
    }

    public void register(ObjectStateListener listener) {
        stateListeners.add(listener);
    }

    public void register(ObjectViewListener listener) {
        viewListeners.add(listener);
    }

    public synchronized Positions snapshot() {
        return new Positions(new WeakHashMap<>(positions));
    }

    public synchronized void setPosition(Object object, Integer position) {
        if (position == null) {
            positions.remove(object);
        } else {
            positions.put(object, position);
        }
    }

    /** An object was added to an activity. */
    public void objectAdded(final Object object, final Activity activity) {
        queue.post(new Runnable() {
            @Override
            public void run() {
                for (ObjectStateListener listener : stateListeners) {
                    listener.onActivityChanged(object, activity);
                    listener.onObjectAdded(object);
                }
            }
        });
    }

    /** An object was shown, or changed what it shows, with this view (null if it has none yet). */
    public void objectChanged(final Object object, final View view) {
        queue.post(new Runnable() {
            @Override
            public void run() {
                for (ObjectStateListener listener : stateListeners) {
                    listener.onObjectChanged(object);
                    listener.onViewChanged(object, view);
                }
            }
        });
    }

    /** An object was removed from its activity. */
    public void objectRemoved(final Object object) {
        setPosition(object, null);
        queue.post(new Runnable() {
            @Override
            public void run() {
                for (ObjectStateListener listener : stateListeners) {
                    listener.onObjectRemoved(object);
                }
            }
        });
    }

    /** An object was bound over the activity and shows this view (null until it has one). */
    public void objectBound(final Object object, final View view) {
        final BoundObject bound = new BoundObject(object);
        queue.post(new Runnable() {
            @Override
            public void run() {
                for (ObjectViewListener listener : viewListeners) {
                    listener.onObjectBound(bound);
                    if (view != null) {
                        listener.onViewBound(bound, view);
                    }
                }
            }
        });
    }
}
