package com.belvatix.guide;

import com.mojang.serialization.Codec;
import com.belvatix.ruins.FrontierNotes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * "Secrets" for the Codex — keys a player learns individually.
 *
 * <p>The learned keys are stored per player, survive death, and are synced only to that player.
 *
 * <p>Keys are opaque strings and must match what the client contents reference.
 */
public final class CodexSecrets {

    /** The Last Record, in the Ferrant Ruins. */
    public static final String LAST_RECORD = "eris_last_record";

    public static final String MAGIC_PREFIX = "magic";

    /** Awarded together with {@link #LAST_RECORD}, never instead of it. */
    public static final Identifier LAST_RECORD_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("belvatix", "lore/last_record");

    public static final Identifier STICK_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("belvatix", "lore/magic_stick_of_no_truths");

    /** Awarded when a rock thrown by a player strikes a {@link com.belvatix.magic.SparkOfMan} spark. */
    public static final Identifier SPARK_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("belvatix", "lore/magic_spark_of_man");

    /** Keyed off the book's author so a look-alike written by anyone else does not count. */
    public static final String FERRANT_HAND = "A Ferrant hand";

    /**
     * Registered on the mod event bus in register(); KNOWN is unusable until then.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belvatix");

    /** Opaque keys the player has learned, synced only to that player. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> KNOWN =
            ATTACHMENTS.register("codex_secrets", () -> AttachmentType.builder(() -> List.<String>of())
                    .serialize(Codec.STRING.listOf().fieldOf("known"))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to,
                            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
                    .build());

    /**
     * The attachment type goes on the mod bus, while the interaction listeners go on the game bus.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(CodexSecrets::onLectern);
        NeoForge.EVENT_BUS.addListener(CodexSecrets::onBook);
    }

    /**
     * A null player knows nothing. Keys are compared as exact strings.
     */
    public static boolean knows(Player player, String secret) {
        return player != null && player.getData(KNOWN).contains(secret);
    }

    /**
     * @return true only the first time the secret is learned.
     */
    public static boolean learn(ServerPlayer player, String secret) {
        // Learning is idempotent, so a key is never added twice. A handler that fires more than
        // once per click teaches only once.
        if (knows(player, secret)) {
            return false;
        }
        // The stored list is immutable (the default is List.of, and writes go through
        // List.copyOf), so a copy is extended and set back rather than changed in place.
        List<String> known = new ArrayList<>(player.getData(KNOWN));
        known.add(secret);
        player.setData(KNOWN, List.copyOf(known));
        // Only the Last Record carries an advancement here. Any other key is just recorded.
        if (secret.equals(LAST_RECORD)) {
            award(player, LAST_RECORD_ADVANCEMENT, "last_record");
        }
        return true;
    }

    /** No-op for an id that does not resolve. */
    public static void award(ServerPlayer player, Identifier advancement, String criterion) {
        // A ServerPlayer's level is server-side, so getServer() is expected to be non-null here.
        AdvancementHolder holder =
                player.level().getServer().getAdvancements().get(advancement);
        // An id missing from the loaded advancements, for example one a datapack removed, is
        // skipped silently.
        if (holder != null) {
            player.getAdvancements().award(holder, criterion);
        }
    }

    /** Shared so reading it in the hand and on a lectern count identically. */
    public static boolean isLastRecord(ItemStack stack) {
        // Only written books qualify; a writable book with the same text does not.
        if (!stack.is(Items.WRITTEN_BOOK)) {
            return false;
        }
        // A written book without content never matches.
        WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        // Both author and title must match. raw() compares the unfiltered title text.
        return content != null
                && FERRANT_HAND.equals(content.author())
                && FrontierNotes.CLOSING_ORDER.title().equals(content.title().raw());
    }

    /**
     * Learns the Last Record when a player uses a lectern holding it. Server-side only.
     */
    private static void onLectern(PlayerInteractEvent.RightClickBlock event) {
        // Client-side firings are ignored, so learning happens only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Any block without a lectern block entity is ignored.
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof LecternBlockEntity lectern)) {
            return;
        }
        // The event is not cancelled, so the lectern still opens as usual.
        if (lectern.hasBook() && isLastRecord(lectern.getBook())) {
            learn(player, LAST_RECORD);
        }
    }

    /** The book used as an item teaches the same secret. */
    private static void onBook(PlayerInteractEvent.RightClickItem event) {
        // Server-side only, as with the lectern.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The event is not cancelled, so the book still opens normally.
        if (isLastRecord(event.getItemStack())) {
            learn(player, LAST_RECORD);
        }
    }

    private CodexSecrets() {}
}
