/*
 * Builds a container from the registrars' components plus any extra ones. The shared EventBus is
 * added first, then the whole list is ordered by ComponentSorter. Each provided interface maps to
 * a Lazy that wraps the component's factory together with a RestrictedComponentContainer, so
 * instances are created on first lookup. The construction order is: register every component, then
 * check required dependencies. Afterwards initializeEagerComponents may force creation of eager
 * components, and only then does it let pending events through.
 */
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
    /**
     * Keyed by interface. If two components provide the same interface, the one registered later
     * in sorted order replaces the earlier one.
     */
    private final Map<Class<?>, Lazy<?>> lazyInstanceMap;
    private final EventBus eventBus;
    private final List<Component<?>> components;

    public ComponentRuntime(Executor defaultExecutor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
        lazyInstanceMap = new HashMap<Class<?>, Lazy<?>>();
        eventBus = new EventBus(defaultExecutor);
        List<Component<?>> components = new ArrayList<Component<?>>();
        // Registers the shared EventBus instance under its own class and both interfaces it implements.
        components.add(Component.of(eventBus, EventBus.class, Subscriber.class, Publisher.class));
        for (final ComponentRegistrar registrar : registrars) {
            components.addAll(registrar.getComponents());
        }
        Collections.addAll(components, additionalComponents);
        // The sorted order sets both the registration order, which decides such replacements, and
        // the order in which eager components are created.
        this.components = Collections.unmodifiableList(ComponentSorter.sorted(components));
        for (Component<?> component : this.components) {
            register(component);
        }
        // Runs only after every component is in the map, so declaration order never affects the
        // check.
        validateDependencies();
    }

    private void validateDependencies() {
        for (Component<?> component : components) {
            for (Dependency dependency : component.getDependencies()) {
                // Only dependencies whose isRequired() is true must be registered; others may be absent.
                if (dependency.isRequired()) {
                    // Checks only that some component provides the interface; nothing is created
                    // here.
                    if (!lazyInstanceMap.containsKey(dependency.getInterface())) {
                        throw new MissingDependencyException(
                                String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                    }
                }
            }
        }
    }

    private <T> void register(final Component<T> component) {
        // The factory receives the restricted view rather than this runtime, so its lookups go
        // through that per-component container.
        final Lazy<T> provider =
                new Lazy<T>(component.getFactory(), new RestrictedComponentContainer(component, this));
        // Every interface of a component maps to the same Lazy, so they share one instance.
        for (Class<? super T> anInterface : component.getProvidedInterfaces()) {
            lazyInstanceMap.put(anInterface, provider);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> app.callback.Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Returns null for an interface no component provides; get then passes that null on.
        return (app.callback.Provider<T>) lazyInstanceMap.get(anInterface);
    }

    public final void initializeEagerComponents(boolean fromDefaultApp) {
        for (Component<?> component : components) {
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && fromDefaultApp)) {
                // Forces instantiation.
                get(component.getProvidedInterfaces().iterator().next());
            }
        }
        // Delivers events queued before initialization.
        eventBus.enablePublishingAndFlushPending();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public final Object get(Class cls) {
        // With a raw Class this returns the provider's instance, or null if no component provides
        // it.
        return AbstractComponentContainer.get(this, cls);
    }
}
