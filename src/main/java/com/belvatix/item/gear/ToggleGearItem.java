package com.belvatix.item.gear;

import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.registry.MachineRegistries;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;

/**
 * Powered gear with one mode that can be switched on and off (jump assist, night vision, magnet,
 * hover). A plain use switches it; wearable gear is switched with a sneaking use, since a plain
 * use puts it on.
 */
public class ToggleGearItem extends BatteryItem {
    /** Names the mode in messages and tooltips. */
    public final String modeKey;
    /** Whether new gear starts switched on. */
    public final boolean startsOn;

    public ToggleGearItem(Properties properties, VoltageTier tier, long capacity, String modeKey, boolean startsOn) {
        super(properties, tier, capacity);
        this.modeKey = modeKey;
        this.startsOn = startsOn;
    }

    /** Makes the gear wearable in a slot, drawn with the named equipment asset. */
    public static Item.Properties wearable(Item.Properties properties, EquipmentSlot slot, String assetId) {
        return properties.stacksTo(1).component(DataComponents.EQUIPPABLE, Equippable.builder(slot)
                .setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("belvatix", assetId)))
                .build());
    }

    public boolean on(ItemStack stack) {
        return stack.getOrDefault(MachineRegistries.GEAR_ON.get(), startsOn);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.has(DataComponents.EQUIPPABLE) && !player.isSecondaryUseActive()) return super.use(level, player, hand);
        boolean now = !on(stack);
        stack.set(MachineRegistries.GEAR_ON.get(), now);
        if (!level.isClientSide()) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.gear_" + (now ? "on" : "off"),
                    Component.translatable("gear.belvatix." + modeKey)));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        builder.accept(Component.translatable("tooltip.belvatix.gear_" + (on(stack) ? "on" : "off"),
                Component.translatable("gear.belvatix." + modeKey)).withStyle(on(stack) ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }
}
