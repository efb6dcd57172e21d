/*
 * Finds startup initializer classes named in a meta-data Bundle and runs each one, creating its
 * dependencies first. A process-wide instance, built lazily, caches results keyed by class, so a
 * component already created is reused rather than built again. Initialization walks dependencies
 * depth first and tracks the classes in progress to detect cycles. Failures are wrapped in
 * StartupException.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import tracing.ListCollectors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InitializerRegistry {

    //volatile for the double-checked locking in getInstance
    public static volatile InitializerRegistry instance;

    /**
     * Guards only the creation of the singleton, while initialize locks on the instance itself.
     */
    public static final Object lock = new Object();

    /**
     * Maps each initialized component class to the value its create method returned.
     */
    public final HashMap results;

    /**
     * Component classes found in meta-data. It is never cleared, so a second discovery call adds
     * to it and loops over everything again, though cached results skip recreation.
     */
    public final HashSet discovered;

    public final Context appContext;

    public InitializerRegistry(final Context context) {
        appContext = context.getApplicationContext();
        discovered = new HashSet<>();
        results = new HashMap<>();
    }

    public static InitializerRegistry getInstance(final Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InitializerRegistry(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null bundle does nothing. Keys whose value equals the marker string are loaded as classes.
     * An unknown class name aborts with StartupException, and classes that do not implement
     * Initializer are skipped.
     */
    public final void discoverInitializers(Bundle metadata) {
        //String resource whose value marks the meta-data entries naming initializers
        String autoValue = appContext.getString(2131755116);
        if (metadata != null) {
            try {
                HashSet initializing = new HashSet<>();
                //Retrieve all meta-data keys
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    if (autoValue.equals(metadata.getString(key, null))) {
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer> component =
                                (Class<? extends Initializer>) clazz;
                            discovered.add(component);
                        }
                    }
                }
                // Every key is scanned before any initializer runs. One in-progress set, empty at
                // the start, is shared across this whole pass.
                for (Class<?> component : (HashSet<Class<?>>) discovered) {
                    initialize(component, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * Recursive: each dependency not yet in results is initialized first, so create runs only
     * after all of its dependencies have results.
     */
    public final synchronized void initialize(Class<?> component, HashSet initializing) {
        try {
            if (ListCollectors.isTracingEnabled()) {
                Trace.beginSection(component.getSimpleName());
            }
            // Seeing a class that is already in progress means the dependency chain led back to
            // it. For example, if A depends on B and B on A: initializing A adds A, recursion goes
            // into B, and B's recursion into A hits this check.
            if (initializing.contains(component)) {
                String message = String.format(
                    "Cannot initialize %s. Cycle detected.",
                    component.getName());
                throw new IllegalStateException(message);
            }
            Object result = null;
            if (!results.containsKey(component)) {
                initializing.add(component);
                try {
                    @SuppressWarnings("unchecked") Class<Initializer> clazz =
                        (Class<Initializer>) component;
                    // Needs an accessible no-argument constructor, and any reflection failure
                    // comes out as StartupException.
                    Initializer initializer =
                        clazz.getDeclaredConstructor(null).newInstance(null);
                    List dependencies =
                        initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!results.containsKey(dependency)) {
                                initialize(dependency, initializing);
                            }
                        }
                    }

                    result = initializer.create(appContext);
                    // Removed from the in-progress set only after create succeeds. After that,
                    // later references to it find the cached result instead of reaching the cycle
                    // check.
                    initializing.remove(component);
                    results.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = results.get(component);
            }
        } finally {
            Trace.endSection();
        }
    }
}
