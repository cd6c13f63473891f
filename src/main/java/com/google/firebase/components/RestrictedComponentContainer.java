package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {

    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final Set<Class<?>> c;
    private final ComponentContainer d;

    RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
        final Set<Class<?>> dependencies = new HashSet<>();
        final Set<Class<?>> providers = new HashSet<>();
        for (Dependency dependency : component.f()) {
            if (dependency.d()) {
                dependencies.add(dependency.b());
            } else {
                providers.add(dependency.b());
            }
        }

        // Components that publish events may also request the event interface.
        if (!component.h().isEmpty()) {
            dependencies.add(Publisher.class);
        }

        this.a = Collections.unmodifiableSet(dependencies);
        this.b = Collections.unmodifiableSet(providers);
        this.c = component.h();
        this.d = container;
    }

    @Override
    public final <T> T a(Class<T> anInterface) {
        if (!a.contains(anInterface)) {
            throw new IllegalArgumentException(
                    String.format("Requesting %s is not allowed.", anInterface));
        }

        final T result = d.a(anInterface);
        if (anInterface.equals(Publisher.class)) {
            return (T) new RestrictedPublisher(c, (Publisher) result);
        }

        return result;
    }

    @Override
    public final <T> app.callback.Provider<T> b(Class<T> anInterface) {
        if (!b.contains(anInterface)) {
            throw new IllegalArgumentException(
                    String.format("Requesting Provider<%s> is not allowed.", anInterface));
        }
        return d.b(anInterface);
    }

    static final class RestrictedPublisher implements Publisher {
        private final Publisher a;
        private final Set<Class<?>> b;

        public RestrictedPublisher(Set<Class<?>> publishedEvents, Publisher delegate) {
            this.a = delegate;
            this.b = publishedEvents;
        }

        @Override
        public void a(Event<?> event) {
            // A component may publish only the event types it declares.
            if (!b.contains(event.a())) {
                throw new IllegalArgumentException(
                        String.format("Attempting to publish an undeclared event %s.", event));
            }
            a.a(event);
        }

    }
}
