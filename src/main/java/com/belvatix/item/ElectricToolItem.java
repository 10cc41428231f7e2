package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolHeads;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A battery-powered mining tool (drill, chainsaw): each block it breaks costs {@link #euPerBlock}
 * and wears its head instead of durability. Without enough charge, or without a head, it mines by
 * hand speed and harvests nothing.
 */
public class ElectricToolItem extends BatteryItem implements ToolHeads.Headed {
    public final int euPerBlock;
    private ToolHeads.@Nullable Spec head;

    public ElectricToolItem(Properties properties, VoltageTier tier, int capacity, int euPerBlock) {
        super(properties, tier, capacity);
        this.euPerBlock = euPerBlock;
    }

    /** Attaches the tool head spec. */
    public ElectricToolItem headed(ToolHeads.Spec spec) {
        head = spec;
        return this;
    }

    @Override
    public ToolHeads.@Nullable Spec headSpec() {
        return head;
    }

    /**
     * The tool component: mines the {@code mineable} tag at {@code speed} and drops it, except what
     * the {@code incorrect} tag holds. Energy pays for each block, so mining costs no durability.
     */
    public static Properties mining(Properties properties, TagKey<Block> mineable, TagKey<Block> incorrect,
                                    float speed, float attack) {
        HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        return properties.component(DataComponents.TOOL, new Tool(List.of(
                        Tool.Rule.deniesDrops(blocks.getOrThrow(incorrect)),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(mineable), speed)),
                        1.0F, 0, true))
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attack,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .build());
    }

    /** Tooltip lines for the fitted head: its metal and the life it has left, or that it has none. */
    public static void headLines(ItemStack stack, ToolHeads.Spec spec, Consumer<Component> builder) {
        ToolHeads.Fitted fitted = ToolHeads.fitted(stack);
        if (fitted == null || fitted.empty()) {
            builder.accept(Component.translatable("tooltip.belvatix.headless").withStyle(ChatFormatting.RED));
            return;
        }
        ToolHead metal = ToolHeads.metalOf(fitted.head(), spec.part());
        if (metal == null) return;
        int life = ToolHeads.life(metal);
        builder.accept(Component.translatable("tooltip.belvatix.tool_head", metal.displayName,
                Math.max(0, life - fitted.wear()), life).withStyle(ChatFormatting.GRAY));
    }

    /** Enough charge for one more block. */
    public boolean charged(ItemStack stack) {
        return energy(stack) >= euPerBlock;
    }

    /** Charged, and with a head where the tool takes one. */
    public boolean working(ItemStack stack) {
        return charged(stack) && (head == null || !ToolHeads.headless(stack));
    }

    /** One point of head wear; tells the player when the head breaks off. */
    public void wearHead(ItemStack stack, ServerLevel level, Player player) {
        if (head != null && ToolHeads.wear(stack)) {
            level.playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            player.sendOverlayMessage(Component.translatable("message.belvatix.head_broke").withStyle(ChatFormatting.RED));
        }
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        if (!working(stack)) return 1.0F;
        float speed = super.getDestroySpeed(stack, state);
        return head == null ? speed : ToolHeads.speed(head, ToolHeads.metal(stack), speed);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // A swapped head never harvests above its own metal's tier.
        if (head != null && state.is(ToolHeads.incorrectFor(ToolHeads.harvest(head, ToolHeads.metal(stack))))) return false;
        return working(stack) && super.isCorrectToolForDrops(stack, state);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Blocks that break instantly cost nothing, and creative players pay nothing.
        if (level instanceof ServerLevel server && state.getDestroySpeed(level, pos) != 0.0F
                && !(miner instanceof Player player && player.getAbilities().instabuild)) {
            setEnergy(stack, Math.max(0, energy(stack) - euPerBlock));
            if (miner instanceof Player player) wearHead(stack, server, player);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        builder.accept(Component.translatable("tooltip.belvatix.electric_tool", euPerBlock).withStyle(ChatFormatting.GRAY));
        if (head != null) headLines(stack, head, builder);
    }
}
