package com.google.firebase.components;

final class Lazy<T> implements app.callback.Provider<T> {
    private static final Object c = new Object();

    private volatile app.callback.Provider<T> b;
    private volatile Object a = c;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.b = () -> factory.a(container);
    }

    @Override
    public final T get() {
        // A local variable is needed here to avoid double reading volatile.
        final T result = (T) a;
        // Double-checked locking: the sentinel c means not yet created, so the factory runs at
        // most once.
        if (result == c) {
            synchronized (this) {
                T next = (T) a;
                if (next == c) {
                    next = b.get();
                    a = next;
                    // Drops the factory so it can be collected.
                    b = null;
                }
                return next;
            }
        }
        return result;
    }

}
