package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class l implements c_2 {
    private final Map<Class<?>, p<?>> b;
    private final n c;
    private final List<a_2<?>> a;

    public l(Executor defaultExecutor, Iterable<e> registrars, a_2<?>... additionalComponents) {
        b = new HashMap<Class<?>, p<?>>();
        c = new n(defaultExecutor);
        List<a_2<?>> components = new ArrayList<a_2<?>>();
        // Registers the shared n instance under its own class and both interfaces it implements.
        components.add(a_2.c(c, n.class, com.google.firebase.events.d_2.class, com.google.firebase.events.c_2.class));
        for (final e registrar : registrars) {
            components.addAll(registrar.getComponents());
        }
        Collections.addAll(components, additionalComponents);
        this.a = Collections.unmodifiableList(m.a(components));
        for (a_2<?> component : this.a) {
            d(component);
        }
        // Runs only after every component is in the map, so declaration order never affects the
        // check.
        c();
    }

    private void c() {
        for (a_2<?> component : a) {
            for (f dependency : component.f()) {
                // Only dependencies whose c() is true must be registered; others may be absent.
                if (dependency.c()) {
                    if (!b.containsKey(dependency.b())) {
                        throw new i(
                                String.format("Unsatisfied dependency for component %s: %s", component, dependency.b()));
                    }
                }
            }
        }
    }

    private <T> void d(final a_2<T> component) {
        final p<T> provider =
                new p<T>(component.g(), new r(component, this));
        // Every interface of a component maps to the same p, so they share one instance.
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
        for (a_2<?> component : a) {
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
        return b_2.a(this, cls);
    }
}
