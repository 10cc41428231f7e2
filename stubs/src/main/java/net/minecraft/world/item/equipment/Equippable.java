// Stand-in for the host: how an item is worn.
package net.minecraft.world.item.equipment;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound, Optional<ResourceKey<EquipmentAsset>> assetId) {
    public static Builder builder(EquipmentSlot slot) { return new Builder(slot); }

    // Right-clicking a wearable puts it on; what was worn there goes to the hand that held it.
    public InteractionResult swapWithEquipmentSlot(ItemStack stack, Player player, InteractionHand hand) {
        // Unlike the game, this stub skips the binding-curse and slot-use checks before swapping.
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(stack, worn)) return InteractionResult.FAIL;
        player.setItemSlot(slot, player.isCreative() ? stack.copyWithCount(1) : stack.split(1));
        if (!player.isCreative()) {
            if (stack.isEmpty()) player.setItemInHand(hand, worn);
            else if (!worn.isEmpty() && !player.getInventory().add(worn)) player.drop(worn, false);
        }
        return InteractionResult.SUCCESS;
    }

    public static class Builder {
        private final EquipmentSlot slot;
        /**
         * Null unless set; the game's builder defaults to the generic equip sound.
         */
        private Holder<SoundEvent> equipSound;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> sound) { this.equipSound = sound; return this; }

        public Builder setAsset(ResourceKey<EquipmentAsset> asset) { this.assetId = Optional.of(asset); return this; }

        public Equippable build() { return new Equippable(slot, equipSound, assetId); }
    }
}
