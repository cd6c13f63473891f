package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class r implements c_2 {

    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final Set<Class<?>> c;
    private final c_2 d;

    r(com.google.firebase.components.a_2<?> component, c_2 container) {
        final Set<Class<?>> dependencies = new HashSet<>();
        final Set<Class<?>> providers = new HashSet<>();
        for (f dependency : component.f()) {
            if (dependency.d()) {
                dependencies.add(dependency.b());
            } else {
                providers.add(dependency.b());
            }
        }

        // Components that publish events may also request the event interface.
        if (!component.h().isEmpty()) {
            dependencies.add(com.google.firebase.events.c_2.class);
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
        if (anInterface.equals(com.google.firebase.events.c_2.class)) {
            return (T) new a_2(c, (com.google.firebase.events.c_2) result);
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

    static final class a_2 implements com.google.firebase.events.c_2 {
        private final com.google.firebase.events.c_2 a;
        private final Set<Class<?>> b;

        public a_2(Set<Class<?>> publishedEvents, com.google.firebase.events.c_2 delegate) {
            this.a = delegate;
            this.b = publishedEvents;
        }

        @Override
        public void a(com.google.firebase.events.a_2<?> event) {
            // A component may publish only the event types it declares.
            if (!b.contains(event.a())) {
                throw new IllegalArgumentException(
                        String.format("Attempting to publish an undeclared event %s.", event));
            }
            a.a(event);
        }

    }
}
