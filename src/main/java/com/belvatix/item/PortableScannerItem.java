/*
 * Block clicks on the server cost 200 energy and turn the clicked block into text lines via
 * readout. The lines are then delivered either as chat messages or as a ScanReadoutPayload for the
 * player's screen. The SCANNER_CHAT data component on the stack picks the route, and a sneaking
 * use in the air flips it. readout is static and takes only a level and a position, so it gathers
 * everything itself: the block entity's info lines and voltage roles, cables at the spot, fluid
 * tanks from the fluid capability, pollution, and the chunk's deposit.
 */
package com.belvatix.item;

import com.belvatix.block.CableBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.conduit.Conduits;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.pollution.Pollution;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** A {@link BatteryItem} that reads a block's contents at the click: the known machine
 *  info lines, what kind this block is as a power node, cable ratings, every fluid tank,
 *  pollution and the chunk's deposit. Sneak-click toggles plain chat output instead of the
 *  readout screen. */
public class PortableScannerItem extends BatteryItem {

    public PortableScannerItem(Properties properties) {
        super(properties, VoltageTier.LV, 100_000L);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Returns SUCCESS on the client or when there is no player, so only a server-side use with
        // a player ever spends energy or builds a readout.
        if (!(context.getLevel() instanceof ServerLevel level) || context.getPlayer() == null) {
            return InteractionResult.SUCCESS; // client: swallow the interaction, server decides
        }
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // A stack holding less than 200 is left untouched and only gets an overlay hint naming the
        // cost.
        if (energy(stack) < 200L) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.scanner_flat", 200));
            return InteractionResult.SUCCESS;
        }
        // Energy is taken before the readout is built, so the charge is spent whatever the block
        // turns out to hold.
        setEnergy(stack, energy(stack) - 200L);
        List<Component> lines = readout(level, context.getClickedPos());
        // Chat output is used when the flag is set, or when the player is not a ServerPlayer and
        // so cannot be sent a packet. A missing flag counts as false, which makes the screen the
        // default route.
        if (Boolean.TRUE.equals(stack.getOrDefault(PowerRegistry.SCANNER_CHAT.get(), false))
                || !(player instanceof ServerPlayer target)) {
            lines.forEach(player::sendSystemMessage);
        } else {
            PacketDistributor.sendToPlayer(target, new ScanReadoutPayload(lines));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only a sneaking use in the air toggles the mode, and only the server writes the flag.
        // Because an absent value reads as false, the first toggle turns chat on.
        if (player.isSecondaryUseActive()) {
            if (!level.isClientSide()) {
                ItemStack stack = player.getItemInHand(hand);
                boolean chat = !Boolean.TRUE.equals(stack.getOrDefault(PowerRegistry.SCANNER_CHAT.get(), false));
                stack.set(PowerRegistry.SCANNER_CHAT.get(), chat);
                player.sendOverlayMessage(Component.translatable(chat
                        ? "message.belvatix.scanner_chat" : "message.belvatix.scanner_screen"));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS; // default behaviour elsewhere
    }

    /** Builds the readout lines for the block at {@code pos}. */
    public static List<Component> readout(ServerLevel level, BlockPos pos) {
        // The header with block name and coordinates always comes first, and pollution and deposit
        // lines always come last. The lines in between appear only when the block has the matching
        // data.
        List<Component> lines = new ArrayList<>();
        BlockState state = level.getBlockState(pos);
        lines.add(Component.translatable("message.belvatix.scan_header",
                state.getBlock().getName(), pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.AQUA));
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            lines.addAll(InfoProvider.gather(be));
            // A block entity that is both a sink and a source gets both voltage lines.
            if (be instanceof EnergySink sink) {
                lines.add(Component.translatable("message.belvatix.scan_accepts", sink.maxInputVoltage()));
            }
            if (be instanceof EnergySource source) {
                lines.add(Component.translatable("message.belvatix.scan_sends", source.outputVoltage()));
            }
        }
        // Only conduits that are CableBlocks add a line, showing the voltage from the cable type's
        // tier, the max amps and the loss per block.
        for (Block conduit : Conduits.at(level, pos)) {
            if (conduit instanceof CableBlock cable) {
                lines.add(Component.translatable("message.belvatix.scan_cable", cable.getName(),
                        cable.type.tier.voltage, cable.maxAmps(), cable.lossPerBlock()));
            }
        }
        // The capability is queried with a null side. Tanks are numbered from 1, an empty tank
        // shows the empty label, and each capacity is asked for that tank's current content.
        ResourceHandler<FluidResource> tanks = level.getCapability(Capabilities.Fluid.BLOCK, pos, null);
        if (tanks != null) {
            for (int tank = 0; tank < tanks.size(); tank++) {
                FluidResource content = tanks.getResource(tank);
                long amount = tanks.getAmountAsLong(tank);
                long capacity = tanks.getCapacityAsLong(tank, content);
                lines.add(Component.translatable("message.belvatix.scan_tank", tank + 1,
                        content.isEmpty() ? Component.translatable("gui.belvatix.empty")
                                : content.getFluid().getFluidType().getDescription(), amount, capacity));
            }
        }
        // The pollution at the clicked block, and whether its chunk has a deposit under it.
        int pollution = Pollution.at(level, pos);
        lines.add(Component.translatable("message.belvatix.pollution_reading", pollution,
                Component.translatable("pollution.belvatix." + Pollution.levelKey(pollution))));
        // The deposit is looked up for the chunk containing the clicked block, not the player's
        // chunk.
        FluidDeposits.Deposit deposit = FluidDeposits.at(level, ChunkPos.containing(pos));
        lines.add(deposit != null
                ? Component.translatable("message.belvatix.deposit_here",
                Component.translatable("deposit.belvatix." + deposit.kind().id), deposit.rate())
                .append(FluidDeposits.remainingNote(level, ChunkPos.containing(pos)))
                : Component.translatable("message.belvatix.deposit_none_here"));
        return lines;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            java.util.function.Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        lines.accept(Component.translatable("tooltip.belvatix.portable_scanner", 200).withStyle(ChatFormatting.GRAY));
    }
}
