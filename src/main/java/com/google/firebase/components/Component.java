/*
 * An immutable description of one component that a container reads: the interfaces it provides,
 * its dependencies, its factory, the events it publishes and its two eager flags. The of() helper
 * builds a component with no dependencies or events and both eager flags false, whose factory
 * ignores the container and returns the same instance every time.
 */
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the interfaces it provides, what it depends on, the factory that creates it, the
 * event types it publishes, and when it is created eagerly.
 */
public final class Component<T> {
    private final Set<Class<? super T>> providedInterfaces;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final Set<Class<?>> publishedEvents;
    private final boolean alwaysEager;
    private final boolean eagerInDefaultApp;

    public Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies, ComponentFactory<T> factory,
            Set<Class<?>> publishedEvents, boolean alwaysEager, boolean eagerInDefaultApp) {
        // These are unmodifiable views, so callers cannot change them through the getters, but a
        // later change to the set that was passed in still shows through.
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
        this.publishedEvents = Collections.unmodifiableSet(publishedEvents);
        this.alwaysEager = alwaysEager;
        this.eagerInDefaultApp = eagerInDefaultApp;
    }

    /**
     * A component that always hands out the given instance.
     */
    @SafeVarargs
    public static <T> Component<T> of(T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        // A HashSet, so an interface named twice is kept only once.
        Set<Class<? super T>> interfaces = new HashSet<>();
        interfaces.add(anInterface);
        Collections.addAll(interfaces, additionalInterfaces);
        return new Component<T>(interfaces, Collections.<Dependency>emptySet(), container -> instance,
                Collections.<Class<?>>emptySet(), false, false);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public Set<Class<?>> getPublishedEvents() {
        return publishedEvents;
    }

    /**
     * ComponentRuntime.initializeEagerComponents creates the component whenever this flag is true.
     */
    public boolean isAlwaysEager() {
        return alwaysEager;
    }

    /**
     * This flag counts only when initializeEagerComponents is called with fromDefaultApp true.
     */
    public boolean isEagerInDefaultApp() {
        return eagerInDefaultApp;
    }
}
