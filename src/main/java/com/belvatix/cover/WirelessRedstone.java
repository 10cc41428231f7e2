package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Server-side wireless redstone. A sending cover publishes the redstone
 * signal arriving at its face on a {@link Frequency} every tick; a receiving
 * cover reads back the signals heard on that frequency, combined by its
 * {@link Gate}. Each sender is recorded per position and face, so several
 * senders on one frequency do not overwrite each other.
 *
 * Entries are forgotten after {@link #FORGET_AFTER} ticks of silence, or
 * once a loaded sender no longer transmits on the frequency. Readout covers
 * with a channel count as senders too.
 *
 * A frequency belongs to an owner; the shared band uses owner
 * {@link #PUBLIC}. All of it is kept in memory per level, server-side only.
 */
public final class WirelessRedstone {
    /** Senders this many ticks quiet count as gone (~2 s). */
    private static final long FORGET_AFTER = 40;
    /** Highest channel number. */
    public static final int MAX_CHANNEL = 9999;
    /** The shared band's owner key. */
    public static final String PUBLIC = "";

    /** A tunable band: an owner's channel, or the public band (owner ""). */
    public record Frequency(String owner, int channel) {
        public boolean isPrivate() {
            return !owner.isEmpty();
        }
    }

    /**
     * A block entity that publishes without a cover; it is recorded with no
     * face and asked whether it still sends on the frequency.
     */
    public interface Sender {
        /** True when this sender speaks on {@code frequency}. */
        boolean sendsOn(Frequency frequency);
    }

    /**
     * Face is null only for a Sender block entity. Equality covers pos and face, so each face of a
     * machine keeps its own entry on a frequency.
     */
    private record Endpoint(BlockPos pos, @Nullable Direction face) {
    }

    /**
     * The last signal published by an endpoint and the game time at which it was published.
     */
    private record Heard(int signal, long tick) {
    }

    /** senders[level][frequency][endpoint] — weak on the level so it dies with it. */
    private static final Map<Level, Map<Frequency, Map<Endpoint, Heard>>> SENDERS = new WeakHashMap<>();

    /** The band a cover is tuned to. */
    public static Frequency frequency(Level level, com.belvatix.cover.Cover cover) {
        return new Frequency(cover.frequencyPlacer.key(level, cover.frequencyOwner), cover.channel);
    }

    /**
     * One tick for a wireless cover. A sending cover publishes the signal
     * arriving at its face and returns 0; a receiving cover returns the
     * level heard on its frequency, combined by its {@link Gate}.
     */
    public static int tick(net.minecraft.server.level.ServerLevel level,
            MachineBlockEntity machine, net.minecraft.core.Direction face,
            com.belvatix.cover.Cover cover) {
        net.minecraft.core.BlockPos pos = machine.getBlockPos();
        if (!cover.importing) {
            // A sending cover outputs nothing itself, so it returns 0 after publishing.
            send(level, frequency(level, cover), pos, face,
                    level.getSignal(pos.relative(face), face));
            return 0;
        }
        return receive(level, frequency(level, cover), Gate.of(cover.mode));
    }

    /**
     * How a receiver combines a channel carrying several senders. A cover
     * stores its gate as {@code mode}.
     */
    public enum Gate {
        /** Loudest sender wins &mdash; analog OR-junction. The default. */
        ANY,
        /** Every sender on &mdash; boolean AND. */
        ALL,
        /** No sender on &mdash; boolean NOR. */
        NONE,
        /** An odd number on &mdash; boolean XOR. */
        ODD;

        public static Gate of(int mode) {
            // floorMod maps any stored int onto the four gates, negatives included: 4 gives ANY
            // and -1 gives ODD.
            return values()[Math.floorMod(mode, values().length)];
        }

        /** The translation key of the gate's name. */
        public String translationKey() {
            return "gui.belvatix.wireless_gate_" + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Publish {@code signal} from the machine at {@code pos}'s {@code face} side. */
    public static void send(ServerLevel level, Frequency frequency, BlockPos pos,
            @Nullable Direction face, int signal) {
        // The position is stored immutable, because a mutable key changed later would corrupt the
        // map. Each tick a sender overwrites its own entry and refreshes the tick.
        SENDERS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(frequency, f -> new LinkedHashMap<>())
                .put(new Endpoint(pos.immutable(), face), new Heard(signal, level.getGameTime()));
    }

    /** The strongest signal still heard on {@code frequency} (0..15). */
    public static int receive(ServerLevel level, Frequency frequency) {
        return receive(level, frequency, Gate.ANY);
    }

    /** The signal heard on {@code frequency}, combined by {@code gate}. */
    public static int receive(ServerLevel level, Frequency frequency, Gate gate) {
        // Reading also creates the level's map. A frequency whose senders were all forgotten keeps
        // an empty map, and that map gives the same results as the null case below.
        Map<Endpoint, Heard> senders = SENDERS
                .computeIfAbsent(level, l -> new HashMap<>()).get(frequency);
        if (senders == null) {
            // No senders at all: only the NOR gate is on.
            return gate == Gate.NONE ? 15 : 0;
        }
        long now = level.getGameTime();
        int strongest = 0;
        int on = 0;
        int heard = 0;
        for (Iterator<Map.Entry<Endpoint, Heard>> it = senders.entrySet().iterator(); it.hasNext();) {
            var entry = it.next();
            Endpoint from = entry.getKey();
            // Forget on silence (never condemn an unloaded chunk's sender),
            // and on a vanished or re-tuned sender standing right here.
            if (now - entry.getValue().tick > FORGET_AFTER
                    || (level.isLoaded(from.pos) && !stillSends(level, from, frequency))) {
                it.remove();
                continue;
            }
            // Every counted entry adds to heard, and only entries with a signal above 0 add to on.
            strongest = Math.max(strongest, entry.getValue().signal);
            heard++;
            if (entry.getValue().signal > 0) {
                on++;
            }
        }
        return switch (gate) {
            case ANY -> strongest;
            // heard > 0 keeps an empty channel from reading as all on.
            case ALL -> heard > 0 && on == heard ? 15 : 0;
            case NONE -> on == 0 ? 15 : 0;
            // Only senders with a signal above 0 count, so three of them give 15 and two give 0.
            case ODD -> on % 2 == 1 ? 15 : 0;
        };
    }

    /**
     * Does the endpoint still transmit on this frequency? A machine endpoint
     * must still hold a sending wireless cover, or a readout cover with a
     * channel, tuned to it; an endpoint without a face must still be a
     * {@link Sender} on it.
     */
    private static boolean stillSends(ServerLevel level, Endpoint from, Frequency frequency) {
        // A face-less endpoint must still be a Sender and must still claim the frequency.
        if (from.face == null) {
            return level.getBlockEntity(from.pos) instanceof Sender sender
                    && sender.sendsOn(frequency);
        }
        com.belvatix.cover.Cover cover =
                level.getBlockEntity(from.pos) instanceof MachineBlockEntity machine
                        ? machine.cover(from.face) : null;
        // A readout cover counts as a sender whatever its importing flag says, as long as its
        // channel is above 0 and it is still tuned here.
        if (cover != null && cover.type.kind == com.belvatix.cover.CoverType.READOUT) {
            return cover.channel > 0 && frequency(level, cover).equals(frequency);
        }
        // Any other cover must be a non-importing wireless redstone cover on the same frequency.
        return cover != null && !cover.importing
                && cover.type.kind == com.belvatix.cover.CoverType.WIRELESS_REDSTONE
                && frequency(level, cover).equals(frequency);
    }

    private WirelessRedstone() {
    }
}
