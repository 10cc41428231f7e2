package com.belvatix.tool;

import com.belvatix.block.CableBlock;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.conduit.ConduitInteractions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The fitter's touch: a cutter breaks cables and conduit bundles fast, and a wrench breaks the mod's machines,
 * pipes, bundles, casings and hulls fast — both can always harvest them, and tools without their own mining
 * component take wear for the break here.
 */
@EventBusSubscriber(modid = "belvatix")
public final class FittersTouch {

    private FittersTouch() {}

    /** The break speed a fitting tool gets at least. */
    public static final float SPEED = 8f;

    /**
     * Built once on the first call and kept, so it must not be built before block registration
     * ends.
     */
    private static @Nullable Set<Block> wrenched;

    /** The mod's machines, fluid and item pipes, conduit bundles, casings and hulls: the things a wrench takes apart. */
    private static Set<Block> wrenched() {
        if (wrenched == null) {
            Set<Block> all = new HashSet<>();
            for (Block block : BuiltInRegistries.BLOCK) {
                Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                // Only the mod's own namespace counts; another mod's "_casing" block is not
                // included.
                if (!id.getNamespace().equals("belvatix")) continue;
                if (block instanceof MachineBlock
                        || block instanceof FluidPipeBlock
                        || block instanceof ItemPipeBlock
                        || block instanceof ConduitBundleBlock
                        || id.getPath().endsWith("_casing")
                        || id.getPath().endsWith("_hull")) all.add(block);
            }
            wrenched = all;
        }
        return wrenched;
    }

    /**
     * Whether {@code tool} fits {@code state}: a cable or bundle under any {@linkplain ConduitInteractions#isCutter
     * cutter}, or a wrenched block under any {@linkplain ConduitInteractions#isWrench wrench}.
     */
    public static boolean fits(ItemStack tool, BlockState state) {
        Block block = state.getBlock();
        // A tool that is both a cutter and a wrench is judged only as a cutter, so it gets no
        // wrench blocks.
        if (ConduitInteractions.isCutter(tool)) return block instanceof CableBlock || block instanceof ConduitBundleBlock;
        if (ConduitInteractions.isWrench(tool)) return wrenched().contains(block);
        return false;
    }

    @SubscribeEvent
    static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (fits(event.getEntity().getMainHandItem(), event.getState())) {
            // Taking the larger value keeps any faster speed the tool or another handler already
            // gave.
            event.setNewSpeed(Math.max(event.getNewSpeed(), SPEED));
        }
    }

    @SubscribeEvent
    static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        // This only grants harvesting; it never takes it away.
        if (!event.canHarvest() && fits(event.getEntity().getMainHandItem(), event.getTargetBlock())) {
            event.setCanHarvest(true);
        }
    }

    /** True while a break is posted only to ask whether it is allowed. */
    private static boolean probing;

    /** Posts a break as a permission probe: whether no listener cancels it. The probe costs no wear here. */
    public static boolean mayBreak(Level level, BlockPos pos, BlockState state, Player player) {
        probing = true;
        try {
            return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
        } finally {
            probing = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onBreak(BreakBlockEvent event) {
        // LOWEST: runs last, so a cancelled break costs nothing; nor does a probe.
        if (event.isCanceled() || probing) return;
        // Creative players' tools take no wear here.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.getAbilities().instabuild) return;
        ItemStack tool = player.getMainHandItem();
        // a tool with a Tool component already takes wear from mining; only the others are charged here
        if (tool.isEmpty() || tool.has(DataComponents.TOOL) || !fits(tool, event.getState())) return;
        // A tool on its last use is charged at the end of the tick instead, so it does not break before the
        // block's drops are handled.
        if (tool.isDamageableItem() && tool.getMaxDamage() - tool.getDamageValue() <= 1) {
            LAST_USES.add(new LastUse(player, tool));
            return;
        }
        ToolWear.use(tool, player, EquipmentSlot.MAINHAND);
    }

    private record LastUse(ServerPlayer player, ItemStack tool) {}

    /**
     * Filled by onBreak and drained by payLastUses.
     */
    private static final List<LastUse> LAST_USES = new ArrayList<>();

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        payLastUses();
    }

    /**
     * Charges the deferred last uses banked by {@link #onBreak}. A use is skipped if the player is gone or the
     * same tool stack is no longer in their main hand. Public so it can be settled without a server tick.
     */
    public static void payLastUses() {
        if (LAST_USES.isEmpty()) return;
        // Copying and then clearing means a use banked while paying waits for the next round.
        List<LastUse> due = List.copyOf(LAST_USES);
        LAST_USES.clear();
        for (LastUse use : due) {
            if (use.player().isRemoved()) continue;
            // only the very stack that made the break is charged
            if (use.player().getMainHandItem() != use.tool() || use.tool().isEmpty()) continue;
            ToolWear.use(use.tool(), use.player(), EquipmentSlot.MAINHAND);
        }
    }
}
