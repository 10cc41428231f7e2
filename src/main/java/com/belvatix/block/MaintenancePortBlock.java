/*
 * Handles clicks on a maintenance port hatch. With an item, duct tape is checked first and clears
 * every open problem; otherwise a held tool that matches an open problem fixes one problem and
 * takes wear, and anything else goes to HatchBlock. Empty-handed, a crouch-click on a configurable
 * port steps its tuning and a plain click opens the port's menu with a problem summary. Effects
 * run on the server only, and handled clicks return SUCCESS on both sides.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.machine.MachineSettings;
import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A Maintenance Port on a multiblock: right-click it with the
 *  correct tool to fix one problem, or right-click empty-handed to check. */
public class MaintenancePortBlock extends HatchBlock {
    /** Whether this port services itself. */
    public final boolean selfServicing;
    /** Whether crouch-clicking steps the port's tuning. */
    public final boolean configurable;
    /** Whether this is the cleaning variant. */
    public final boolean cleaning;

    public MaintenancePortBlock(Properties props, boolean selfServicing) {
        // A port built this way is neither configurable nor cleaning.
        this(props, selfServicing, false, false);
    }

    public MaintenancePortBlock(Properties props, boolean selfServicing, boolean configurable, boolean cleaning) {
        super(props, HatchKind.MUFFLER_HATCH, null);
        this.selfServicing = selfServicing;
        this.configurable = configurable;
        this.cleaning = cleaning;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // All flag combinations share one block entity type.
        return MachineRegistries.MAINTENANCE_PORT.get();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof MaintenancePortBlockEntity port))
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        // Duct tape clears every problem at once, at the cost of the tape.
        if (stack.is(PowerRegistry.DUCT_TAPE.get()) && port.problemCount() > 0) {
            if (!level.isClientSide()) {
                // Read before clearing so the message can report how many were cleared, e.g. 3
                // open problems give a message with 3.
                int open = port.problemCount();
                port.setProblems(0);
                stack.consume(1, player);
                player.sendOverlayMessage(Component.translatable("message.belvatix.duct_taped", open));
            }
            return InteractionResult.SUCCESS;
        }
        // A matching tool fixes one problem and wears down.
        boolean fixes = port.openProblems().stream().anyMatch(p -> p.fixedBy(stack));
        // True when any open problem accepts the held stack, so with no problems open every item
        // goes to the parent.
        if (fixes) {
            if (!level.isClientSide()) {
                MaintenanceProblem fixed = port.fix(stack);
                // Wear is charged to the slot of the hand that made the click.
                ToolWear.use(stack, player,
                        hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                // The message names the fixed problem and the count still open after the fix.
                player.sendOverlayMessage(Component.translatable("message.belvatix.maintenance_fixed",
                        Component.translatable(fixed.nameKey()), port.problemCount()));
            }
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /** Crouch-click steps a configurable port's tuning; a plain click opens the
     *  port and shows a summary of its problems. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // A crouch-click on a port that is not configurable falls through to the plain click
        // below.
        if (configurable && player.isSecondaryUseActive()
                && level.getBlockEntity(pos) instanceof MaintenancePortBlockEntity tuned) {
            // A player refused by mayEdit gets SUCCESS but no change; opening the menu below has
            // no such check.
            if (!level.isClientSide() && MachineSettings.mayEdit(player, level, pos)) {
                tuned.stepTune();
                player.sendOverlayMessage(tuned.tuneText());
            }
            return InteractionResult.SUCCESS;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MaintenancePortBlockEntity port) {
            player.openMenu(port);
            player.sendOverlayMessage(MaintenancePortBlockEntity.MaintenanceText.summary(port));
        }
        return InteractionResult.SUCCESS;
    }
}
