package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.item.gear.ToggleGearItem;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/// Pulls nearby dropped items to the holder while switched on. Items in the
/// immune tags, or marked with `PreventRemoteMovement`, are left alone.
public class ElectricMagnetItem extends ToggleGearItem {
    /// `data/belvatix/tags/item/magnet_immune.json`.
    public static final TagKey<Item> IMMUNE = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("belvatix", "magnet_immune"));

    /// The shared cross-mod tag of items magnets should skip.
    public static final TagKey<Item> OTHER_MODS_IMMUNE = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "magnet_blacklist"));

    public ElectricMagnetItem(Properties properties) {
        // MV tier with 400,000 EU capacity.
        super(properties, VoltageTier.MV, 400_000L, "magnet", false);
    }

    /// Glints while switched on.
    @Override
    public boolean isFoil(ItemStack stack) {
        return on(stack) || super.isFoil(stack);
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              @Nullable EquipmentSlot slot) {
        if (!(entity instanceof Player player) || player.isSpectator()) return;
        // Runs every fourth tick, offset by entity id so different holders pull on different
        // ticks.
        if (!on(stack) || level.getGameTime() % 4 != entity.getId() % 4) return;
        pull(level, player, stack);
    }

    /// Moves items within 8 blocks onto the player at 16 EU each, until the
    /// charge runs out. Returns how many were moved.
    public int pull(ServerLevel level, Player player, ItemStack magnet) {
        double r = 8.0;
        // The inflated box is a cube, so items at its corners can be more than 8 blocks away.
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(r), this::movable);
        int pulled = 0;
        for (ItemEntity item : items) {
            // Stops at the first item it can't pay for; a charge of 100 EU moves 6 items.
            if (energy(magnet) < 16) break;
            setEnergy(magnet, energy(magnet) - 16);
            // Dropped just above the feet with motion cleared, so the item stays put to be picked
            // up.
            item.setPos(player.getX(), player.getY() + 0.2, player.getZ());
            item.setDeltaMovement(0, 0, 0);
            pulled++;
        }
        return pulled;
    }

    private boolean movable(ItemEntity item) {
        // Items still under pickup delay, such as ones a player just threw, are not pulled back.
        if (!item.isAlive() || item.hasPickUpDelay() || item.getPersistentData().getBooleanOr("PreventRemoteMovement", false)) return false;
        ItemStack stack = item.getItem();
        return !stack.is(IMMUNE) && !stack.is(OTHER_MODS_IMMUNE);
    }
}
