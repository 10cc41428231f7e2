package com.belvatix.lib.integration;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Showing an item's recipes or uses in a recipe viewer.
 *
 * <p>Viewers are tried in order, and the first that shows the item wins. Ours
 * come first when the recipe viewer feature prefers the built-in one, otherwise
 * the others come first.
 */
public final class RecipeViewers {

    public interface Viewer {
        /**
         * @return {@code true} if this viewer can be used now
         */
        boolean available();

        /**
         * @return {@code true} if the viewer showed the item's recipes, or its uses when {@code uses}
         */
        boolean show(ItemStack stack, boolean uses);
    }

    public static final HookList<Viewer> VIEWERS = new HookList<>();

    private RecipeViewers() {}

    public static void register(String id, boolean builtIn, Viewer viewer) {
        VIEWERS.register(id, builtIn, viewer);
    }

    /** The preferred viewers first, each group in registration order. */
    public static List<Viewer> ordered() {
        // This is read on every call, so a change to the setting applies to the next lookup.
        boolean ours = Integrations.preferBuiltIn(Integrations.RECIPE_VIEWER.id());
        List<Viewer> first = new ArrayList<>();
        List<Viewer> then = new ArrayList<>();
        for (HookList.Entry<Viewer> entry : VIEWERS.entries()) {
            (entry.builtIn() == ours ? first : then).add(entry.hook());
        }
        first.addAll(then);
        return first;
    }

    /** @return {@code true} if some viewer showed the item. */
    public static boolean show(ItemStack stack, boolean uses) {
        for (Viewer viewer : ordered()) {
            try {
                // A viewer that is unavailable, returns false or throws falls through to the next
                // one.
                if (viewer.available() && viewer.show(stack, uses)) return true;
            } catch (RuntimeException e) {
                LogUtils.getLogger().error("A recipe viewer failed to show {}", stack, e);
            }
        }
        // This is also false when no viewer is registered.
        return false;
    }

    /** @return {@code true} if any viewer is available. */
    public static boolean anyAvailable() {
        for (Viewer v : ordered()) {
            try {
                // A viewer whose available() throws counts as not available.
                if (v.available()) return true;
            } catch (RuntimeException e) {
                LogUtils.getLogger().error("A recipe viewer failed", e);
            }
        }
        return false;
    }
}
