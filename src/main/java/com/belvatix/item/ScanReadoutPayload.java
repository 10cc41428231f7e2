package com.belvatix.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The prospector's readout, on the wire: the lines the screen shows, and nothing else. */
public record ScanReadoutPayload(List<Component> lines) implements CustomPacketPayload {

    /**
     * The id belvatix:scan_readout must be the same on both sides for the payload to be
     * recognised.
     */
    public static final Type<ScanReadoutPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belvatix", "scan_readout"));

    /**
     * The lines are encoded as a list of components and decoded in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScanReadoutPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    ScanReadoutPayload::lines,
                    ScanReadoutPayload::new);

    /** Set by the client to open the readout screen; does nothing until then. */
    public static java.util.function.Consumer<List<Component>> openScreen = lines -> {};

    @Override
    public Type<ScanReadoutPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered under version "1" and only for server-to-client, so the server never handles
        // it.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, ScanReadoutPayload::handle);
    }

    private static void handle(ScanReadoutPayload payload, IPayloadContext context) {
        // Until the client replaces openScreen, a received readout is dropped without effect.
        openScreen.accept(payload.lines);
    }
}
