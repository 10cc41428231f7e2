package com.belvatix;

import java.util.Optional;

import net.neoforged.bus.api.IEventBus;

/**
 * Optional hooks into the development-only test classes, looked up by reflection so production
 * code runs unchanged when they are missing.
 */
public final class DevHooks {
    /** The package the test classes live under. */
    public static final String TESTS = "com.belvatix.test.";

    /** Calls the class's static {@code register(IEventBus)}, when the class is present. */
    public static void register(String className, IEventBus modEventBus) {
        // Absent classes are skipped silently, but a present class lacking a public static
        // register(IEventBus) throws. The name is used as given, with TESTS not prepended.
        Optional.ofNullable(find(className)).ifPresent(test -> {
            try {
                // The null receiver fits only a static method. An exception thrown inside register
                // arrives as InvocationTargetException, which the catch below also wraps.
                test.getMethod("register", IEventBus.class).invoke(null, modEventBus);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not register " + className, e);
            }
        });
    }

    /** Runs a static no-argument method of the class, when the class is present. */
    public static void run(String fullClassName, String method) {
        // Same contract as register: a missing class is a no-op, while a missing method or a
        // throwing one ends in IllegalStateException.
        Optional.ofNullable(find(fullClassName)).ifPresent(test -> {
            try {
                test.getMethod(method).invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not run " + fullClassName + "." + method, e);
            }
        });
    }

    private static Class<?> find(String fullClassName) {
        try {
            return Class.forName(fullClassName);
        } catch (ClassNotFoundException absent) {
            // Null here is what makes both callers skip an absent class.
            return null;
        }
    }

    private DevHooks() {}
}
