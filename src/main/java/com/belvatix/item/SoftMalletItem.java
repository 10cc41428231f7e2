/*
 * Toggles a machine between paused and running when the item is used on it. Sneaking on a
 * processing machine instead arms or disarms stopping after the current run. useOn forwards to the
 * static pauseOrResume, so other code can reuse the same handling with its own context. All state
 * changes, sounds, wear and messages happen on the server; the client only reports success.
 */
package com.belvatix.item;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.ProcessingMachineBlockEntity;
import com.belvatix.tool.ToolWear;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** The soft mallet: right-click a machine to pause it, again to resume. */
public class SoftMalletItem extends Item {

    public SoftMalletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return pauseOrResume(context);
    }

    /**
     * Pause or resume the machine at the clicked position; passes when no machine is there.
     */
    public static InteractionResult pauseOrResume(UseOnContext context) {
        Level level = context.getLevel();
        // With no machine block entity at the clicked position the method passes, so other use
        // handling can act on the block.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof MachineBlockEntity machine)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            // Sneaking on a running processing machine toggles stop-after-run instead of pausing.
            Player sneaking = context.getPlayer();
            // The sneak branch needs an unpaused processing machine that is mid-run (progress
            // above zero) or already set to stop. Sneaking on an idle machine therefore falls
            // through to an ordinary pause, and a pending stop can still be cancelled.
            if (sneaking != null && sneaking.isSecondaryUseActive() && !machine.paused()
                    && machine instanceof ProcessingMachineBlockEntity processing
                    && (processing.progress() > 0 || processing.stopAfterRun())) {
                // toggleStopAfterRun returns the new setting, which picks the message below.
                boolean stopping = processing.toggleStopAfterRun();
                // Its pitch (0.9) is higher than the pause sound's (0.7), so the two actions sound
                // different.
                level.playSound(null, context.getClickedPos(), SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.8f, 0.9f);
                // The tap wears the mallet like the pause does.
                com.belvatix.tool.ToolWear.use(context.getItemInHand(), sneaking,
                        context.getHand() == InteractionHand.MAIN_HAND
                                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                                : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
                sneaking.sendOverlayMessage(Component.translatable(
                        stopping ? "message.belvatix.machine_stopping" : "message.belvatix.machine_resumed"));
                return InteractionResult.SUCCESS;
            }
            // The state is flipped before the message is chosen, so machine.paused() below reads
            // the new state.
            machine.setPaused(!machine.paused());
            level.playSound(null, context.getClickedPos(), SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.8f, 0.7f);
            // With no player in the context, the toggle and sound still happen, but wear and the
            // message are skipped.
            Player player = context.getPlayer();
            if (player != null) {
                // The mallet is being swung each time: it wears like one.
                com.belvatix.tool.ToolWear.use(context.getItemInHand(), player,
                        context.getHand() == InteractionHand.MAIN_HAND
                                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                                : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
                player.sendOverlayMessage(Component.translatable(machine.paused()
                        ? "message.belvatix.machine_paused" : "message.belvatix.machine_resumed"));
            }
        }
        // Returns SUCCESS on both sides once a machine is found.
        return InteractionResult.SUCCESS;
    }
}
