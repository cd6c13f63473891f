/*
 * Wraps a container so that a component reaches only what it declared. The constructor splits its
 * dependencies into interfaces allowed through get and interfaces allowed through getProvider, and
 * adds Publisher when the component declares published events. Each lookup checks its own set and
 * throws IllegalArgumentException before reaching the delegate. A Publisher obtained through get
 * is wrapped so that it accepts only the declared event types.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {

    private final Set<Class<?>> allowedDirectInterfaces;
    private final Set<Class<?>> allowedProviderInterfaces;
    private final Set<Class<?>> allowedPublishedEvents;
    private final ComponentContainer delegateContainer;

    RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
        final Set<Class<?>> dependencies = new HashSet<>();
        final Set<Class<?>> providers = new HashSet<>();
        for (Dependency dependency : component.getDependencies()) {
            // Each dependency is allowed through one path: direct ones only via get, the rest only
            // via getProvider.
            if (dependency.isDirectInjection()) {
                dependencies.add(dependency.getInterface());
            } else {
                providers.add(dependency.getInterface());
            }
        }

        // Components that publish events may also request the event interface.
        if (!component.getPublishedEvents().isEmpty()) {
            // Publisher goes into the direct set only, so getProvider(Publisher.class) is still
            // refused unless it was declared as a provider dependency.
            dependencies.add(Publisher.class);
        }

        this.allowedDirectInterfaces = Collections.unmodifiableSet(dependencies);
        this.allowedProviderInterfaces = Collections.unmodifiableSet(providers);
        this.allowedPublishedEvents = component.getPublishedEvents();
        this.delegateContainer = container;
    }

    @Override
    public final <T> T get(Class<T> anInterface) {
        if (!allowedDirectInterfaces.contains(anInterface)) {
            throw new IllegalArgumentException(
                    String.format("Requesting %s is not allowed.", anInterface));
        }

        final T result = delegateContainer.get(anInterface);
        // The delegate is asked first, so each get(Publisher.class) returns a new
        // RestrictedPublisher wrapped around the delegate's result.
        if (anInterface.equals(Publisher.class)) {
            return (T) new RestrictedPublisher(allowedPublishedEvents, (Publisher) result);
        }

        return result;
    }

    @Override
    public final <T> app.callback.Provider<T> getProvider(Class<T> anInterface) {
        if (!allowedProviderInterfaces.contains(anInterface)) {
            throw new IllegalArgumentException(
                    String.format("Requesting Provider<%s> is not allowed.", anInterface));
        }
        return delegateContainer.getProvider(anInterface);
    }

    /**
     * Matching is by exact event type: the set lookup uses Class equality, so an event whose
     * getType is a subclass of a declared type is still refused.
     */
    static final class RestrictedPublisher implements Publisher {
        private final Publisher delegate;
        private final Set<Class<?>> allowedPublishedEvents;

        public RestrictedPublisher(Set<Class<?>> publishedEvents, Publisher delegate) {
            this.delegate = delegate;
            this.allowedPublishedEvents = publishedEvents;
        }

        @Override
        public void publish(Event<?> event) {
            // A component may publish only the event types it declares.
            if (!allowedPublishedEvents.contains(event.getType())) {
                throw new IllegalArgumentException(
                        String.format("Attempting to publish an undeclared event %s.", event));
            }
            delegate.publish(event);
        }

    }
}
