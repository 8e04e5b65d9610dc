package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the setters of the tracked properties (through the method hooks, when they run) and
 * tells its listeners which view had which setter called. A view class that overrides a setter
 * gets its own override watched when its first view is bound.
 */
public class ViewHelper {
    private static final String TAG = ViewHelper.class.getSimpleName();
    private static final String[] PAGER_CLASSES = {
            "androidx.viewpager.widget.ViewPager",
            "android.support.v4.view.ViewPager"
    };

    private final ViewBinder binder;
    private final List<ElementListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Class<?>> preparedClasses = new HashSet<>();
    private final Set<Method> watched = new HashSet<>();
    private final SetterHook hook = new SetterHook(this);

    public ViewHelper(ViewBinder binder, ClassLoader moduleClassLoader, EvalContext environment) {
        this.binder = binder;
    }

    /** Pagers, whose pages are numbered by place rather than by order. */
    public static boolean isCompatible(View view) {
        return view instanceof android.view.ViewGroup && ViewUtils.isInstanceOf(view, PAGER_CLASSES);
    }

    public void addListener(ElementListener listener) {
        listeners.add(listener);
    }

    /** Watches the setter of a property. */
    public void watch(ValueKey<?, ?, ?> key) {
        try {
            watchMethod(key.getAccessMethod());
        } catch (NoSuchMethodException e) {
            Logger.warningWithThrowable(TAG, key.toString(), e);
        }
    }

    /** Watches the overrides of the tracked setters that the view's class declares. */
    public void prepare(View view) {
        final Class<?> viewClass = view.getClass();
        synchronized (this) {
            if (!preparedClasses.add(viewClass)) {
                return;
            }
        }
        for (ValueKey<?, ?, ?> key : binder.getConfigStore().keysFor(view)) {
            try {
                final Method declared = key.getAccessMethod();
                final Method actual = viewClass.getMethod(declared.getName(), declared.getParameterTypes());
                if (!actual.equals(declared)) {
                    watchMethod(actual);
                }
            } catch (NoSuchMethodException e) {
                Logger.warningWithThrowable(TAG, key.toString(), e);
            }
        }
    }

    private void watchMethod(Method method) {
        synchronized (this) {
            if (!watched.add(method)) {
                return;
            }
        }
        MethodHookManager.addListenerIfAbsent(method, hook);
    }

    /** A watched setter was called on {@code target}. */
    void onSetterCalled(Object target, Method setter) {
        if (!(target instanceof View)) {
            return;
        }
        for (ElementListener listener : listeners) {
            listener.onSetterCalled((View) target, setter);
        }
    }
}
