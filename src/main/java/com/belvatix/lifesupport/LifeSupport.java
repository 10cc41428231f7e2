package com.belvatix.lifesupport;

import com.belvatix.item.ElectricArmorItem;
import com.belvatix.rocket.RocketEntity;
import com.belvatix.space.SpaceEnvironment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The air sources registered with {@link SpaceEnvironment#addAirSource}: an
 * oxygen-filled room, riding a rocket, and breathing from a sealed suit's tank.
 */
public final class LifeSupport {

    private LifeSupport() {}

    public static void register() {
        SpaceEnvironment.addAirSource(LifeSupport::inOxygenRoom);
        SpaceEnvironment.addAirSource(LifeSupport::inRocket);
        // breatheFromSuit spends a unit of oxygen whenever it returns true; the other two sources
        // cost nothing.
        SpaceEnvironment.addAirSource(LifeSupport::breatheFromSuit);
    }

    /** Riding a rocket. */
    public static boolean inRocket(Player player) {
        return player.getVehicle() instanceof RocketEntity;
    }

    /** Eyes inside a room an oxygen distributor is filling. */
    public static boolean inOxygenRoom(Player player) {
        // containing() floors the eye position to its block cell, which is how rooms are recorded.
        return OxygenRooms.filled(player.level(), BlockPos.containing(player.getEyePosition()));
    }

    /** All four armor slots hold pressure suit pieces or quantum armor. */
    public static boolean sealed(Player player) {
        // An empty slot fails, because the empty stack's item is neither suit piece.
        for (EquipmentSlot slot : ARMOR) {
            ItemStack worn = player.getItemBySlot(slot);
            boolean ok = worn.getItem() instanceof PressureSuitItem
                    || (worn.getItem() instanceof ElectricArmorItem armor
                    && armor.suit == ElectricArmorItem.Suit.QUANTUM);
            if (!ok) return false;
        }
        return true;
    }

    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Breathing from a carried tank while sealed: one unit from the least-filled non-empty tank. */
    public static boolean breatheFromSuit(Player player) {
        if (!sealed(player)) return false;
        ItemStack tank = ItemStack.EMPTY;
        // Scans every slot of the container, not just the hotbar.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof OxygenTankItem) {
                int left = OxygenTankItem.oxygen(stack);
                // drain the emptiest tank first
                if (left > 0 && (tank.isEmpty() || left < OxygenTankItem.oxygen(tank))) tank = stack;
            }
        }
        // No sealed suit or no non-empty tank means false, and nothing is drained.
        if (tank.isEmpty()) return false;
        // At 0, setOxygen removes the fluid component entirely.
        OxygenTankItem.setOxygen(tank, OxygenTankItem.oxygen(tank) - 1);
        return true;
    }

}
