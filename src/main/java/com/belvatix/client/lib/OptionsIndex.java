package com.belvatix.client.lib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * Lays out the vanilla options screen as a searchable list.
 *
 * <p>It only knows how options are shelved on pages and how to turn them into a flat,
 * searchable index; nothing here depends on the running game.
 */
public final class OptionsIndex {

    /**
     * One shelf of options, such as the page a category button leads to.
     *
     * @param options the options shelved on the page, possibly empty
     */
    public record Page(String id, String title, List<?> options) {}

    /** One searchable entry in the result list, naming the option and the page it lives on. */
    public record Entry(String name, String description, String pageId, String pageTitle, @Nullable Object option) {}

    /**
     * The values of type {@code type} returned by the public no-argument instance methods
     * and held by the public instance fields of {@code holder}, each value once.
     */
    public static <T> List<T> walk(@Nullable Object holder, Class<T> type) {
        // With no holder there is nothing to walk, so the result is an empty list, never null.
        if (holder == null) return List.of();
        // Values are compared by identity, not equals. Two distinct options that compare equal are
        // both kept, and one reachable by both a method and a field is listed once.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<T> out = new ArrayList<>();
        List<Method> methods = new ArrayList<>();
        try {
            for (Method method : holder.getClass().getMethods()) {
                // Filtering on the declared return type comes before any invoke. The isInstance
                // check below also drops null results.
                if (method.getParameterCount() != 0
                        || Modifier.isStatic(method.getModifiers())
                        || !type.isAssignableFrom(method.getReturnType())) continue;
                methods.add(method);
            }
        } catch (RuntimeException | LinkageError ignored) {}
        // sorted by name so the order does not depend on reflection
        methods.sort(Comparator.comparing(Method::getName));
        for (Method method : methods) {
            try {
                // A getter may throw. A failure skips only that method.
                Object value = method.invoke(holder);
                // Methods are walked before fields, so a value reachable both ways takes its place
                // in method order.
                if (type.isInstance(value) && seen.add(value)) out.add(type.cast(value));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // options that cannot be read are simply skipped
            }
        }
        List<Field> fields = new ArrayList<>();
        // sorted too, for the same reason
        try {
            for (Field field : holder.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !type.isAssignableFrom(field.getType())) continue;
                fields.add(field);
            }
        } catch (RuntimeException | LinkageError ignored) {}
        fields.sort(Comparator.comparing(Field::getName));
        for (Field field : fields) {
            try {
                Object value = field.get(holder);
                if (type.isInstance(value) && seen.add(value)) out.add(type.cast(value));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {}
        }
        return out;
    }

    /**
     * Flattens pages into entries. Options shelved on a page appear in shelf order;
     * the {@code fallback} page comes last and holds its own options followed by
     * whatever {@code walked} holds that no other page claimed.
     */
    public static List<Entry> build(
            List<Page> pages,
            List<?> walked,
            Page fallback,
            Function<Object, String> nameOf,
            Function<Object, String> describe
    ) {
        // An option appears at most once per page. The same option shelved on two pages gets an
        // entry on each.
        List<Entry> out = new ArrayList<>();
        // tracked by identity throughout: two options can render the same text
        Set<Object> placed = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<String> pageIds = new HashSet<>();
        List<Page> all = new ArrayList<>(pages);
        // The fallback goes last, so every other page has placed its options before the leftovers
        // of walked are chosen.
        all.add(fallback);
        for (Page page : all) {
            // a repeated page id is indexed only once
            if (!pageIds.add(page.id())) continue;
            List<Object> options = new ArrayList<>(page.options());
            // Only the fallback takes walked options, and only those no earlier page placed. If an
            // earlier page used the fallback's id, walked is never indexed.
            if (page == fallback) {
                for (Object option : walked) {
                    if (!placed.contains(option)) options.add(option);
                }
            }
            // the page itself is a searchable destination, not only its options
            if (!page.title().isBlank()) {
                // A null option marks an entry for the page itself.
                out.add(new Entry(page.title(), "", page.id(), page.title(), null));
            }
            Set<Object> onPage = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object option : options) {
                // Null options and repeats on the same page are dropped.
                if (option == null || !onPage.add(option)) continue;
                String name = safe(nameOf, option);
                // A nameless option is not searchable and is not marked placed, so the fallback
                // can still take it from walked.
                if (name.isBlank()) continue;
                placed.add(option);
                out.add(new Entry(name, safe(describe, option), page.id(), page.title(), option));
            }
        }
        return out;
    }

    /**
     * A throwing or null-returning function yields an empty string, so one bad option is dropped
     * by the blank-name check instead of ending the build. Errors that are not RuntimeExceptions
     * still propagate.
     */
    private static String safe(Function<Object, String> f, Object option) {
        try {
            String s = f.apply(option);
            return s == null ? "" : s;
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    private OptionsIndex() {}
}
