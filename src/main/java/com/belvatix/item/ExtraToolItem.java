package com.belvatix.item;

import com.belvatix.blockentity.ProcessingMachineBlockEntity;
import com.belvatix.blockentity.TankBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.fluid.FluidTank;
import com.belvatix.tool.ExtraToolKind;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolWear;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * The extra implements — kitchen and garden tools. Every one is a tier tool
 * with a metal's head; where the vanilla-shaped built-ins apply (combat and
 * harvesting) they use the vanilla tool components, the rest override
 * behaviour on use.
 */
public class ExtraToolItem extends CraftingToolItem {
    public final ExtraToolKind kind;
    public final ToolHead head;

    public ExtraToolItem(Item.Properties properties, ExtraToolKind kind, ToolHead head) {
        super(properties);

        this.kind = kind;
        this.head = head;
    }

    /** The material and the default component set, per behaviour. */
    public static Item.Properties properties(Item.Properties properties, ExtraToolKind kind, ToolHead head) {
        // Harvest level 0 maps to the wooden set, 1 to the stone set, 2 to the iron set and 3 to
        // the diamond set. Any other value falls to the netherite set.
        TagKey<Block> incorrect = switch (head.harvest) {
            case 0 -> BlockTags.INCORRECT_FOR_WOODEN_TOOL;
            case 1 -> BlockTags.INCORRECT_FOR_STONE_TOOL;
            case 2 -> BlockTags.INCORRECT_FOR_IRON_TOOL;
            case 3 -> BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
            default -> BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        };

        // Enchantment value is fixed at 10. Repair items come from the tag "c:plates/" plus the
        // head's material, so material m repairs with c:plates/m.
        ToolMaterial material = new ToolMaterial(incorrect, head.durability, head.speed, head.attackBonus,
                10, TagKey.create(Registries.ITEM,
                        Identifier.parse("c:plates/" + head.material)));

        // Each gets the vanilla stat component of its action.
        Item.Properties tool = switch (kind) {
            // The attack speed is added to the player's base of 4.0. This knife swings 4.0 - 1.8 =
            // 2.2 times a second, and the butchery knife 0.8.
            case KNIFE -> properties.sword(material, 1.0F, -1.8F);
            case BUTCHERY_KNIFE -> properties.sword(material, 4.0F, -3.2F);
            case UNIVERSAL_SPADE -> properties.shovel(material, 1.5F, -3.0F);
            case SCYTHE, PLOW -> properties.hoe(material, 0.0F, -2.0F);
            // Kinds without a vanilla action get durability only, with no tool or weapon
            // component.
            default -> properties.durability(head.durability);
        };

        return head.unbreakable() ? tool.component(DataComponents.UNBREAKABLE, Unit.INSTANCE) : tool;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only these three kinds replace the use; every other kind keeps the parent's.
        return switch (kind) {
            case SCYTHE -> reap(context);
            case PLOW -> plow(context);
            case PLUNGER -> plunge(context);
            default -> super.useOn(context);
        };
    }

    /** Plunger — drain a tank/machine of its fluid contents (voiding — drags it out entirely). */
    private static InteractionResult plunge(UseOnContext context) {
        Level level = context.getLevel();
        // Only blocks with a block entity can hold fluid: anything else does nothing.
        if (level.getBlockEntity(context.getClickedPos()) == null) {
            // Both sides make the same check, so client and server agree on PASS.
            return InteractionResult.PASS;
        }
        // Only the server drains. The client still returns SUCCESS so the hand swings on both
        // sides.
        if (!level.isClientSide()) {
            long voided = plunge(level, context.getClickedPos(), context.getClickedFace());

            if (voided > 0L) {
                level.playSound(null, context.getClickedPos(), SoundEvents.BUCKET_EMPTY,
                        SoundSource.BLOCKS, 0.8F, 0.7F);

                // Without a player the fluid is still voided, but the tool takes no wear and no
                // message is shown.
                if (context.getPlayer() != null) {
                    ToolWear.use(context.getItemInHand(), context.getPlayer(), slot(context));
                    context.getPlayer().sendOverlayMessage(Component.translatable(
                            "message.belvatix.plunger_voided", voided));
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Void every fluid from the target: the machine's internal tanks and, failing
     * those, the Fluid.BLOCK handler capability (tanks, hatches, pipes, other mods').
     * Returns the amount voided.
     */
    public static long plunge(Level level, BlockPos pos, @Nullable Direction side) {
        BlockEntity entity = level.getBlockEntity(pos);

        // The machine gives up its input tank and both output tanks. A null entity matches the
        // null case, so nothing throws.
        List<FluidTank> own = switch (entity) {
            case ProcessingMachineBlockEntity machine -> List.of(machine.fluidTank(),
                    machine.outputTank(0), machine.outputTank(1));
            case FluidHatchBlockEntity hatch -> List.of(hatch.tank());
            case TankBlockEntity tank -> List.of(tank.tank());
            case null, default -> List.of();
        };

        // A block with its own tanks never reaches the capability, even when those tanks were
        // already empty and the total is 0.
        if (!own.isEmpty()) {
            long total = 0;
            for (FluidTank tank : own) {
                total += tank.drain(tank.amount());
            }
            if (entity != null) {
                // Marked changed whenever own tanks were found, even if nothing was drained.
                entity.setChanged();
            }

            return total;
        }

        // The clicked face's handler is tried first. If that face exposes no handler, the sideless
        // one is used.
        ResourceHandler<FluidResource> tanks = level.getCapability(Capabilities.Fluid.BLOCK, pos, side);
        if (tanks == null) {
            tanks = level.getCapability(Capabilities.Fluid.BLOCK, pos, null);
        }
        return tanks == null ? 0L : voidAll(tanks);
    }

    public static long voidAll(ResourceHandler<FluidResource> tanks) {
        long total = 0L;

        // Each slot gets its own root transaction. A slot that drains keeps its result whatever
        // later slots do.
        for (int i = 0; i < tanks.size(); i++) {
            FluidResource resource = tanks.getResource(i);
            long amount = tanks.getAmountAsLong(i);

            if (!resource.isEmpty() && amount > 0L) {
                try (Transaction transaction = Transaction.openRoot()) {
                    // At most Integer.MAX_VALUE is taken from a slot per call. Anything above that
                    // stays in the tank.
                    int taken = tanks.extract(i, resource, (int) Math.min(Integer.MAX_VALUE, amount), transaction);
                    // Closing a transaction without commit rolls the extraction back.
                    transaction.commit();
                    total += taken;
                }
            }
        }

        return total;
    }

    /** Scythe — harvest ripe crops in a 3x3 area, replanting seeds. */
    private static InteractionResult reap(UseOnContext context) {
        Level level = context.getLevel();
        // Only the clicked block must be a crop. Whether each crop is ripe is checked per position
        // in the area.
        if (!(level.getBlockState(context.getClickedPos()).getBlock() instanceof CropBlock)) {
            return InteractionResult.PASS;
        }

        if (level instanceof ServerLevel server) {
            int reaped = reap(server, context.getClickedPos(), context.getPlayer(), context.getItemInHand());
            // Wear is one use per swing, not per crop, and none when nothing was ripe.
            if (reaped > 0 && context.getPlayer() != null) {
                ToolWear.use(context.getItemInHand(), context.getPlayer(), slot(context));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** The reap itself, callable on its own. */
    public static int reap(ServerLevel level, BlockPos centre, Player player, ItemStack tool) {
        int reaped = 0;

        // The area is 3x3 at the clicked block's height only. betweenClosed hands back one mutable
        // position that it moves on each step.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            // Enchantments (fortune, silk) ride each crop's own drop calculation.
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof CropBlock crop) || !crop.isMaxAge(state)) {
                continue;
            }

            // A fixed copy, because pos changes with the iteration.
            BlockPos at = pos.immutable();
            if (!mayWork(level, at, player, tool)) {
                continue;
            }

            List<ItemStack> drops = Block.getDrops(
                    state, level, at, null, player, tool);
            ItemStack seed = crop.getCloneItemStack(level, at, state, false, player);

            // Replant one seed from the drops (crops drop their seed), pop the rest.
            boolean kept = false;
            for (ItemStack drop : drops) {
                // Only the first drop matching the seed gives up one item. If no drop matches, the
                // crop is still reset and nothing is held back.
                if (!kept && ItemStack.isSameItem(drop, seed)) {
                    drop.shrink(1);
                    kept = true;
                }
                if (!drop.isEmpty()) {
                    Block.popResource(level, at, drop);
                }
            }

            // Reset to the first growth stage.
            level.setBlock(at, crop.getStateForAge(0), Block.UPDATE_ALL);
            // Passes the ripe state's id, so the effect shows the crop as it was before the reset.
            level.levelEvent(2001, at, Block.getId(state));
            reaped++;
        }

        return reaped;
    }

    /** Plow — till a 3x3 of dirt into farmland. */
    private static InteractionResult plow(UseOnContext context) {
        Level level = context.getLevel();
        // Clicking the underside, or a block that is not tillable, does nothing, even if
        // neighbours could be tilled.
        if (context.getClickedFace() == Direction.DOWN || !tillable(level.getBlockState(context.getClickedPos()))) {
            return InteractionResult.PASS;
        }

        if (!level.isClientSide()) {
            int tilled = till(level, context.getClickedPos(), context.getPlayer(), context.getItemInHand());
            // The sound plays even when no block was tilled.
            level.playSound(null, context.getClickedPos(), SoundEvents.HOE_TILL.value(), SoundSource.BLOCKS, 1.0F, 1.0F);

            if (tilled > 0 && context.getPlayer() != null) {
                ToolWear.use(context.getItemInHand(), context.getPlayer(), slot(context));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** The till itself, callable on its own. */
    public static int till(Level level, BlockPos centre, @Nullable Player player, ItemStack tool) {
        int tilled = 0;

        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            // A block is tilled only with air directly above it.
            if (tillable(level.getBlockState(pos)) && level.getBlockState(pos.above()).isAir()
                    && mayWork(level, pos, player, tool)) {
                level.setBlock(pos, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
                tilled++;
            }
        }

        return tilled;
    }

    /** Area tools respect the actor: each block must be one the player may interact
     * with and use the tool on. Callers without a player skip the check. */
    private static boolean mayWork(Level level, BlockPos pos, @Nullable Player player, ItemStack tool) {
        // With no player, every position is allowed. The check always uses the up face.
        return player == null || (level.mayInteract(player, pos)
                && player.mayUseItemAt(pos, Direction.UP, tool));
    }

    private static EquipmentSlot slot(UseOnContext context) {
        return context.getHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;
    }

    private static boolean tillable(BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT_PATH);
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag flag) {
        builder.accept(Component.translatable("tooltip.belvatix." + kind.id).withStyle(ChatFormatting.GRAY));
    }
}
