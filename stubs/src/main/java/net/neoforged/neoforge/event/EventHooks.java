// Stand-in for the host: hooks that post the loader's events for block placement and crafting.
package net.neoforged.neoforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public final class EventHooks {
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction direction) {
        return false;
    }

    public static void firePlayerCraftingEvent(Player player, ItemStack crafted, Container craftMatrix) {
    }

    private EventHooks() {}
}
