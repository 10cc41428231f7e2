package com.belvatix.monitor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Everything worth showing about one machine: a title, a line of text per fact, fill bars,
 * and a status. */
public record MonitorPanel(Component title, List<Component> lines, List<Bar> bars, int status) {

    /** Running. */
    public static final int OK = 0;
    /** Idle. */
    public static final int IDLE = 1;
    /** Needs attention. */
    public static final int WARN = 2;
    /** Faulted. */
    public static final int ERROR = 3;
    /** No machine to read. */
    public static final int NO_SIGNAL = 4;

    /** Status tints, indexed by status: OK, IDLE, WARN, ERROR, NO_SIGNAL. */
    public static final int[] STATUS_COLORS = {
            0xFF55FF55, 0xFFAAAAAA, 0xFFFFAA00, 0xFFFF5555, 0xFF9A6A6A
    };

    /** A labelled fill bar with an ARGB color. */
    public record Bar(Component label, float fill, int color) {
        /**
         * CODEC serves data formats and STREAM_CODEC the network. Both cover the same three
         * fields, so a new field goes into both.
         */
        public static final Codec<Bar> CODEC = RecordCodecBuilder.create(i -> i.group(
                ComponentSerialization.CODEC.fieldOf("label").forGetter(Bar::label),
                Codec.FLOAT.fieldOf("fill").forGetter(Bar::fill),
                Codec.INT.fieldOf("color").forGetter(Bar::color)).apply(i, Bar::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Bar> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC, Bar::label,
                ByteBufCodecs.FLOAT, Bar::fill,
                ByteBufCodecs.INT, Bar::color,
                Bar::new);
    }

    public static final Codec<MonitorPanel> CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("title").forGetter(MonitorPanel::title),
            ComponentSerialization.CODEC.listOf().fieldOf("lines").forGetter(MonitorPanel::lines),
            Bar.CODEC.listOf().fieldOf("bars").forGetter(MonitorPanel::bars),
            Codec.INT.fieldOf("status").forGetter(MonitorPanel::status)).apply(i, MonitorPanel::new));

    /**
     * Wire order is title, lines, bars, status, and both ends must use this codec. Status is sent
     * as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MonitorPanel> STREAM_CODEC = StreamCodec.composite(
            ComponentSerialization.STREAM_CODEC, MonitorPanel::title,
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), MonitorPanel::lines,
            Bar.STREAM_CODEC.apply(ByteBufCodecs.list()), MonitorPanel::bars,
            ByteBufCodecs.VAR_INT, MonitorPanel::status,
            MonitorPanel::new);

    /** A list of panels. */
    public static final Codec<List<MonitorPanel>> LIST_CODEC = CODEC.listOf();
    public static final StreamCodec<RegistryFriendlyByteBuf, List<MonitorPanel>> LIST_STREAM_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list());

    /** Whether the status is WARN or ERROR. */
    public boolean alarms() {
        // Only WARN and ERROR raise an alarm. IDLE and NO_SIGNAL don't.
        return status == WARN || status == ERROR;
    }

    /** A copy with each bar's fill rounded to two decimal places. */
    public MonitorPanel rounded() {
        // With no bars there is nothing to round, so the same instance is returned.
        if (bars.isEmpty()) return this;
        // Rounding to hundredths: 0.456 becomes round(45.6) = 46, then 0.46.
        List<Bar> rounded = bars.stream().map(b ->
                new Bar(b.label(), Math.round(b.fill() * 100) / 100f, b.color())).toList();
        return new MonitorPanel(title, lines, rounded, status);
    }

    /** ARGB tint for the status, clamped to the known range. */
    public int statusColor() {
        // The order of STATUS_COLORS must match the status values. An out-of-range status is
        // clamped: -1 takes the OK tint, and 7 takes the NO_SIGNAL tint.
        return STATUS_COLORS[Math.clamp(status, 0, STATUS_COLORS.length - 1)];
    }
}
