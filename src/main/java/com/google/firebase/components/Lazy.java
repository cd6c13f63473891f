package com.google.firebase.components;

final class Lazy<T> implements app.callback.Provider<T> {
    private static final Object UNINITIALIZED = new Object();

    private volatile app.callback.Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.provider = () -> factory.create(container);
    }

    @Override
    public final T get() {
        // A local variable is needed here to avoid double reading volatile.
        final T result = (T) instance;
        // Double-checked locking: the sentinel UNINITIALIZED means not yet created, so the factory
        // runs at most once.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                T next = (T) instance;
                if (next == UNINITIALIZED) {
                    next = provider.get();
                    instance = next;
                    // Drops the factory so it can be collected.
                    provider = null;
                }
                return next;
            }
        }
        return result;
    }

}
