package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime implements ComponentContainer {
    private final Map<Class<?>, Lazy<?>> b;
    private final EventBus c;
    private final List<Component<?>> a;

    public ComponentRuntime(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
        b = new HashMap<Class<?>, Lazy<?>>();
        c = new EventBus(defaultExecutor);
        List<Component<?>> components = new ArrayList<Component<?>>();
        // Registers the shared EventBus instance under its own class and both interfaces it implements.
        components.add(Component.c(c, EventBus.class, Subscriber.class, Publisher.class));
        for (final ComponentRegistrar registrar : registrars) {
            components.addAll(registrar.getComponents());
        }
        Collections.addAll(components, additionalComponents);
        this.a = Collections.unmodifiableList(ComponentSorter.a(components));
        for (Component<?> component : this.a) {
            d(component);
        }
        // Runs only after every component is in the map, so declaration order never affects the
        // check.
        c();
    }

    private void c() {
        for (Component<?> component : a) {
            for (Dependency dependency : component.f()) {
                // Only dependencies whose c() is true must be registered; others may be absent.
                if (dependency.c()) {
                    if (!b.containsKey(dependency.b())) {
                        throw new MissingDependencyException(
                                String.format("Unsatisfied dependency for component %s: %s", component, dependency.b()));
                    }
                }
            }
        }
    }

    private <T> void d(final Component<T> component) {
        final Lazy<T> provider =
                new Lazy<T>(component.g(), new RestrictedComponentContainer(component, this));
        // Every interface of a component maps to the same Lazy, so they share one instance.
        for (Class<? super T> anInterface : component.e()) {
            b.put(anInterface, provider);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> app.callback.Provider<T> b(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        return (app.callback.Provider<T>) b.get(anInterface);
    }

    public final void e(boolean fromDefaultApp) {
        for (Component<?> component : a) {
            if (component.i() || (component.j() && fromDefaultApp)) {
                // Forces instantiation.
                a((Class) component.e().iterator().next());
            }
        }
        // Delivers events queued before initialization.
        c.c();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public final Object a(Class cls) {
        return AbstractComponentContainer.a(this, cls);
    }
}
