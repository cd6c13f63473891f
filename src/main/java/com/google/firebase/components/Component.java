package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the interfaces it provides, what it depends on, the factory that creates it, the
 * event types it publishes, and when it is created eagerly.
 */
public final class Component<T> {
    private final Set<Class<? super T>> a;
    private final Set<Dependency> b;
    private final ComponentFactory<T> c;
    private final Set<Class<?>> d;
    private final boolean e;
    private final boolean g;

    public Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies, ComponentFactory<T> factory,
            Set<Class<?>> publishedEvents, boolean alwaysEager, boolean eagerInDefaultApp) {
        a = Collections.unmodifiableSet(providedInterfaces);
        b = Collections.unmodifiableSet(dependencies);
        c = factory;
        d = Collections.unmodifiableSet(publishedEvents);
        e = alwaysEager;
        g = eagerInDefaultApp;
    }

    /**
     * A component that always hands out the given instance.
     */
    @SafeVarargs
    public static <T> Component<T> c(T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> interfaces = new HashSet<>();
        interfaces.add(anInterface);
        Collections.addAll(interfaces, additionalInterfaces);
        return new Component<T>(interfaces, Collections.<Dependency>emptySet(), container -> instance,
                Collections.<Class<?>>emptySet(), false, false);
    }

    public Set<Class<? super T>> e() {
        return a;
    }

    public Set<Dependency> f() {
        return b;
    }

    public ComponentFactory<T> g() {
        return c;
    }

    public Set<Class<?>> h() {
        return d;
    }

    public boolean i() {
        return e;
    }

    public boolean j() {
        return g;
    }
}
