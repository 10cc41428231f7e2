/*
 * Shows a HUD panel about the block or entity under the crosshair, joining what the client can
 * read itself with lines, items and bars the server sends back. While the panel is visible, the
 * client tick handler asks the server about the current target every few ticks, and receive stores
 * each answer along with the tick it arrived on. Each frame, render picks the target, checks
 * whether the cached Panel still matches its inputs, rebuilds it through block or entity if not,
 * and hands it to draw. All state is static and client-side. Boss bar positions gathered by the
 * overlay events push the panel below them, and topLeftBottom publishes where a top-left panel
 * ends.
 */
package com.belvatix.client.lens;

import com.belvatix.lens.LensData;
import com.belvatix.lens.LensNetwork;
import com.belvatix.lens.LensSettings;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

/** Draws the lens readout panel for whatever the crosshair is on, keeping clear of boss bars. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class LensHud {
    /** How often the crosshair's answer is asked for again, in ticks. */
    private static final int REQUEST_INTERVAL = 4;
    /** An answer older than this (one second) stops being shown. */
    private static final int STALE_AFTER = 20;
    /** Max server lines shown while not sneaking. */
    private static final int COMPACT_LINES = 4;

    /**
     * These colours carry only RGB; draw adds an alpha byte taken from the opacity setting, so any
     * alpha bits written here are masked off.
     */
    private static final int BACKGROUND = 0x100010;
    private static final int EDGE_TOP = 0x5000FF;
    private static final int EDGE_BOTTOM = 0x28007F;
    private static final float EDGE_ALPHA = 0.65f;
    /**
     * Text and bar colours are full ARGB values, used exactly as written.
     */
    private static final int NAME = 0xFFFFFFFF;
    private static final int INFO = 0xFFAAAAAA;
    private static final int BAR_BACK = 0xFF2A2A34;
    private static final int HEALTH = 0xFFD83838;
    /**
     * Layout sizes are in scaled GUI units: inner padding, text line height, item slot size and
     * bar thickness.
     */
    private static final int PAD = 4;
    private static final int LINE = 10;
    private static final int SLOT = 18;
    private static final int BAR = 3;

    /** The target the last server answer was for. */
    private static @Nullable Target answered;

    /**
     * Identifies a lens target. A block target has entityId -1, while an entity target carries the
     * entity's id and its current block position.
     */
    private record Target(BlockPos pos, int entityId) {
        @Override
        public boolean equals(final Object other) {
            // Entity targets compare by id alone, because a moving entity changes block position.
            // A zombie walking from 1,64,1 to 2,64,1 stays the same target, so its server answer
            // and held width still apply. Block targets (id below zero) compare by position.
            return other instanceof Target target && entityId == target.entityId
                    && (entityId >= 0 || pos.equals(target.pos));
        }

        @Override
        public int hashCode() {
            // Hashes on the same fields that equals compares, so targets that are equal always
            // hash alike.
            return entityId >= 0 ? entityId : pos.hashCode();
        }
    }

    private static LensData data = LensData.EMPTY;
    private static long receivedAt;
    private static long ticks;

    /**
     * Called with a server answer. receivedAt is measured on this class's own tick counter, which
     * only advances while the panel can show, so staleness counts visible ticks rather than world
     * time.
     */
    public static void receive(final LensNetwork.Reply reply) {
        Minecraft.getInstance();
        answered = new Target(reply.pos(), reply.entityId());
        data = reply.data();
        receivedAt = ticks;
    }

    @SubscribeEvent
    static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
        // Every cached field returns to its starting value so that nothing from this connection
        // shows after the next login. Setting cachedTick to Long.MIN_VALUE guarantees the first
        // render rebuilds.
        answered = null;
        data = LensData.EMPTY;
        receivedAt = 0;
        cached = null;
        cachedTarget = null;
        cachedData = null;
        cachedState = null;
        cachedTick = Long.MIN_VALUE;
        heldFor = null;
        heldWidth = 0;
    }

    @SubscribeEvent
    static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        // No world or connection means there is no one to ask, and a paused game stops both the
        // counter and the requests.
        if (minecraft.level == null || minecraft.getConnection() == null || minecraft.isPaused()) return;
        // Only ask while the panel is actually shown.
        if (minecraft.gui.screen() != null || !shows(minecraft)) return;

        // The counter advances only after the visibility checks, so staleness and request timing
        // both pause while the panel is hidden.
        ticks++;
        final Target target = target(minecraft);
        // Requests go out on ticks 4, 8, 12 and so on, which is five a second at 20 ticks a
        // second. Entities that are not living are never asked about. The sneak flag lets the
        // server decide how much detail to send.
        if (target != null && asksServer(minecraft.level, target) && ticks % REQUEST_INTERVAL == 0) {
            LensNetwork.REQUEST.sendToServer(
                    new LensNetwork.Request(target.pos(), target.entityId(), minecraft.player.isShiftKeyDown()));
        }
    }

    @SubscribeEvent
    static void onRegisterLayers(final RegisterGuiLayersEvent event) {
        // Registered just above the crosshair layer, so the panel draws over it.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, Identifier.fromNamespaceAndPath("belvatix", "lens"),
                LensHud::render);
    }

    /** Whether the panel should be shown, per the lens settings. */
    private static boolean shows(final Minecraft minecraft) {
        final Player player = minecraft.player;
        if (player == null || !com.belvatix.lens.LensSettings.enabled()) return false;
        // The switch covers every display mode, and each mode takes its answer from a different
        // source.
        return switch (com.belvatix.lens.LensSettings.SHOW.get()) {
            case ALWAYS -> true;
            case SNEAKING -> player.isShiftKeyDown();
            case WITH_MONOCLE -> wearsMonocle(player);
        };
    }

    /**
     * Returns true as soon as the monocle is found in any of the three slots.
     */
    public static boolean wearsMonocle(final Player player) {
        for (final EquipmentSlot slot : MONOCLE_SLOTS) {
            if (player.getItemBySlot(slot).is(PowerRegistry.SCANNING_MONOCLE.get())) return true;
        }
        return false;
    }

    private static final EquipmentSlot[] MONOCLE_SLOTS = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD
    };

    /**
     * The last panel built, or null when the target had nothing to show, such as air or an entity
     * that has gone from the client world.
     */
    private static @Nullable Panel cached;
    /** The target the cached panel was built for. */
    private static @Nullable Target cachedTarget;
    /** The block state the cached panel was built from; null for entities. */
    private static @Nullable BlockState cachedState;

    /** The entity under the crosshair, else the block, or null. */
    private static @Nullable Target target(final Minecraft minecraft) {
        // A miss is also reported as a BlockHitResult with type MISS, which is why the block
        // branch checks the type as well.
        final HitResult hit = minecraft.hitResult;
        final BlockPos pos;
        final int entityId;
        if (hit instanceof EntityHitResult entityHit) {
            pos = entityHit.getEntity().blockPosition();
            entityId = entityHit.getEntity().getId();
        } else if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            pos = blockHit.getBlockPos();
            entityId = -1;
        } else return null;
        // The same aim reuses the previous target instance.
        final Target last = cachedTarget;
        // Reusing the instance avoids allocating a new target every frame while the aim stays put.
        return last != null && last.entityId() == entityId && last.pos().equals(pos)
                ? last : new Target(pos, entityId);
    }

    /** Blocks and living entities are asked about on the server; other entities use client data only. */
    private static boolean asksServer(final Level level, final Target target) {
        // The lookup runs again on each call, so an entity that has left the client world counts
        // as not living and triggers no request.
        return target.entityId() < 0 || level.getEntity(target.entityId()) instanceof LivingEntity;
    }

    /**
     * Tick, server data and sneak state the cached panel was built with; render compares each one
     * before reusing it.
     */
    private static long cachedTick = Long.MIN_VALUE;
    private static @Nullable LensData cachedData;
    private static boolean cachedDetailed;

    /**
     * Content gathered for one target: icon, name, mod name, text lines, an item grid and progress
     * bars, plus text clipped at draw time.
     */
    private static final class Panel {
        ItemStack icon = ItemStack.EMPTY;
        Component name = Component.empty();
        Component mod = Component.empty();
        final List<Component> lines = new ArrayList<>();
        final List<ItemStack> items = new ArrayList<>();
        final List<LensData.Bar> bars = new ArrayList<>();
        // Count labels and clipped text, cached for this panel's lifetime.
        @Nullable String @Nullable [] counts;
        /**
         * The map is keyed by identity, so the same Component instance reuses its clipped text
         * until the width changes.
         */
        final Map<Component, FormattedCharSequence> cut = new IdentityHashMap<>();
        int cutWidth = -1;
    }

    /** Draws the panel for whatever the crosshair is on, rebuilding it only when its inputs change. */
    private static void render(final GuiGraphicsExtractor graphics, final DeltaTracker deltaTracker) {
        // Resetting this every frame keeps it at 0 whenever the panel is not drawn.
        topLeftBottom = 0;
        final Minecraft minecraft = Minecraft.getInstance();
        // Hidden together with the rest of the HUD.
        if (minecraft.gui.hud.isHidden()) return;
        if (minecraft.level == null || minecraft.player == null || !shows(minecraft)) return;
        // Not drawn while any screen is open.
        if (minecraft.gui.screen() != null) return;
        final Target target = target(minecraft);
        if (target == null) return;

        final boolean detailed = minecraft.player.isShiftKeyDown();
        final long now = ticks;
        // Server data is used only when the answer was for this exact target and is at most 20
        // ticks old. Otherwise the client-only view shows.
        final LensData server = target.equals(answered) && now - receivedAt <= STALE_AFTER ? data : LensData.EMPTY;
        // The client's own view of the block; null for entities.
        final BlockState state = target.entityId() >= 0 ? null : minecraft.level.getBlockState(target.pos());
        // The panel is rebuilt whenever the tick, target, sneak state, server answer or block
        // state changes, so at most once per tick, which keeps entity health current. Server data
        // and block state are compared by identity. Block states are shared instances, so any
        // property change yields a different object.
        if (cached == null || now != cachedTick || !target.equals(cachedTarget) || detailed != cachedDetailed
                || server != cachedData || state != cachedState) {
            cached = null;
            if (target.entityId() >= 0) {
                final Entity entity = minecraft.level.getEntity(target.entityId());
                if (entity != null) cached = entity(entity, server, detailed);
            } else if (!state.isAir()) {
                cached = block(minecraft.level, target.pos(), state, minecraft.player, server, detailed);
            }
            // Every input is recorded even when no panel was built, so an empty result is not
            // rebuilt on every frame of the same tick.
            cachedTick = now;
            cachedTarget = target;
            cachedDetailed = detailed;
            cachedData = server;
            cachedState = state;
        }
        if (cached != null) draw(graphics, minecraft.font, cached);
    }

    static Panel block(final Level level, final BlockPos pos, final BlockState state, final Player player,
            final LensData server, final boolean detailed) {
        final Panel panel = new Panel();
        // The icon is the item a pick-block would give for this state.
        panel.icon = state.getCloneItemStack(pos, level, false, player);
        panel.name = state.getBlock().getName();
        panel.mod = modName(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace());
        // The harvest line always comes first, ahead of growth, redstone and server lines.
        panel.lines.add(harvest(level, pos, state, player)); // tool + whether *you* can harvest
        final IntegerProperty age = age(state);
        if (age != null) {
            // The highest age value is the mature one. For wheat, ages run 0 to 7, so age 3 shows
            // 3*100/7 = 42 percent. Math.max guards against dividing by zero.
            final int max = age.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(1);
            final int now = state.getValue(age);
            panel.lines.add(now >= max
                    ? Component.translatable("lens.belvatix.mature").withStyle(ChatFormatting.GREEN)
                    : Component.translatable("lens.belvatix.growth", now * 100 / Math.max(1, max)));
        }
        if (state.isSignalSource()) {
            int signal = 0;
            // The strongest output over all six directions is shown, so a source that powers only
            // one side still reports its real strength.
            for (final Direction direction : Direction.values()) {
                signal = Math.max(signal, state.getSignal(level, pos, direction));
            }
            panel.lines.add(Component.translatable("lens.belvatix.redstone", signal)
                    .withStyle(signal > 0 ? ChatFormatting.RED : ChatFormatting.DARK_RED));
        }
        // Server lines sit after the client lines, and raw block properties come last, only while
        // sneaking.
        serverPart(panel, server, detailed);
        if (detailed) {
            for (final Property<?> property : state.getProperties()) {
                panel.lines.add(Component.literal(property.getName() + ": " + valueName(state, property))
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        return panel;
    }

    static Panel entity(final Entity entity, final LensData server, final boolean detailed) {
        final Panel panel = new Panel();
        panel.name = entity.getDisplayName();
        panel.mod = modName(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace());
        if (entity instanceof final ItemEntity item) {
            // The name gets a count suffix, so twelve dirt shows as the item name followed by "
            // x12".
            panel.icon = item.getItem().copy();
            panel.name = item.getItem().getHoverName().copy().append(" x" + item.getItem().getCount());
        } else if (entity instanceof final ItemFrame frame && !frame.getItem().isEmpty()) {
            panel.icon = frame.getItem().copy();
            // The framed item's name.
            panel.lines.add(frame.getItem().getHoverName());
        } else if (entity instanceof final LivingEntity living) {
            final float health = living.getHealth();
            final float max = living.getMaxHealth();
            // The bar fills health over max health: 15 of 20 fills 0.75. The denominator is at
            // least 1.
            panel.bars.add(new LensData.Bar(
                    Component.translatable("lens.belvatix.health", tenth(health), tenth(max)),
                    health / Math.max(1, max), HEALTH));
            // Armor shows only when it is above zero.
            if (living.getArmorValue() > 0) {
                panel.lines.add(Component.translatable("lens.belvatix.armor", living.getArmorValue()));
            }
        }
        serverPart(panel, server, detailed);
        return panel;
    }

    /** The server's contribution, cut to a few lines unless sneaking. */
    private static void serverPart(final Panel panel, final LensData server, final boolean detailed) {
        final List<Component> lines = server.lines();
        // If the server sends six lines and the player is not sneaking, four are shown and a
        // dimmed "more" line follows.
        final int shown = detailed ? lines.size() : Math.min(lines.size(), COMPACT_LINES);
        panel.lines.addAll(lines.subList(0, shown));
        if (shown < lines.size()) {
            panel.lines.add(Component.translatable("lens.belvatix.more").withStyle(
                    ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        panel.items.addAll(server.items());
        panel.bars.addAll(server.bars());
    }

    /** The tool a block needs and whether the player can harvest it right now. */
    private static Component harvest(
            final Level level, final BlockPos pos, final BlockState state, final Player player) {
        // A negative destroy speed marks an unbreakable block such as bedrock, which needs no tool
        // line.
        if (state.getDestroySpeed(level, pos) < 0) {
            return Component.translatable("lens.belvatix.unbreakable").withStyle(ChatFormatting.DARK_GRAY);
        }
        // Tags are checked in this order, so a block tagged for both pickaxe and axe reports
        // pickaxe.
        final String tool = state.is(BlockTags.MINEABLE_WITH_PICKAXE) ? "pickaxe"
                : state.is(BlockTags.MINEABLE_WITH_AXE) ? "axe"
                : state.is(BlockTags.MINEABLE_WITH_SHOVEL) ? "shovel"
                : state.is(BlockTags.MINEABLE_WITH_HOE) ? "hoe" : null;
        // When any tool drops the block, the line is grey with no tick or cross, because the
        // player can always harvest it.
        if (!state.requiresCorrectToolForDrops()) {
            return tool == null
                    ? Component.translatable("lens.belvatix.by_hand").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("lens.belvatix.tool_optional",
                            Component.translatable("lens.belvatix.tool." + tool)).withStyle(ChatFormatting.GRAY);
        }
        // The highest tier tag wins, checked from diamond down to stone.
        final String tier = state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? "diamond"
                : state.is(BlockTags.NEEDS_IRON_TOOL) ? "iron"
                : state.is(BlockTags.NEEDS_STONE_TOOL) ? "stone" : null;
        final Component toolName = Component.translatable("lens.belvatix.tool." + (tool == null ? "special" : tool));
        final Component needs = tier == null
                ? Component.translatable("lens.belvatix.tool", toolName)
                : Component.translatable("lens.belvatix.tool_tier", toolName,
                        Component.translatable("lens.belvatix.tier." + tier));
        // The tick or cross reflects the item the player holds right now, not just which tool the
        // block needs.
        final boolean can = player.hasCorrectToolForDrops(state, level, pos);
        return Component.literal(can ? "✔ " : "✘ ").append(needs).withStyle(can ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static @Nullable IntegerProperty age(final BlockState state) {
        for (final Property<?> property : state.getProperties()) {
            // Only an integer property named exactly "age" counts as growth.
            if (property instanceof IntegerProperty integer && property.getName().equals("age")) return integer;
        }
        return null;
    }

    /**
     * The type parameter ties the value to its property, so getName accepts it without a cast.
     */
    private static <T extends Comparable<T>> String valueName(final BlockState state, final Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static Component modName(final String namespace) {
        // Uses the mod's display name when a mod with that namespace is loaded, otherwise the raw
        // namespace.
        final String name = ModList.get().getModContainerById(namespace)
                .map(container -> container.getModInfo().getDisplayName()).orElse(namespace);
        return Component.literal(name).withStyle(ChatFormatting.BLUE, ChatFormatting.ITALIC);
    }

    private static String tenth(final float value) {
        // Whole numbers print with no decimals and the rest with one: 20.0 gives "20", 7.5 gives
        // "7.5".
        return value == Math.floor(value) ? Integer.toString((int) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    private static int alpha(final float opacity) {
        // The clamped opacity becomes the top byte. For 0.5, round(127.5) = 128, shifted to
        // 0x80000000. The sign bit being set does not matter, because only the bits are used.
        return Math.round(Math.clamp(opacity, 0f, 1f) * 255) << 24;
    }

    private static String count(final int count) {
        // Counts from 1000 to 9999 keep one decimal and larger ones none: 1500 gives "1.5k", 12345
        // gives "12k", 1,200,000 gives "1M".
        if (count < 1000) return Integer.toString(count);
        if (count < 1_000_000) return String.format(Locale.ROOT, count < 10000 ? "%.1fk" : "%.0fk", count / 1000.0);
        return String.format(Locale.ROOT, "%.0fM", count / 1_000_000.0);
    }

    /** Width the panel keeps while the target stays the same, so it never shrinks under the same target. */
    private static @Nullable Target heldFor;
    /**
     * The width from the previous frame, in scaled units.
     */
    private static int heldWidth;

    private static void draw(final GuiGraphicsExtractor graphics, final Font font, final Panel panel) {
        final boolean icon = !panel.icon.isEmpty();
        final int textX = icon ? 20 : 0;

        // Header text is indented 20 units when an icon sits to its left. Body lines use the full
        // width.
        int width = Math.max(font.width(panel.name), font.width(panel.mod)) + textX;
        for (final Component line : panel.lines) width = Math.max(width, font.width(line));
        // Each bar is at least 90 units wide, even when its label is short.
        for (final LensData.Bar bar : panel.bars) width = Math.max(width, Math.max(90, font.width(bar.label())));
        final int columns = Math.min(panel.items.size(), 9);
        // Rows round up: 10 items give (10+8)/9 = 2 rows, with at most 9 columns.
        final int rows = (panel.items.size() + 8) / 9;
        width = Math.max(width, columns * SLOT);

        // The panel's own scale setting; the layout below is in scaled units.
        final float scale = com.belvatix.lens.LensSettings.SCALE.get().floatValue();
        // Screen size in the panel's own units. A GUI width of 480 at scale 1.5 gives 320.
        final int screenWidth = (int) (graphics.guiWidth() / scale);
        final int screenHeight = (int) (graphics.guiHeight() / scale);

        // A new target starts from its own width; the same target only grows.
        if (!Objects.equals(cachedTarget, heldFor)) {
            heldFor = cachedTarget;
            heldWidth = 0;
        }
        // The width never drops below the held width, and it is capped to fit the screen with 6
        // units of margin each side plus padding, with a cap of no less than 90.
        width = Math.min(Math.max(width, heldWidth), Math.max(90, screenWidth - 12 - PAD * 2));
        heldWidth = width;
        // 9 + LINE is 19, which is more than the 16-unit icon, so the header is 19 tall. Three
        // lines plus one bar then give 19 + 30 + 14 = 63, and a box 71 tall.
        final int header = Math.max(icon ? 16 : 0, 9 + LINE);
        final int height = header + panel.lines.size() * LINE
                + rows * SLOT + panel.bars.size() * (LINE + BAR + 1) + (rows > 0 ? 2 : 0);

        final int boxWidth = width + PAD * 2;
        final int boxHeight = height + PAD * 2;
        final int x = switch (com.belvatix.lens.LensSettings.POSITION.get()) {
            case TOP_LEFT, BOTTOM_LEFT -> 6;
            case TOP_CENTER -> (screenWidth - boxWidth) / 2;
            case TOP_RIGHT, BOTTOM_RIGHT -> screenWidth - boxWidth - 6;
        };
        int y = switch (com.belvatix.lens.LensSettings.POSITION.get()) {
            case BOTTOM_LEFT, BOTTOM_RIGHT -> screenHeight - boxHeight - 6;
            default -> 6;
        };
        // A top panel that would overlap the boss bars moves below them.
        final int bars = (int) (bossBarsBottom / scale);
        final int barsLeft = (int) ((graphics.guiWidth() / 2 - 91) / scale);
        final int barsRight = (int) ((graphics.guiWidth() / 2 + 91) / scale);
        // Vanilla boss bars are 182 wide and centred, hence half-width 91 either side. A top panel
        // that overlaps them horizontally moves 2 units below the lowest bar.
        if (y == 6 && bars > 0 && x < barsRight && x + boxWidth > barsLeft) y = bars + 2;
        // The check uses real GUI units, so other HUD code learns where a panel near the top-left
        // corner ends, after any move below the boss bars.
        if (x * scale < 200 && y * scale < 60) topLeftBottom = Math.round((y + boxHeight) * scale);

        final float opacity = com.belvatix.lens.LensSettings.OPACITY.get().floatValue();
        final int background = alpha(opacity) | (BACKGROUND & 0xFFFFFF);
        // Both edge colours use 65 percent of the background opacity.
        final int edgeTop = alpha(opacity * EDGE_ALPHA) | (EDGE_TOP & 0xFFFFFF);
        final int edgeBottom = alpha(opacity * EDGE_ALPHA) | (EDGE_BOTTOM & 0xFFFFFF);

        // Everything below is drawn in scaled units.
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        // The background is a centre rectangle plus one-unit side columns inset by a row, which
        // leaves the four corner pixels empty.
        graphics.fill(x + 1, y, x + boxWidth - 1, y + boxHeight, background);
        graphics.fill(x, y + 1, x + 1, y + boxHeight - 1, background);
        graphics.fill(x + boxWidth - 1, y + 1, x + boxWidth, y + boxHeight - 1, background);
        graphics.fill(x + 2, y + 1, x + boxWidth - 2, y + 2, edgeTop);
        graphics.fill(x + 2, y + boxHeight - 2, x + boxWidth - 2, y + boxHeight - 1, edgeBottom);
        graphics.fillGradient(x + 1, y + 2, x + 2, y + boxHeight - 2, edgeTop, edgeBottom);
        graphics.fillGradient(x + boxWidth - 2, y + 2, x + boxWidth - 1, y + boxHeight - 2, edgeTop, edgeBottom);

        int left = x + PAD;
        int top = y + PAD;
        // The 16-unit icon is centred in the 19-unit header, one unit down.
        if (icon) graphics.item(panel.icon, left, top + (header - 16) / 2);
        // Clipped text depends on the width, so a width change drops every cached cut.
        if (panel.cutWidth != width) {
            panel.cut.clear();
            panel.cutWidth = width;
        }
        clipped(graphics, font, panel, panel.name, left + textX, top, width - textX, NAME, true);
        clipped(graphics, font, panel, panel.mod, left + textX, top + LINE, width - textX, INFO, false);
        // Body lines start one unit below the header.
        int line = top + header + 1;
        for (final Component text : panel.lines) {
            clipped(graphics, font, panel, text, left, line, width, INFO, false);
            line += LINE;
        }
        // Item grid, nine per row, with count labels and decorations.
        for (int index = 0; index < panel.items.size(); index++) {
            final ItemStack stack = panel.items.get(index);
            final int slotX = left + (index % 9) * SLOT;
            final int slotY = line + 1 + (index / 9) * SLOT;
            graphics.item(stack, slotX, slotY);
            // Count labels are built once per panel.
            if (panel.counts == null) {
                panel.counts = new String[panel.items.size()];
                for (int i = 0; i < panel.counts.length; i++) {
                    final int amount = panel.items.get(i).getCount();
                    panel.counts[i] = amount > 1 ? count(amount) : null;
                }
            }
            graphics.itemDecorations(font, stack, slotX, slotY, panel.counts[index]);
        }
        // Skips past the grid, plus a 2-unit gap when there is at least one row.
        line += rows * SLOT + (rows > 0 ? 2 : 0);

        for (final LensData.Bar bar : panel.bars) {
            clipped(graphics, font, panel, bar.label(), left, line, width, INFO, false);
            // The bar sits under its label. At width 100, a fill of 0.75 colours 75 units over the
            // dark back.
            final int barTop = line + LINE - 1;
            graphics.fill(left, barTop, left + width, barTop + BAR, BAR_BACK);
            graphics.fill(left, barTop, left + Math.round(width * Math.clamp(bar.fill(), 0f, 1f)), barTop + BAR, bar.color());
            line += LINE + BAR + 1;
        }
        graphics.pose().popMatrix();
    }

    /** Lowest boss bar edge seen during the previous frame (0 = none). */
    private static int bossBarsBottom;
    /**
     * Collects the lowest boss bar edge while the current frame renders.
     */
    private static int bossBarsGathering;

    @SubscribeEvent
    static void onBossBar(final CustomizeGuiOverlayEvent.BossEventProgress event) {
        // Adds the bar's 5-unit height to its top, keeping the lowest edge among all the bars.
        bossBarsGathering = Math.max(bossBarsGathering, event.getY() + 5);
    }

    @SubscribeEvent
    static void onFrame(final RenderGuiEvent.Pre event) {
        // Take what the previous frame gathered and start gathering anew.
        bossBarsBottom = bossBarsGathering;
        bossBarsGathering = 0;
    }

    /** Bottom edge of the panel when it sits near the top left, in GUI units (0 = not there). */
    public static int topLeftBottom;

    /** Draws only the part of the text that fits on one line of the given width; cached per panel. */
    private static void clipped(
            final GuiGraphicsExtractor graphics, final Font font, final Panel panel,
            final Component text, final int x, final int y, final int width, final int color, final boolean shadow) {
        // Wraps the text to the width and keeps only its first line, so longer text is cut rather
        // than wrapped. Text with nothing to draw gives an empty sequence.
        final FormattedCharSequence cut = panel.cut.computeIfAbsent(text, words -> {
            final List<FormattedCharSequence> fit = font.split(words, width);
            return fit.isEmpty() ? FormattedCharSequence.EMPTY : fit.get(0);
        });
        graphics.text(font, cut, x, y, color, shadow);
    }

    /**
     * Everything here is static, so no instance is ever made.
     */
    private LensHud() {
    }
}
