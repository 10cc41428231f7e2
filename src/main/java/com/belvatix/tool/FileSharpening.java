package com.belvatix.tool;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.ExtraToolItem;
import com.belvatix.item.TechToolItem;
import com.belvatix.knapping.KnapMaterial;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.toolkit.PocketToolkitItem;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Tool sharpening with a File: hold a file in the off hand against a damaged, repairable tool in the main hand
 * to bring it back toward full durability a little at a time. Every stroke also wears the tool's maximum
 * durability down, recorded in its {@linkplain FileWear wear}, so the repair loop is not free infinite gain.
 */
public final class FileSharpening {

    private FileSharpening() {}

    /** The tag holding every File. */
    public static final TagKey<Item> FILES = TagKey.create(Registries.ITEM, Identifier.parse(ToolKind.FILE.tag()));

    /** The hold-to-sharpen animation a file plays in the off hand. */
    public static final ItemUseAnimation ANIMATION = ItemUseAnimation.BRUSH;

    /**
     * The sharpening ledger carried on the sharpened tool: the cap recorded before any wear (the baseline the
     * wear is measured against), and the strokes taken. Synced so the wear shows in the tooltip.
     */
    public record FileWear(int baseMax, int strokes) {
        /**
         * On load, a base_max below 1 or negative strokes fails to decode.
         */
        public static final Codec<FileWear> CODEC = RecordCodecBuilder.<FileWear>create(instance -> instance.group(
                        ExtraCodecs.POSITIVE_INT.fieldOf("base_max").forGetter(FileWear::baseMax),
                        ExtraCodecs.NON_NEGATIVE_INT.fieldOf("strokes").forGetter(FileWear::strokes))
                .apply(instance, FileWear::new));
        /**
         * The fields go on the wire as baseMax then strokes, the same order the constructor takes
         * them.
         */
        public static final StreamCodec<ByteBuf, FileWear> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                FileWear::baseMax,
                ByteBufCodecs.VAR_INT,
                FileWear::strokes,
                FileWear::new);

        /** The worn share of the cap, in permille (of 1000) — a hundred means a tenth of the cap is gone. */
        public int permille() {
            // Strokes are capped at 500 and each costs 1 permille, so the wear tops out at 500
            // permille, which is half the cap. For example, 120 strokes give 120.
            return Math.min(strokes, FilingBalance.MAX_WEAR_STROKES) * FilingBalance.WEAR_PERMILLE_PER_STROKE;
        }

        /** The cap standing now. Never below one. */
        public int maxDamage() {
            // For example, a base of 250 with 120 strokes gives 250 × 880 / 1000 = 220. The floor
            // of 1 stops a small base from rounding to a cap of zero.
            return Math.max(1, (int) Math.round(baseMax * (1000 - permille()) / 1000.0));
        }
    }

    /**
     * FILE_WEAR.get() only resolves after register() has handed this register to the mod bus.
     */
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FileWear>> FILE_WEAR =
            COMPONENTS.registerComponentType(
                    "file_wear",
                    builder -> builder.persistent(FileWear.CODEC).networkSynchronized(FileWear.STREAM_CODEC));

    /** Why a sharpening does or does not happen — the pure eligibility core, testable without a world. */
    public enum Verdict {
        /** Good to go: a file against a real, damaged tool this file can cut. */
        OK,
        /** The thing being held is not a File. */
        NO_FILE,
        /** Nothing to sharpen: an empty hand, another file, or an item without durability. */
        NOT_REPAIRABLE,
        /** A powered item: a battery or anything storing energy. */
        ELECTRIC,
        /** Undamaged — a file needs wear to cut into. */
        FULL,
        /** Worn to the limit: no strokes are left on the ledger. */
        WORN_OUT,
        /** Tougher than the file's material. */
        TOO_HARD
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
        // These listeners go on the game bus, while the components go on the mod bus.
        NeoForge.EVENT_BUS.addListener(FileSharpening::tooltip);
        NeoForge.EVENT_BUS.addListener(FileSharpening::armourGivesWay);
    }

    /** Whether a stack can act as a file: a Tech tool of the File kind, or a Pocket Toolkit. */
    public static boolean isFile(ItemStack stack) {
        // A Pocket Toolkit counts as a file everywhere, so check() also refuses to sharpen one.
        return (stack.getItem() instanceof TechToolItem tool && tool.kind == ToolKind.FILE)
                || stack.getItem() instanceof PocketToolkitItem;
    }

    /** Whether {@code file} can sharpen {@code tool} — the whole eligibility check. */
    public static Verdict check(ItemStack file, ItemStack tool) {
        // Order matters: the first failing test names the verdict. ELECTRIC comes before the
        // durability test, so a damageable powered item reads as electric. TOO_HARD is only
        // reached by a tool that could otherwise be filed.
        if (!isFile(file)) return Verdict.NO_FILE;
        // The tag test also refuses files that are not Tech tools of the File kind.
        if (tool.isEmpty()
                || isFile(tool)
                || tool.is(FILES)) return Verdict.NOT_REPAIRABLE;
        if (tool.getItem() instanceof BatteryItem
                || tool.has(ModDataComponents.STORED_ENERGY.get())) return Verdict.ELECTRIC;
        if (!tool.isDamageableItem() || tool.getMaxDamage() <= 0) return Verdict.NOT_REPAIRABLE;
        if (!tool.isDamaged()) return Verdict.FULL;
        if (wornOut(tool))
            return Verdict.WORN_OUT; // checked before hardness: worn is worn
        if (toolTier(tool) > fileHardness(file)) return Verdict.TOO_HARD;
        return Verdict.OK;
    }

    /** Whether the sharpening ledger has spent every stroke it allows. */
    public static boolean wornOut(ItemStack tool) {
        FileWear wear = tool.get(FILE_WEAR.get());
        // A tool with no ledger has never been filed, so it is never worn out.
        return wear != null && wear.strokes() >= FilingBalance.MAX_WEAR_STROKES;
    }

    /** The file's hardness: a Tech file's head harvest level, or 3 for anything else (the Pocket Toolkit). */
    public static int fileHardness(ItemStack file) {
        // A hardness of 3 matches diamond grade in toolTier, so the Pocket Toolkit can cut
        // diamond-grade tools but not netherite ones.
        return file.getItem() instanceof TechToolItem tool ? tool.head.harvest : 3;
    }

    /**
     * The tool's hardness on a 1-4 scale. Tech tools read their head's harvest level; anything else is read by
     * its repair material: netherite-grade if netherite ingots repair it, diamond-grade if diamonds do, and
     * iron-grade otherwise.
     */
    public static int toolTier(ItemStack tool) {
        if (tool.getItem() instanceof TechToolItem techTool) return techTool.head.harvest;
        if (tool.getItem() instanceof ExtraToolItem extraTool) return extraTool.head.harvest;
        Repairable repairable = tool.get(DataComponents.REPAIRABLE);
        if (repairable != null) {
            // Netherite is asked first, so a tool repaired by both netherite and diamonds reads as
            // 4.
            if (repairable.isValidRepairItem(new ItemStack(Items.NETHERITE_INGOT))) return 4;
            if (repairable.isValidRepairItem(new ItemStack(Items.DIAMOND))) return 3;
        }
        // Tools with no REPAIRABLE component, or one that takes neither item, read as 2.
        return FilingBalance.DEFAULT_TOOL_TIER;
    }

    /**
     * The off hand's right-click. Only eligible pairings start the hold; a file that is too soft or a tool that
     * is worn out says why on the action bar and passes. The main hand is settled first on the server.
     */
    public static InteractionResult use(Level level, Player player, InteractionHand hand) {
        // A main-hand use passes, so the main-hand item keeps its own behaviour.
        if (hand != InteractionHand.OFF_HAND) return InteractionResult.PASS;
        // Settling before the check means FULL and WORN_OUT are judged against the cap the ledger
        // says.
        if (!level.isClientSide()) settle(player.getMainHandItem(), true);
        ItemStack file = player.getItemInHand(hand);
        ItemStack tool = player.getMainHandItem();
        Verdict verdict = check(file, tool);
        // Only these two refusals are explained to the player; every other verdict passes
        // silently.
        if (verdict == Verdict.TOO_HARD || verdict == Verdict.WORN_OUT) {
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.connection != null
                    && shouldTell(player, level.getGameTime())) {
                serverPlayer.sendOverlayMessage(Component.translatable(
                        verdict == Verdict.TOO_HARD ? "message.belvatix.file_too_soft" : "message.belvatix.file_worn_out"));
            }
            return InteractionResult.PASS;
        }
        if (verdict != Verdict.OK) return InteractionResult.PASS;
        // Holding use is what drives onUseTick; CONSUME stops any further handling of the click.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * When each player was last told why their file cut nothing, by game time. A held key repeats the refusal,
     * so the message is throttled.
     */
    private static final Map<UUID, Long> LAST_REFUSAL = new ConcurrentHashMap<>();

    /** How many ticks the same refusal stays quiet for. */
    public static final int REFUSAL_GAP = 6;

    /** Forgets a player's last refusal. */
    public static void forget(UUID player) {
        LAST_REFUSAL.remove(player);
    }

    /**
     * Whether this refusal should be said: the first one, then at most one per {@link #REFUSAL_GAP} ticks. A game
     * time earlier than the recorded one (the clock went back) also counts as fresh.
     */
    public static boolean shouldTell(Player player, long gameTime) {
        // The time is stored on every call, whether the message is said or not. A refusal repeated
        // more often than every 7 ticks therefore stays quiet until there is a pause longer than
        // REFUSAL_GAP.
        Long last = LAST_REFUSAL.put(player.getUUID(), gameTime);
        return last == null || gameTime - last > REFUSAL_GAP || gameTime < last;
    }

    /**
     * Called each tick while a file is held in use. If the pairing no longer qualifies the hold ends; otherwise,
     * on the server, every {@link FilingBalance#STROKE_TICKS} ticks one stroke is taken.
     */
    public static void onUseTick(Level level, LivingEntity user, ItemStack file, int remaining) {
        ItemStack tool = user.getMainHandItem();
        // The check runs on both sides every tick, so the hold ends as soon as the pairing stops
        // qualifying.
        if (check(file, tool) != Verdict.OK) {
            user.stopUsingItem();
            return;
        }
        // remaining counts down from USE_TICKS. Strokes land at elapsed 10, 20, 30 and so on;
        // elapsed 0, the first tick, never strokes.
        int elapsed = FilingBalance.USE_TICKS - remaining;
        if (elapsed <= 0 || elapsed % FilingBalance.STROKE_TICKS != 0 || !(level instanceof ServerLevel server))
            return;
        // stroke() returns false when the file broke, the tool is full or the ledger is spent.
        if (!stroke(server, user, file, tool)) user.stopUsingItem();
    }

    /**
     * One stroke: repairs the tool, wears its cap, plays the effects and damages the file. Returns whether
     * filing can go on.
     */
    public static boolean stroke(ServerLevel level, LivingEntity user, ItemStack file, ItemStack tool) {
        // Settle first so the repair is measured against the recorded baseline.
        settle(tool, true);
        FileWear wear = tool.get(FILE_WEAR.get());
        // Without a ledger, the current cap serves as the base.
        int baseMax = wear != null ? wear.baseMax() : tool.getMaxDamage();
        // The repair is measured from the base, not the worn cap. For example, a base of 250 × 2%
        // gives 5 points; a base of 20 gives 0.4, which rounds to 0 and is raised to 1.
        int repair = Math.max(
                1,
                (int) Math.round(baseMax * FilingBalance.REPAIR_PERCENT / 100.0));
        // Damage never goes below 0.
        tool.setDamageValue(Math.max(0, tool.getDamageValue() - repair));
        // Wear is applied after the repair, so apply() clamps the repaired damage to the new,
        // lower cap.
        wearDown(tool, 1);
        effects(level, user);
        // The file may break here, leaving the off-hand stack empty.
        file.hurtAndBreak(FilingBalance.FILE_DAMAGE_PER_STROKE, user, EquipmentSlot.OFFHAND);
        return !file.isEmpty() && tool.isDamaged() && !wornOut(tool);
    }

    /** Adds strokes to a tool's ledger and lowers its maximum durability to match. */
    public static void wearDown(ItemStack tool, int strokes) {
        FileWear wear = tool.get(FILE_WEAR.get());
        // The first stroke on an unledgered tool records its current cap, at least 1, as the base.
        if (wear == null) wear = new FileWear(Math.max(1, tool.getMaxDamage()), 0);
        // Strokes past the limit are dropped, so the cap never falls below half the base.
        apply(
                tool,
                new FileWear(
                        wear.baseMax(), Math.min(FilingBalance.MAX_WEAR_STROKES, wear.strokes() + strokes)));
    }

    private static void apply(ItemStack tool, FileWear wear) {
        // The ledger and the MAX_DAMAGE component are always written together, so the cap and the
        // ledger agree.
        int max = wear.maxDamage();
        tool.set(FILE_WEAR.get(), wear);
        tool.set(DataComponents.MAX_DAMAGE, max);
        // This keeps at least one use left under the shrunk cap. For example, a cap of 220 with
        // damage 230 becomes damage 219.
        if (tool.getDamageValue() > max - 1) tool.setDamageValue(max - 1);
    }

    /** The prototype maximum durability of a rock-knapped tool; 0 for anything else. */
    public static int madeMax(ItemStack tool) {
        if (KnapMaterial.of(tool) != KnapMaterial.ROCK) return 0;
        // Read from the item's prototype, so a cap already lowered on this stack does not hide the
        // made maximum.
        return tool.getPrototype().getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Brings a tool's durability cap to what its ledger says. With {@code inferMissing}, a tool without a ledger
     * whose cap sits below the made maximum gets one, counting the missing share as wear. Only rock-knapped tools
     * settle.
     */
    public static void settle(ItemStack tool, boolean inferMissing) {
        if (tool.isEmpty() || !tool.isDamageableItem()) return;
        int made = madeMax(tool);
        // Only rock-knapped tools settle; other tools get their ledger from wearDown alone.
        if (made <= 0) return;
        FileWear wear = tool.get(FILE_WEAR.get());
        if (wear == null) {
            int max = tool.getMaxDamage();
            if (!inferMissing || max <= 0 || max >= made) return; // untouched tools owe no ledger
            // the missing permille of the cap is the wear this tool arrives carrying
            int strokes = (int) Math.round(
                    (made - max) * 1000.0 / made / FilingBalance.WEAR_PERMILLE_PER_STROKE);
            // A gap under half a permille rounds to no strokes and leaves the tool without a
            // ledger.
            if (strokes <= 0) return;
            wear = new FileWear(made, Math.min(FilingBalance.MAX_WEAR_STROKES, strokes));
        } else if (wear.baseMax() != made) {
            // the made maximum changed: re-derive against the new baseline
            wear = new FileWear(made, wear.strokes());
        } else if (tool.getMaxDamage() == wear.maxDamage()) {
            return; // already settled — the common case
        }
        // Besides resetting the cap, this also pulls damage under it.
        apply(tool, wear);
    }

    /** A few sparks and a scraping sound at the blade. */
    private static void effects(ServerLevel level, LivingEntity user) {
        Vec3 look = user.getLookAngle();
        Vec3 at = user.getEyePosition().add(look.scale(0.6)).add(0.0, -0.35, 0.0);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 4, 0.06, 0.04, 0.06, 0.15);
        // A null player sends the sound to everyone nearby, the user included.
        level.playSound(
                null,
                at.x,
                at.y,
                at.z,
                SoundEvents.AXE_SCRAPE,
                SoundSource.PLAYERS,
                0.35F,
                1.45F + level.getRandom().nextFloat() * .3F);
    }

    /** The wear on a filed tool, and the sharpen hint on every File. */
    private static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        FileWear wear = stack.get(FILE_WEAR.get());
        if (wear != null && wear.permille() > 0) {
            event.getToolTip()
                    .add(Component.translatable(
                                    "tooltip.belvatix.file_wear", String.format(Locale.ROOT, "%.1f", wear.permille() / 10.0))
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (isFile(stack)) {
            event.getToolTip().add(Component.translatable("tooltip.belvatix.file_sharpen").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * A main-hand right-click on equippable gear that the off-hand file could sharpen is cancelled with
     * {@code PASS}, so the gear is not equipped and the off-hand use can go ahead.
     */
    private static void armourGivesWay(PlayerInteractEvent.RightClickItem event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getItemStack().has(DataComponents.EQUIPPABLE)) return;
        // Only gear the off-hand file could actually sharpen gives way. Full, too hard or worn-out
        // gear still equips as usual.
        if (check(event.getEntity().getOffhandItem(), event.getItemStack()) != Verdict.OK) return;
        // With the result set to PASS, the game goes on to try the off hand.
        event.setCancellationResult(InteractionResult.PASS);
        event.setCanceled(true);
    }
}
