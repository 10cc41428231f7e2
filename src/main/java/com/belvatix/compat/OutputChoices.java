package com.belvatix.compat;

import com.belvatix.blockentity.ElectricMachineBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.PrimitiveFurnaceBlockEntity;
import com.belvatix.blockentity.ProcessingMachineBlockEntity;
import com.belvatix.blockentity.SteamMachineBlockEntity;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jspecify.annotations.Nullable;

/**
 * Lets players pick which item of a tag a machine outputs: the screen shows a button beside a
 * unifiable output, and a click asks the server to switch the machine's choice.
 */
public final class OutputChoices {
    /** The choice version last sent to each menu, so an unchanged machine isn't sent again. */
    private static final java.util.Map<net.minecraft.world.inventory.AbstractContainerMenu, Integer> SENT =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The latest sync received on the client. */
    private static volatile @Nullable Sync latest;

    /** Limits how often a player may send choices. */
    private static final Message.Validator<Choose> CHOOSE_RATE = Validators.rateLimit(8);

    private OutputChoices() {}

    /**
     * The client only stores the latest Sync. Choose is handled on the server.
     */
    static void register(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        registrar.playToClient(Sync.TYPE, Sync.STREAM_CODEC, (payload, ignored) -> latest = payload);
        registrar.playToServer(Choose.TYPE, Choose.STREAM_CODEC, OutputChoices::choose);
    }

    /** Tell a viewer what their machine does and wants, once per change. */
    public static void sync(
            net.minecraft.server.level.ServerPlayer player,
            com.belvatix.menu.MachineMenu menu,
            MachineBlockEntity machine) {
        // Each menu gets a new send only when the machine's choice version differs from the one it
        // was last sent.
        int version = machine.outputChoiceVersion();
        Integer sent = SENT.get(menu);
        if (sent != null && sent == version) {
            return;
        }
        // The version is recorded before sending, so a repeat call with the same version sends
        // nothing.
        SENT.put(menu, version);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new Sync(menu.containerId, makesOutputs(machine), Map.copyOf(machine.outputChoices()),
                        machine.recentOutputs().subList(0,
                                Math.min(16, machine.recentOutputs().size()))));
    }

    /** For the screen that just opened: its menu's, or nobody's yet. */
    public static @Nullable Sync forMenu(int containerId) {
        // The volatile field is read once, so the test and the result use the same Sync.
        Sync sync = latest;
        return sync != null && sync.containerId == containerId ? sync : null;
    }

    /**
     * The tag a button should carry for showing this stack: no tag means no button.
     */
    public static @Nullable TagKey<Item> buttonTag(net.minecraft.world.item.ItemStack shown) {
        // An empty stack, or one with changed components, gets no button.
        if (shown.isEmpty() || !shown.isComponentsPatchEmpty()) {
            return null;
        }
        return OutputUnifier.unifyTag(shown.getItem());
    }

    /** What the machine would output under a tag, as the screen reads it. */
    public static net.minecraft.world.item.Item current(
            TagKey<Item> tag, @Nullable Sync sync, net.minecraft.world.item.Item fallback) {
        // With no sync or no choice for the tag, the screen shows the fallback.
        net.minecraft.world.item.Item chosen = OutputUnifier.choose(tag, sync == null ? null : sync.choices());
        return chosen != null ? chosen : fallback;
    }

    /** The next item in the tag's row: a click walks along it. */
    public static net.minecraft.world.item.Item next(TagKey<Item> tag, net.minecraft.world.item.Item current) {
        List<net.minecraft.world.item.Item> variants = OutputUnifier.variants(tag);
        // An item missing from the row gives -1, so the walk starts at the first variant. With 3
        // variants, from index 2 it wraps to 0.
        int at = variants.indexOf(current);
        return variants.get((at + 1) % variants.size());
    }

    /** The machines whose outputs can be switched within a tag. */
    public static boolean makesOutputs(MachineBlockEntity machine) {
        return machine instanceof ElectricMachineBlockEntity
                || machine instanceof SteamMachineBlockEntity
                || machine instanceof ProcessingMachineBlockEntity
                || machine instanceof PrimitiveFurnaceBlockEntity;
    }

    private static void choose(Choose request, IPayloadContext context) {
        // The checks run in order: a spectator is ignored, then the rate limit, then the open
        // menu, then edit rights, then the choice itself. Any failure drops the request silently.
        if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) {
            return;
        }
        if (CHOOSE_RATE.problem(player, request) != null) {
            return;
        }
        // The request must name the menu the player has open, and that menu must still be valid.
        if (!(player.containerMenu instanceof com.belvatix.menu.MachineMenu menu)
                || menu.containerId != request.containerId()
                || !menu.stillValid(player)) {
            return;
        }
        MachineBlockEntity machine = menu.machine();
        // A null machine skips the edit check here but is rejected below.
        if (machine != null
                && !com.belvatix.machine.MachineSettings.mayEdit(player, player.level(), machine.getBlockPos())) {
            return;
        }
        TagKey<Item> tag = OutputUnifier.tag(request.tag());
        // Only a valid variant of the tag, on a machine that makes outputs, is accepted.
        if (machine == null
                || !makesOutputs(machine)
                || !OutputUnifier.validChoice(tag, request.item())) {
            return;
        }
        machine.setOutputChoice(tag, request.item());
    }

    /** What a machine's screen shows: whether it makes outputs, its chosen items per tag and its recent outputs. */
    public record Sync(
            int containerId,
            boolean makesOutputs,
            Map<Identifier, net.minecraft.world.item.Item> choices,
            List<net.minecraft.world.item.Item> recent) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<Sync> TYPE =
                new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(
                        Identifier.fromNamespaceAndPath("belvatix", "output_choices"));
        /**
         * The codec caps choices at 256 entries and recent outputs at 16.
         */
        public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Sync> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Sync::containerId,
                        ByteBufCodecs.BOOL, Sync::makesOutputs,
                        ByteBufCodecs.map(java.util.HashMap::new, Identifier.STREAM_CODEC,
                                ByteBufCodecs.registry(net.minecraft.core.registries.Registries.ITEM), 256),
                        Sync::choices,
                        ByteBufCodecs.registry(net.minecraft.core.registries.Registries.ITEM)
                                .apply(ByteBufCodecs.list(16)), Sync::recent,
                        Sync::new);

        @Override
        public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<Sync> type() {
            return TYPE;
        }
    }

    /** A player's pick of an item for a tag in the open machine menu. */
    public record Choose(int containerId, Identifier tag, net.minecraft.world.item.Item item)
            implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<Choose> TYPE =
                new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(
                        Identifier.fromNamespaceAndPath("belvatix", "choose_output"));
        /**
         * The item is decoded through the item registry, so only registered items arrive. The tag
         * may still name anything, which is why choose checks it.
         */
        public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, Choose> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Choose::containerId,
                        Identifier.STREAM_CODEC, Choose::tag,
                        ByteBufCodecs.registry(net.minecraft.core.registries.Registries.ITEM),
                        Choose::item,
                        Choose::new);

        @Override
        public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<Choose> type() {
            return TYPE;
        }
    }
}
