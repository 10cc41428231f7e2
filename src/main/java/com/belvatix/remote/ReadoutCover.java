package com.belvatix.remote;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.cover.Cover;
import com.belvatix.cover.CoverType;
import com.belvatix.cover.WirelessRedstone;
import com.belvatix.depot.DepotStock;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.fluid.FluidTank;
import com.belvatix.lib.net.Validators;
import com.belvatix.machine.MachineSettings;
import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;
import com.belvatix.wireless.WirelessGrid;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * The things a {@link com.belvatix.cover.CoverType#READOUT readout cover} can report as
 * a redstone signal, read off the machine it is fixed to.
 */
public final class ReadoutCover {
    /** What a readout can report, in the order a screwdriver cycles through them. */
    public enum Reading {
        /** The fill fraction of the machine's energy. */
        ENERGY,
        /**
         * The item fill on the input side: the input buses of a formed structure, otherwise the
         * machine's own slots.
         */
        INPUT_ITEMS,
        /**
         * The item fill on the output side: the output buses of a formed structure, otherwise the
         * machine's own slots.
         */
        OUTPUT_ITEMS,
        /**
         * The fluid fill on the input side: the input tanks of a formed structure, otherwise the
         * block fluid capability.
         */
        INPUT_FLUID,
        /**
         * The fluid fill on the output side: the output tanks of a formed structure, otherwise the
         * block fluid capability.
         */
        OUTPUT_FLUID,
        /** Recipe progress. */
        PROGRESS,
        /** The number of open maintenance problems, capped at fifteen. */
        MAINTENANCE,
        /** Full signal when the machine is out of power and not working. */
        NO_POWER,
        /** Stock of a logistic depot route. */
        DEPOT_STOCK;

        public String key() {
            return "gui.belvatix.readout." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Cached because values() builds a new array on every call.
     */
    private static final Reading[] READINGS = Reading.values();

    public static int readingCount() {
        return READINGS.length;
    }

    /**
     * floorMod wraps any index, negatives included. With nine readings, -1 gives DEPOT_STOCK and
     * 10 gives INPUT_ITEMS.
     */
    public static String readingKey(int index) {
        return READINGS[Math.floorMod(index, READINGS.length)].key();
    }

    /** The reading `cover` is set to, wrapped so any stored mode still answers. */
    public static Reading reading(Cover cover) {
        return READINGS[Math.floorMod(cover.mode, READINGS.length)];
    }

    /**
     * The redstone a cover gives: the reading scaled to a signal, inverted when the cover
     * is, or zero where the reading has no answer.
     */
    public static int signal(ServerLevel level, MachineBlockEntity machine, Cover cover) {
        int raw = raw(level, machine, cover, reading(cover));
        // An unanswered reading stays 0 even when inverted, instead of turning into 15.
        if (raw == -1) {
            return 0;
        }
        // The importing flag serves as the inversion flag here, so a raw 4 gives 11.
        return cover.importing ? 15 - raw : raw;
    }

    /** The reading as 0-15, or -1 where it has no answer for this machine. */
    static int raw(ServerLevel level, MachineBlockEntity machine, Cover cover, Reading reading) {
        // Null unless the controller is formed. Unformed machines are read through their own slots
        // and block capability.
        MultiblockController structure = machine instanceof MultiblockControllerEntity controller
            && controller.structure().isFormed() ? controller.structure() : null;

        return switch (reading) {
            case ENERGY -> strength(MachineStatus.energyFill(level, machine));
            case INPUT_ITEMS -> strength(structure != null
                ? busFill(structure.inputBuses(level))
                : slotFill(machine));
            case OUTPUT_ITEMS -> strength(structure != null
                ? busFill(structure.outputBuses(level))
                : slotFill(machine));
            case INPUT_FLUID -> strength(structure != null
                ? tankFill(structure.inputTanks(level))
                : fluidFill(level, machine));
            case OUTPUT_FLUID -> strength(structure != null
                ? tankFill(structure.outputTanks(level))
                : fluidFill(level, machine));
            case PROGRESS -> strength(machine.progressFill());
            // This is a raw count, not scaled: five open problems give a signal of 5.
            case MAINTENANCE -> Math.min(15, MachineStatus.problems(level, machine));
            // Full signal needs both conditions: out of power and not in the WORKING state.
            case NO_POWER -> MachineStatus.outOfPower(level, machine)
                && MachineStatus.of(level, machine) != MachineStatus.State.WORKING ? 15 : 0;
            case DEPOT_STOCK -> DepotStock.signal(level, machine, cover);
        };
    }

    /** Any non-empty reading reads at least 1, so a nearly empty store is told apart from an empty one. */
    static int strength(float fill) {
        // This also catches the -1 the fill helpers return for no slots or tanks, which turns it
        // into 0.
        if (fill <= 0) {
            return 0;
        }
        // Fill 0.01 gives 0 + 1 = 1, fill 0.5 gives 7 + 1 = 8, and fill 1 gives 15. The clamp
        // holds fills above 1 at 15.
        return Math.clamp(Math.round(fill * 14) + 1, 1, 15);
    }

    /**
     * The mean of per-slot fractions, where empty slots count as zero. E.g. 32 of 64 in one slot
     * plus an empty slot gives 0.25.
     */
    private static float busFill(List<ItemBusBlockEntity> buses) {
        float total = 0;
        int slots = 0;
        for (ItemBusBlockEntity bus : buses) {
            for (ItemStack stack : bus.stacks()) {
                slots++;
                if (!stack.isEmpty()) {
                    total += stack.getCount() / (float) stack.getMaxStackSize();
                }
            }
        }
        return slots == 0 ? -1 : total / slots;
    }

    /** A machine without a formed structure: read its own slots instead. */
    private static float slotFill(MachineBlockEntity machine) {
        int slots = machine.getContainerSize();
        if (slots == 0) {
            return -1;
        }
        float total = 0;
        for (int i = 0; i < slots; i++) {
            ItemStack stack = machine.getItem(i);
            if (!stack.isEmpty()) {
                total += stack.getCount() / (float) stack.getMaxStackSize();
            }
        }
        return total / slots;
    }

    /**
     * Pooled by volume, so large tanks weigh more. E.g. 1000 of 4000 plus 0 of 1000 gives 0.2.
     */
    private static float tankFill(List<FluidTank> tanks) {
        long amount = 0;
        long capacity = 0;
        for (FluidTank tank : tanks) {
            amount += tank.amount();
            capacity += tank.capacity();
        }
        return capacity <= 0 ? -1 : (float) amount / capacity;
    }

    /** The pooled fill of the tanks a machine answers through the block fluid capability. */
    @SuppressWarnings("UnstableApiUsage")
    private static float fluidFill(ServerLevel level, MachineBlockEntity machine) {
        ResourceHandler<FluidResource> tanks = level.getCapability(
            Capabilities.Fluid.BLOCK, machine.getBlockPos(), null);
        if (tanks == null || tanks.size() == 0) {
            return -1;
        }
        long amount = 0;
        long capacity = 0;
        for (int i = 0; i < tanks.size(); i++) {
            amount += tanks.getAmountAsLong(i);
            // Capacity is asked for the resource each slot currently holds.
            capacity += tanks.getCapacityAsLong(i, tanks.getResource(i));
        }
        return capacity <= 0 ? -1 : (float) amount / capacity;
    }

    /**
     * With a screwdriver, cycles a readout cover's reading, or, sneaking, toggles a wireless
     * redstone cover's channel between public and private to the player. Depot items are
     * handled first.
     */
    static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        // Depot items get the click before any screwdriver handling.
        if (DepotStock.onItem(event)) {
            return;
        }
        // Only a screwdriver used on a face of a machine goes further.
        if (!stack.is(ToolTags.SCREWDRIVERS)
            || !(event.getLevel().getBlockEntity(event.getPos()) instanceof MachineBlockEntity machine)
            || event.getFace() == null) {
            return;
        }
        // Interactions made through remote access leave covers alone.
        if (RemoteAccess.isProbe()) {
            return;
        }
        Cover cover = machine.cover(event.getFace());
        if (cover == null) {
            return;
        }
        boolean readout = cover.type.kind == CoverType.READOUT;
        boolean privacy = cover.type.kind == CoverType.WIRELESS_REDSTONE
            && event.getEntity().isSecondaryUseActive();
        if (!readout && !privacy) {
            return;
        }

        // Cancelling on both sides stops the normal block use. Only the server then makes the
        // change.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide()) {
            return;
        }

        Player player = event.getEntity();
        // Changing a cover is a configuration change.
        if (!MachineSettings.mayEdit(player, event.getLevel(), event.getPos())) {
            return;
        }

        if (readout) {
            step(cover);
            RemoteNet.tell(player, Component.translatable(
                cover.importing ? "message.belvatix.readout_inverted" : "message.belvatix.readout_reading",
                Component.translatable(reading(cover).key())));
        } else {
            if (!togglePrivate(event.getLevel(), cover, player)) {
                RemoteNet.tell(player, Component.translatable(
                    "message.belvatix.wireless_not_yours", cover.channel));
                return;
            }
            RemoteNet.tell(player, Component.translatable(
                cover.frequencyOwner.isEmpty()
                    ? "message.belvatix.wireless_public" : "message.belvatix.wireless_private",
                cover.channel));
        }
        // Not reached when tuning is refused, so a refused click leaves the covers untouched.
        machine.coversChanged();
        // Wear goes to the hand that held the screwdriver.
        ToolWear.use(stack, player,
            event.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /**
     * Whether a player may change a wireless cover's tuning: the channel is public, the
     * player owns its frequency, or the player is an operator.
     */
    public static boolean mayTune(Level level, Cover cover, Player player) {
        // A public channel returns before the frequency is looked up.
        return cover.frequencyOwner.isEmpty()
            || WirelessRedstone.frequency(level, cover).owner().equals(WirelessGrid.ownerOf(player))
            || player instanceof ServerPlayer server && Validators.isOperator(server);
    }

    /**
     * Makes a public channel private to the player, or returns a private one to the public.
     * Returns false where the player may not tune the cover.
     */
    public static boolean togglePrivate(Level level, Cover cover, Player player) {
        String mine = WirelessGrid.ownerOf(player);
        if (!mayTune(level, cover, player)) {
            return false;
        }
        // An empty owner marks the channel as public.
        cover.frequencyOwner = cover.frequencyOwner.isEmpty() ? mine : "";
        // A public channel records no placer; a private one records the player.
        if (cover.frequencyOwner.isEmpty()) {
            cover.frequencyPlacer.clear();
        } else {
            cover.frequencyPlacer.set(player);
        }
        return true;
    }

    /** The next thing to report; the inversion flips when the cycle wraps back to the first. */
    public static void step(Cover cover) {
        // The stored mode is normalised first. From the last reading (8) the next value is 9,
        // which wraps to 0 and flips the inversion, so a full cycle runs through all nine readings
        // plain, then all nine inverted.
        int next = Math.floorMod(cover.mode, READINGS.length) + 1;
        if (next >= READINGS.length) {
            next = 0;
            cover.importing = !cover.importing;
        }
        cover.mode = next;
        // Switching to depot stock starts from a zero amount.
        if (READINGS[next] == Reading.DEPOT_STOCK) {
            cover.amount = 0;
        }
    }

    /**
     * The number of distinct problem kinds.
     */
    public static int maxProblems() {
        return MaintenanceProblem.values().length;
    }

    private ReadoutCover() {
    }
}
