/*
 * A vanilla crafting grid opened from one face of a machine, which stays usable only while that
 * face holds a crafting table cover. provider builds the menu from a level-and-position access
 * plus the face, and stillValid reads the machine's cover on that face again on each check.
 */
package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A crafting grid on a machine face that carries a crafting table cover; it stays open while the cover does. */
public class CoverCraftingMenu extends CraftingMenu {
    private final ContainerLevelAccess access;
    private final Direction face;

    public CoverCraftingMenu(int id, Inventory inventory, ContainerLevelAccess access, Direction face) {
        super(id, inventory, access);
        this.access = access;
        this.face = face;
    }

    public static MenuProvider provider(Level level, BlockPos pos, Direction face) {
        return new SimpleMenuProvider(
                (id, inventory, player) -> new CoverCraftingMenu(id, inventory, ContainerLevelAccess.create(level, pos), face),
                Component.translatable("container.crafting"));
    }

    @Override
    public boolean stillValid(Player player) {
        // This fails once the block is no longer a machine, once the face's cover is gone or of
        // another type, or once the player is more than 8 blocks from the centre (64 is 8
        // squared). With no level to evaluate in, the default true keeps the menu open.
        return access.evaluate((level, pos) -> level.getBlockEntity(pos) instanceof MachineBlockEntity machine
                && machine.cover(face) != null && machine.cover(face).type == CoverType.CRAFTING_TABLE
                && player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0, true);
    }
}
