/*
 * A crafting tool item whose behaviour depends on its kind and whose numbers come from its head.
 * The static `properties` turns the head's harvest level, durability, speed and material into item
 * properties: hammers mine like pickaxes, saws like axes, and other kinds get durability only.
 * Wrenches take over `useOn` through `wrench`, which rotates or picks up machines. Files send use,
 * animation, duration and use ticks to `FileSharpening`. Every other kind keeps the parent's
 * behaviour.
 */
package com.belvatix.item;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.MachineSettings;
import com.belvatix.tool.FileSharpening;
import com.belvatix.tool.FittersTouch;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolKind;
import com.belvatix.tool.ToolWear;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TechToolItem extends CraftingToolItem
{
    public final ToolKind kind;
    public final ToolHead head;

    public TechToolItem(Properties properties, ToolKind kind, ToolHead head)
    {
        super(properties);
        this.kind = kind;
        this.head = head;
    }

    /** Builds a tool's item properties from the numbers of its head. */
    public static Properties properties(Properties properties, ToolKind kind, ToolHead head)
    {
        // Harvest level 0 maps to the wooden tag, 1 to the stone tag, 2 to the iron tag and 3 to
        // the diamond tag. Any other value gets the netherite tag.
        TagKey<Block> incorrect = switch (head.harvest)
        {
            case 0 -> BlockTags.INCORRECT_FOR_WOODEN_TOOL;
            case 1 -> BlockTags.INCORRECT_FOR_STONE_TOOL;
            case 2 -> BlockTags.INCORRECT_FOR_IRON_TOOL;
            case 3 -> BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
            default -> BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        };
        // The material carries the mining tier tag, the head's durability, speed and attack bonus,
        // and an enchantment value of 10. It is repaired with items tagged `c:plates/` plus the
        // head's material name, so a material of `steel` gives `c:plates/steel`.
        ToolMaterial material = new ToolMaterial(incorrect, head.durability, head.speed, head.attackBonus, 10,
                TagKey.create(Registries.ITEM, Identifier.parse("c:plates/" + head.material)));
        Properties tool = switch (kind)
        {
            // The two floats are the attack damage and attack speed passed to the pickaxe and axe
            // setups. For other kinds the material is never used, so they get durability only.
            case HAMMER -> properties.pickaxe(material, 2.0f, -3.0f);
            case SAW -> properties.axe(material, 3.0f, -3.1f);
            default -> properties.durability(head.durability);
        };
        // Heads that report `unbreakable()` also get the `UNBREAKABLE` component.
        return head.unbreakable() ? tool.component(DataComponents.UNBREAKABLE, Unit.INSTANCE) : tool;
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        // Only wrenches replace the click-on-block behaviour; every other kind defers to
        // `CraftingToolItem`.
        return kind == ToolKind.WRENCH ? wrench(context) : super.useOn(context);
    }

    /**
     * Wrenching a machine turns it; sneak-wrenching picks it up as an item.
     */
    public static InteractionResult wrench(UseOnContext context)
    {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // `PASS` for anything that is not a `MachineBlock`, so the click can go on to other
        // handling.
        if (!(state.getBlock() instanceof MachineBlock))
            return InteractionResult.PASS;

        Player player = context.getPlayer();
        // The client changes nothing and falls through to `SUCCESS`; all edits, the sound and the
        // wear happen on the server.
        if (!level.isClientSide())
        {
            if (player != null && player.isSecondaryUseActive())
            {
                if (level.getBlockEntity(pos) instanceof MachineBlockEntity machine)
                {
                    // The edit and break checks run before anything is taken, so a denied player
                    // loses neither the block nor any tool wear.
                    if (!MachineSettings.mayEdit(player, level, pos)
                            || !FittersTouch.mayBreak(level, pos, state, player))
                        return InteractionResult.FAIL;
                    // The stack is taken while the block entity is still in the world, since
                    // `removeBlock` clears it. `removeBlock` adds no drops, so the one stack is
                    // all that drops.
                    ItemStack whole = machine.pickUp();
                    level.removeBlock(pos, false);
                    Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, whole);
                }
                else
                {
                    if (!MachineSettings.mayEdit(player, level, pos)
                            || !FittersTouch.mayBreak(level, pos, state, player))
                        return InteractionResult.FAIL;
                    // Machines without a `MachineBlockEntity` are broken normally, with drops
                    // unless the player is in creative.
                    level.destroyBlock(pos, !player.isCreative(), player);
                }
            }
            else if (player != null && !MachineSettings.mayEdit(player, level, pos))
            {
                // Turning needs edit permission too. A null player skips this check and can still
                // rotate.
                return InteractionResult.FAIL;
            }
            // Wrenching a multiblock controller's front cycles its structure's orientation.
            else if (context.getClickedFace() == state.getValue(MachineBlock.FACING)
                    && level.getBlockEntity(pos) instanceof
                        com.belvatix.multiblock.MultiblockControllerEntity controller)
            {
                // Advancing the orientation and then calling `checkStructure` makes the controller
                // validate against the new layout. `setChanged` marks the entity so the change is
                // saved.
                var next = controller.structure().orientation().next();
                controller.structure().setOrientation(next);
                controller.checkStructure();
                level.getBlockEntity(pos).setChanged();
                if (player != null)
                    player.sendOverlayMessage(Component.translatable(next.translationKey()));
            }
            else
            {
                // Any other face, or a front that is not a multiblock controller, rotates the
                // block itself.
                rotate(level, pos, state, context.getClickedFace());
            }
            // The sound and wear follow every server-side outcome that did not return `FAIL`
            // earlier, including a pickup.
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.6f, 1.4f);
            // Wear goes to the hand that held the wrench, mapped to its equipment slot.
            if (player != null)
                ToolWear.use(context.getItemInHand(), player,
                        context.getHand() == InteractionHand.MAIN_HAND
                                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Turns the machine to face the clicked side if that side is horizontal and not already
     * its front; otherwise turns it clockwise.
     */
    public static void rotate(Level level, BlockPos pos, BlockState state, net.minecraft.core.Direction clicked)
    {
        // Example: facing north and clicked on the east face turns it east. Clicking the north
        // face (its front) or the top turns it clockwise, which is east.
        net.minecraft.core.Direction facing = state.getValue(MachineBlock.FACING);
        net.minecraft.core.Direction target = clicked.getAxis().isHorizontal() && clicked != facing
                ? clicked : facing.getClockWise();
        // `UPDATE_ALL` notifies neighbours and sends the new state to clients.
        level.setBlock(pos, state.setValue(MachineBlock.FACING, target), Block.UPDATE_ALL);
        // A turned controller has to check its structure again.
        if (level.getBlockEntity(pos) instanceof com.belvatix.multiblock.MultiblockControllerEntity controller)
            controller.checkStructure();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand)
    {
        // Files start their sharpening use on right-click; other kinds use the parent's behaviour.
        return kind == ToolKind.FILE ? FileSharpening.use(level, player, hand) : super.use(level, player, hand);
    }

    @Override
    public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack stack)
    {
        return kind == ToolKind.FILE ? FileSharpening.ANIMATION : super.getUseAnimation(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity)
    {
        // 72000 ticks keeps a file in use until the player lets go, with `FileSharpening` driving
        // each tick through `onUseTick`.
        return kind == ToolKind.FILE ? 72000 : super.getUseDuration(stack, entity);
    }

    @Override
    public void onUseTick(Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remaining)
    {
        if (kind == ToolKind.FILE)
            FileSharpening.onUseTick(level, entity, stack, remaining);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag)
    {
        // The tooltip shows only a line keyed by the kind's id.
        builder.accept(Component.translatable("tooltip.belvatix." + kind.id).withStyle(ChatFormatting.GRAY));
    }
}
