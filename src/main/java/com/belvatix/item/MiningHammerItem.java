package com.belvatix.item;

import com.belvatix.tool.SeamBreaker;
import com.belvatix.tool.ToolHead;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A mining hammer: a pickaxe that, when you break a block, also breaks the
 * eight blocks around it in the plane perpendicular to your look axis, a 3x3
 * face. Sneaking disables that, leaving a plain single-block pickaxe.
 */
public class MiningHammerItem extends Item {
    /** Block breaks triggered by this tool never cascade into more squares. */
    private static final ThreadLocal<Boolean> BREAKING = ThreadLocal.withInitial(() -> false);

    /**
     * Source of harvest level, durability, speed, attack bonus and repair material.
     */
    public final ToolHead head;

    public MiningHammerItem(Properties properties, ToolHead head) {
        super(properties);
        this.head = head;
    }

    /**
     * Wires a hammer item's properties at registration: a pickaxe tool
     * material built from the head's harvest level, durability, speed and
     * attack bonus, repaired with the head material's plates, on a 3/-3.3
     * pickaxe shape. Unbreakable heads make the item unbreakable.
     */
    public static Properties properties(Properties properties, ToolHead head) {
        // Harvest 3 maps to the diamond tier, 2 to iron, 1 to stone and 0 to wood; any other value
        // uses the netherite tag.
        TagKey<net.minecraft.world.level.block.Block> tag = switch (head.harvest) {
            case 3 -> BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
            case 2 -> BlockTags.INCORRECT_FOR_IRON_TOOL;
            case 1 -> BlockTags.INCORRECT_FOR_STONE_TOOL;
            case 0 -> BlockTags.INCORRECT_FOR_WOODEN_TOOL;
            default -> BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        };
        // Example: a head with durability 500 and speed 6 gives 1000 uses and mining speed 3.6.
        // Enchantability is 10; repairs use the c:plates/{material} item tag.
        ToolMaterial material = new ToolMaterial(tag,
                head.durability * 2,                 // durability
                head.speed * 0.6f,                   // mining speed
                head.attackBonus,                    // attack damage over fist
                10,
                TagKey.create(Registries.ITEM, Identifier.parse("c:plates/" + head.material)));
        // Attack speed -3.3 off the base 4.0 leaves 0.7 swings per second.
        Properties tool = properties.pickaxe(material, 3.0f, -3.3f);
        return head.unbreakable() ? tool.component(DataComponents.UNBREAKABLE, net.minecraft.util.Unit.INSTANCE) : tool;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        boolean struck = super.mineBlock(stack, level, state, pos, miner);
        if (!(level instanceof ServerLevel server) || !(miner instanceof Player player)) return struck;
        // Nested breaks and seam sweeps return here, so one strike breaks one square at most.
        if (!breaksSquare(player) || BREAKING.get() || SeamBreaker.sweeping()) return struck; // non-cascading
        // The look is read at break time, so the square follows where the player faces now.
        breakSquare(server, pos, lookAxis(player), player, stack);
        return struck;
    }

    /** True when the miner gets the square; sneaking leaves a single block. */
    public static boolean breaksSquare(Player player) {
        return !player.isShiftKeyDown();
    }

    /** The axis the miner looked at — the square spans the two perpendicular axes. */
    public static Direction.Axis lookAxis(Player player) {
        return Direction.getApproximateNearest(player.getLookAngle()).getAxis();
    }

    /** The radius-1 square around a centre block, centre excluded: the 8
     *  neighbours in the plane perpendicular to {@code facing} — a 3x3 face. */
    public static List<BlockPos> square(BlockPos centre, Direction.Axis facing) {
        // u is the outer loop, so cells come in a fixed order of 8; the centre is left out because
        // the normal break already took it.
        List<BlockPos> squareOffsets = new ArrayList<>();
        for (int u = -1; u <= 1; u++) {
            for (int v = -1; v <= 1; v++) {
                if (u == 0 && v == 0) continue;
                // Example: looking down (axis Y) puts the square in the X/Z floor plane.
                BlockPos offset = switch (facing) {
                    case X -> centre.offset(0, u, v);   // perpendicular plane: Y/Z
                    case Y -> centre.offset(u, 0, v);   // perpendicular plane: X/Z
                    case Z -> centre.offset(u, v, 0);   // perpendicular plane: X/Y
                };
                squareOffsets.add(offset);
            }
        }
        return squareOffsets;
    }

    /** Breaks the 3x3 square perpendicular to {@code facing}, skipping air,
     *  unbreakable blocks and blocks the tool does not harvest; stops once the
     *  stack is used up. */
    public static void breakSquare(ServerLevel level, BlockPos centre, Direction.Axis facing, Player player, ItemStack stack) {
        BREAKING.set(true);
        try {
            for (BlockPos cell : square(centre, facing)) {
                // Once the tool breaks partway, the remaining cells are left standing.
                if (stack.isEmpty()) return;
                BlockState state = level.getBlockState(cell);
                if (state.isAir()) continue;
                if (state.getDestroySpeed(level, cell) < 0) continue;
                // Cells the tool cannot harvest are skipped so none breaks without drops.
                if (!stack.isCorrectToolForDrops(state)) continue;
                if (player instanceof ServerPlayer serverPlayer) {
                    // The player break path handles drops and wear itself, through a nested
                    // mineBlock that BREAKING stops from recursing.
                    serverPlayer.gameMode.destroyBlock(cell);
                } else {
                    level.destroyBlock(cell, true, player);
                    // Outside the player break path, one durability is taken per cell, always from
                    // the main hand.
                    stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                }
            }
        } finally {
            // Reset in finally so an exception cannot leave squares disabled on this thread.
            BREAKING.set(false);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.belvatix.mining_hammer").withStyle(ChatFormatting.GRAY));
    }
}
