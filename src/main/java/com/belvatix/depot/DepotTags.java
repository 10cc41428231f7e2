package com.belvatix.depot;

import com.belvatix.cover.CoverItem;
import com.belvatix.cover.CoverType;
import com.belvatix.lib.Operators;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModItems;
import com.belvatix.wireless.WirelessGrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * Owns the live depot tags: storage in chunk attachments, placement,
 * removal, and the lifecycle events that keep them in step with the network.
 */
public final class DepotTags {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belvatix");

    /** Each chunk's placed tags, saved and synced with the chunk. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DepotChunkTags>> CHUNK_TAGS =
            ATTACHMENTS.register("depot_tags", () -> AttachmentType
                    .builder(() -> DepotChunkTags.EMPTY)
                    .serialize(DepotChunkTags.CODEC.fieldOf("tags"))
                    .sync(DepotChunkTags.STREAM_CODEC)
                    .build());

    /** Fill marks, 100 meaning off, in the order the wrench cycles them. */
    public static final int[] FILL_MARKS = {100, 25, 50, 75, 90};

    /** Most tags one chunk may hold. */
    public static final int MAX_PER_CHUNK = 1024;

    private DepotTags() {}

    /** Attachments onto the mod bus, listeners onto the game bus. */
    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
        // LOW priority lets listeners at normal priority handle the click first.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, DepotTags::onRightClick);
        NeoForge.EVENT_BUS.addListener(DepotTags::onBreak);
        // At LOWEST priority these run after other listeners, so a break or explosion that another
        // listener cancels never removes tags.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, DepotTags::onPlayerBreak);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, DepotTags::onExplosion);
        NeoForge.EVENT_BUS.addListener(DepotTags::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(DepotTags::onChunkUnload);
        // An open satchel settles its contents.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player
                .PlayerContainerEvent.Close event) -> {
                    var menu = event.getEntity().containerMenu;
                    if (menu instanceof SatchelMenu satchel) satchel.settle();
                });
    }

    public static DepotChunkTags of(LevelChunk chunk) {
        return chunk.hasData(CHUNK_TAGS) ? chunk.getData(CHUNK_TAGS) : DepotChunkTags.EMPTY;
    }

    public static @Nullable DepotTag at(Level level, BlockPos pos, Direction face) {
        return of(level.getChunkAt(pos)).at(pos, face).orElse(null);
    }

    private static void write(LevelChunk chunk, DepotChunkTags tags) {
        // An empty set removes the attachment instead of storing it. of() returns EMPTY in both
        // cases, so readers cannot tell the difference.
        if (tags.isEmpty()) chunk.removeData(CHUNK_TAGS);
        else chunk.setData(CHUNK_TAGS, tags);
        chunk.markUnsaved();
    }

    public static DepotNetwork.LinkId id(Level level, BlockPos pos, Direction face) {
        // The position is made immutable because a mutable BlockPos used inside a key could change
        // after it is stored.
        return new DepotNetwork.LinkId(level.dimension(), pos.immutable(), face);
    }

    /** Whether the block exposes item or fluid storage on that face. */
    public static boolean hasStorage(Level level, BlockPos pos, Direction face) {
        return level.getCapability(Capabilities.Item.BLOCK, pos, face) != null
                || level.getCapability(Capabilities.Fluid.BLOCK, pos, face) != null;
    }

    /**
     * Sets a tag, joins its network link again and refreshes that link.
     */
    public static void put(ServerLevel level, BlockPos pos, Direction face, DepotTag tag) {
        LevelChunk chunk = level.getChunkAt(pos);
        write(chunk, of(chunk).with(pos, face, tag));
        DepotNetwork.LinkId linkId = id(level, pos, face);
        DepotNetwork network = DepotNetwork.get(level.getServer());
        network.join(linkId, tag);
        DepotNetwork.Link link = network.link(linkId);
        // A refresh runs only when the network holds a link for this id after the join.
        if (link != null) Depot.refresh(level.getServer(), link);
        // Bus link blocks are marked changed.
        var entity = level.getBlockEntity(pos);
        if (DepotBusLinks.kind(entity) != null) entity.setChanged();
    }

    /** Removes and returns a tag (the caller hands the item back). */
    public static @Nullable DepotTag remove(ServerLevel level, BlockPos pos, Direction face) {
        LevelChunk chunk = level.getChunkAt(pos);
        var tag = of(chunk).at(pos, face);
        if (tag.isEmpty()) return null;
        write(chunk, of(chunk).without(pos, face));
        DepotNetwork.get(level.getServer()).leave(id(level, pos, face));
        return tag.get();
    }

    /** The cover stack a tag gives back. */
    public static ItemStack item(DepotTag tag) {
        return new ItemStack(ModItems.COVERS.get(tag.type()).get());
    }

    /** Who may change a tag: edit rights, plus being its placer, its owner or an operator. */
    public static boolean mayChange(ServerPlayer player, ServerLevel level, BlockPos pos, DepotTag tag) {
        if (!MachineSettings.mayEdit(player, level, pos)) return false;
        // The placer may change its own tag even when another player owns it.
        if (tag.placer().isPresent() && tag.placer().get().equals(player.getUUID())) return true;
        return tag.owner().equals(WirelessGrid.ownerOf(player)) || Operators.isOperator(player);
    }

    /**
     * A dormant tag passes to the player using it.
     */
    public static DepotTag takenOver(ServerLevel level, ServerPlayer player, DepotTag tag) {
        // Dormancy depends on the scoreboard. An active tag is returned unchanged.
        if (!tag.dormant(level.getScoreboard())) return tag;
        return tag.ownedBy(WirelessGrid.ownerOf(player), player.getUUID(), player.getGameProfile().name());
    }

    private static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        Direction face = event.getFace();
        // Clicks without a face are ignored.
        if (face == null) return;
        ItemStack stack = event.getItemStack();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();

        // Only cover items whose type is a tag place a tag; other covers fall through to the tool
        // checks.
        boolean placing = stack.getItem() instanceof CoverItem cover && DepotTier.isTag(cover.type);
        if (!placing && !isTagTool(stack, event.getEntity())) return;
        if (level.isClientSide()) {
            // The client has no permission data, so it cancels whenever a tag is placed or already
            // present. This stops the block's own use from running, and the server decides the
            // result.
            if (placing || of(level.getChunkAt(pos)).at(pos, face).isPresent()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        if (!(level instanceof ServerLevel server) || !(event.getEntity() instanceof ServerPlayer player)) return;
        DepotTag tag = at(server, pos, face);

        if (placing) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            place(server, pos, face, player, stack, ((CoverItem) stack.getItem()).type, tag);
            return;
        }

        // Without a tag on this face the event is not cancelled, so tools and empty hands keep
        // their normal use on the block.
        if (tag == null) return; // a bare face: let the event land normally

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Removing needs edit rights only; any other change needs mayChange.
        boolean ranked = removes(stack) && MachineSettings.mayEdit(player, server, pos);
        if (!ranked && !mayChange(player, server, pos, tag)) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.depot_tag_not_yours",
                    tag.ownerName()));
            return;
        }
        // Any use other than removing adopts a dormant tag.
        if (!removes(stack)) tag = takenOver(server, player, tag);
        use(server, pos, face, player, stack, tag, event.getHand());
    }

    /** The tools a tag answers to: the removing tools, screwdrivers,
     *  soft mallets, wrenches, and an empty hand while sneaking. */
    private static boolean isTagTool(ItemStack stack, net.minecraft.world.entity.player.Player player) {
        return removes(stack)
                || stack.is(com.belvatix.tool.ToolTags.SCREWDRIVERS)
                || stack.is(com.belvatix.tool.ToolTags.SOFT_MALLETS)
                || stack.is(com.belvatix.tool.ToolTags.WRENCHES)
                || stack.isEmpty() && player.isSecondaryUseActive();
    }

    private static boolean removes(ItemStack stack) {
        // The crowbar and the universal spade pry tags off.
        return stack.is(com.belvatix.registry.ModItems.CROWBAR.get())
                || stack.getItem() instanceof com.belvatix.item.ExtraToolItem tool
                        && tool.kind == com.belvatix.tool.ExtraToolKind.UNIVERSAL_SPADE;
    }

    /**
     * Places a tag from a cover stack on a free face of a storage block.
     * False, with the item untouched, when the spot forbids it.
     */
    public static boolean place(ServerLevel level, BlockPos pos, Direction face, ServerPlayer player,
            ItemStack stack, CoverType type, @Nullable DepotTag there) {
        if (!MachineSettings.mayEdit(player, level, pos)) return false;
        // The block, and the other half of a double chest, must carry no tag yet.
        if (there != null || !of(level.getChunkAt(pos)).on(pos).isEmpty()
                || !of(level.getChunkAt(otherHalf(level, pos))).on(otherHalf(level, pos)).isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.depot_tag_taken"));
            return false;
        }
        // Bus link blocks take tags even without item or fluid storage.
        if (!hasStorage(level, pos, face)
                && DepotBusLinks.kind(level.getBlockEntity(pos)) == null) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.depot_tag_no_storage"));
            return false;
        }
        // The limit counts every tag in the chunk, not just those on this block.
        if (of(level.getChunkAt(pos)).placed().size() >= MAX_PER_CHUNK) {
            player.sendOverlayMessage(Component.translatable(
                    "message.belvatix.depot_tag_chunk_full", MAX_PER_CHUNK));
            return false;
        }
        // A cover and a tag never share a face.
        if (level.getBlockEntity(pos) instanceof com.belvatix.blockentity.MachineBlockEntity machine
                && machine.cover(face) != null) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.depot_tag_covered"));
            return false;
        }
        // Each new tag takes the network's next order number, fixed when it is placed.
        DepotTag tag = DepotTag.placed(type, WirelessGrid.ownerOf(player), player.getGameProfile().name(),
                DepotNetwork.get(level.getServer()).nextOrder())
                .withStorage(level, pos)
                .withPlacer(player.getUUID(), player.getGameProfile().name());
        put(level, pos, face, tag);
        // The item is used only after every check has passed and the tag is stored.
        stack.consume(1, player);
        player.sendOverlayMessage(Component.translatable(
                "message.belvatix.depot_tag_placed", tag.channel()));
        return true;
    }

    /** The chest half that is not `pos` — same block for singles. */
    static net.minecraft.core.BlockPos otherHalf(Level level, net.minecraft.core.BlockPos pos) {
        var state = level.getBlockState(pos);
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                && state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
            return pos.relative(net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state));
        }
        return pos;
    }

    private static void use(ServerLevel level, BlockPos pos, Direction face, ServerPlayer player,
            ItemStack stack, DepotTag tag, InteractionHand hand) {
        // Sneaking reverses the screwdriver and mallet steps. With a bare wrench it toggles the
        // blacklist instead of the fill mark.
        boolean down = player.isSecondaryUseActive();

        if (removes(stack)) {
            remove(level, pos, face);
            ItemStack back = item(tag);
            // If the inventory is full, the item pops in front of the tagged face.
            if (!player.getInventory().add(back)) {
                Block.popResource(level, pos.relative(face), back);
            }
            // The removing tool wears like any tool.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                    ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                    : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
            player.sendOverlayMessage(Component.translatable("message.belvatix.depot_tag_removed"));
            return;
        }

        DepotTag next;
        Component said;
        if (stack.is(com.belvatix.tool.ToolTags.SCREWDRIVERS)) {
            // floorMod keeps the channel in 0..999 in both directions. Sneaking on 0 gives 999,
            // and a plain use on 999 gives 0.
            int channel = Math.floorMod(tag.channel() + (down ? -1 : 1), 1000);
            next = tag.withChannel(channel);
            said = Component.translatable("message.belvatix.depot_tag_channel", next.channel());
        } else if (stack.is(com.belvatix.tool.ToolTags.SOFT_MALLETS)) {
            // Priority has no bound or wrap-around; each use moves it by exactly one.
            next = tag.withPriority(tag.priority() + (down ? -1 : 1));
            said = Component.translatable("message.belvatix.depot_tag_priority", next.priority());
        } else if (stack.is(com.belvatix.tool.ToolTags.WRENCHES)
                && !player.getItemInHand(other(hand)).isEmpty()) {
            // A wrench with an item in the other hand: the first use sets the
            // filter, the next makes it exact, the one after clears it.
            var held = player.getItemInHand(other(hand));
            // Only the item is compared, not its components. Any stack of the same item counts as
            // the current filter.
            if (!tag.filter().isEmpty() && tag.filter().getItem() == held.getItem()) {
                if (!tag.exact()) {
                    next = tag.withFilter(held, true, java.util.Optional.empty());
                    said = Component.translatable("message.belvatix.depot_tag_filter_exact",
                            held.getHoverName());
                } else {
                    next = tag.withFilter(ItemStack.EMPTY, false, java.util.Optional.empty());
                    said = Component.translatable("message.belvatix.depot_tag_filter_cleared");
                }
            } else {
                next = tag.withFilter(held, false, java.util.Optional.empty());
                said = Component.translatable("message.belvatix.depot_tag_filter", held.getHoverName());
            }
        } else if (stack.is(com.belvatix.tool.ToolTags.WRENCHES)) {
            if (down) {
                next = tag.withBlacklist(!tag.blacklist());
                said = Component.translatable(next.blacklist()
                        ? "message.belvatix.depot_tag_all_but" : "message.belvatix.depot_tag_only");
            } else {
                var marks = FILL_MARKS;
                // A mark not found in FILL_MARKS leaves the index at 0, so the next use sets 25.
                // Otherwise the cycle runs 100 → 25 → 50 → 75 → 90 → 100.
                int next2 = 0;
                for (int i = 0; i < marks.length; i++) {
                    if (marks[i] == tag.fillMark()) next2 = i;
                }
                next = tag.withFillMark(marks[(next2 + 1) % marks.length]);
                // 100 or above means no mark, the same as the first entry in FILL_MARKS.
                said = next.fillMark() >= 100
                        ? Component.translatable("message.belvatix.depot_tag_no_mark")
                        : Component.translatable("message.belvatix.depot_tag_mark", next.fillMark());
            }
        } else {
            // An empty sneaking hand: a taken-over tag is saved; otherwise the
            // settings open, or the status is shown when they can't.
            if (!tag.equals(at(level, pos, face))) {
                put(level, pos, face, tag);
                player.sendOverlayMessage(Component.translatable(
                        "message.belvatix.depot_tag_taken_over", tag.channel()));
                return;
            }
            // When the settings screen cannot open, the status line is shown instead.
            if (!com.belvatix.cover.CoverSettings.open(player, level, pos, face)) {
                player.sendOverlayMessage(status(level, tag));
            }
            return;
        }
        put(level, pos, face, next);
        player.sendOverlayMessage(said);
    }

    private static net.minecraft.world.InteractionHand other(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? net.minecraft.world.InteractionHand.OFF_HAND
                : net.minecraft.world.InteractionHand.MAIN_HAND;
    }

    /** Status, or the owner's name for a dormant tag. */
    public static Component status(ServerLevel level, DepotTag tag) {
        if (tag.dormant(level.getScoreboard())) {
            return Component.translatable("message.belvatix.depot_tag_dormant", tag.ownerName());
        }
        return status(tag);
    }

    public static Component status(DepotTag tag) {
        return Component.translatable("message.belvatix.depot_tag_status",
                tag.channel(), tag.priority(),
                tag.fillMark() >= 100
                        ? Component.translatable("message.belvatix.depot_tag_full")
                        : Component.literal(tag.fillMark() + "%"));
    }

    /** A block that drops its items drops its tags too. */
    private static void onBreak(net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        dropAll(event.getLevel(), event.getPos());
    }

    /** Player breaks that skip the drops: survival without the right tool
     *  still drops the tags, creative removes them without drops. */
    private static void onPlayerBreak(net.neoforged.neoforge.event.level.block.BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getPlayer() instanceof net.minecraft.world.entity.player.Player player)) return;
        // A survival break with the right tool is left to onBreak, where the drops event pops the
        // items. Without the right tool there are no drops, so the tags are dropped here.
        if (!player.isCreative()) {
            if (!player.hasCorrectToolForDrops(event.getState(), level, event.getPos())) {
                dropAll(level, event.getPos());
            }
            return;
        }
        // In creative the tags are removed and no item is given back.
        var chunk = level.getChunkAt(event.getPos());
        for (var placed : of(chunk).on(event.getPos())) {
            remove(level, event.getPos(), placed.face());
        }
    }

    /** Destroying explosions drop the tags of every non-air block they hit. */
    private static void onExplosion(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        var how = event.getExplosion().getBlockInteraction();
        if (how != net.minecraft.world.level.Explosion.BlockInteraction.DESTROY
                && how != net.minecraft.world.level.Explosion.BlockInteraction.DESTROY_WITH_DECAY) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (BlockPos pos : event.getAffectedBlocks()) {
            // Air positions carry no storage block, so they are skipped.
            if (level.getBlockState(pos).isAir()) continue;
            dropAll(level, pos);
        }
    }

    /** Removes every tag on a loaded block, popping each tag's item at the block. */
    public static void dropAll(ServerLevel level, net.minecraft.core.BlockPos pos) {
        // Unloaded positions are skipped, so getChunkAt never loads a chunk just to drop tags.
        if (!level.isLoaded(pos)) return;
        var chunk = level.getChunkAt(pos);
        for (var placed : of(chunk).on(pos)) {
            remove(level, pos, placed.face());
            Block.popResource(level, pos, item(placed.tag()));
        }
    }

    // ── Chunk lifecycle: tags and their network links never part ways ─

    /**
     * On load: links without a tag leave the network, tags whose block no
     * longer matches are popped, known links are restamped, and links that
     * differ from their tag join again.
     */
    private static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        DepotChunkTags tags = of(chunk);
        DepotNetwork network = DepotNetwork.get(level.getServer());
        List<DepotNetwork.LinkId> known =
                network.inChunk(level.dimension(), ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()));
        // A chunk with no tags and no known links needs no work.
        if (tags.isEmpty() && known.isEmpty()) return;

        // Links whose tag is gone.
        for (DepotNetwork.LinkId id : known) {
            // A link whose face no longer holds a tag in this chunk leaves the network.
            if (tags.at(id.pos(), id.face()).isEmpty()) network.leave(id);
        }
        for (DepotChunkTags.Placed placed : tags.placed()) {
            DepotNetwork.LinkId id = id(level, placed.pos(), placed.face());
            DepotNetwork.Link link = network.link(id);
            DepotTag tag = placed.tag();
            // The block no longer matches the tag: pop it on the server
            // thread, after the load.
            if (!tag.on(DepotTag.identity(chunk.getBlockState(placed.pos()), chunk.getBlockEntity(placed.pos())))) {
                BlockPos at = placed.pos();
                net.minecraft.core.Direction face = placed.face();
                // The removal and the item pop are queued on the server thread and run after the
                // load handler returns.
                level.getServer().execute(() -> {
                    // The chunk may unload before the task runs. isLoaded also stops getChunkAt
                    // from loading it again.
                    if (!level.isLoaded(at)) return;
                    // Only pops if the tag is still there.
                    if (remove(level, at, face) != null) {
                        Block.popResource(level, at, item(tag));
                    }
                });
                // A mismatched tag is skipped here, so it never joins the network again.
                continue;
            }
            if (link != null) {
                // Same reset before stamping as in onChunkUnload.
                link.seenChanges = Long.MIN_VALUE;
                // Overworld game time is used whatever the chunk's dimension, so stamps from every
                // dimension share one clock.
                network.stamp(link, level.getServer().overworld().getGameTime());
                network.bump(link.channel);
            }
            // Any difference between the stored link and the tag triggers a fresh join, so the
            // network matches the saved chunk data.
            if (link == null || !link.channel.equals(tag.key()) || link.tier != tag.tier()
                    || link.priority != tag.priority() || link.order != tag.order()
                    || !link.block.equals(tag.block())
                    || !java.util.Objects.equals(link.placer, tag.placer().orElse(null))) {
                network.join(id, tag);
            }
        }
    }

    /**
     * On unload, each link is restamped and records what its storage holds,
     * so the network keeps its counts while the chunk is away.
     */
    private static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        DepotNetwork network = DepotNetwork.get(level.getServer());
        for (DepotNetwork.LinkId id : network.inChunk(
                level.dimension(), ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()))) {
            DepotNetwork.Link link = network.link(id);
            if (link == null) continue;
            link.seenChanges = Long.MIN_VALUE;
            network.stamp(link, level.getServer().overworld().getGameTime());
            // Read straight from the block entity; nothing readable records nothing.
            java.util.List<DepotNetwork.Stored> items =
                    readForUnload(chunk, id.pos(), id.face());
            // No readable container means the link keeps whatever counts it already had.
            if (items == null) continue;
            // Only items are re-read; the link's own fluid record is passed back unchanged.
            network.seen(link, items, link.fluids());
        }
    }

    /** Reads a tagged block's items from its block entity: the face's slots
     *  of a sided container, else the whole container. Null when there is
     *  no container to read. */
    public static @Nullable List<DepotNetwork.Stored> readForUnload(LevelChunk chunk, BlockPos pos,
            net.minecraft.core.Direction face) {
        // A sided container reports only the slots reachable from the tagged face.
        if (chunk.getBlockEntity(pos) instanceof WorldlyContainer sided) {
            int[] slots = sided.getSlotsForFace(face);
            List<ItemStack> stacks = new ArrayList<>(slots.length);
            for (int slot : slots) stacks.add(sided.getItem(slot));
            return readStacks(stacks);
        }
        java.util.List<Container> parts = containers(chunk, pos);
        // Null from containers passes through, so the caller records nothing.
        return parts == null ? null : readContainers(parts);
    }

    /** Totals a stack list per distinct item, up to 2048 kinds. */
    public static List<DepotNetwork.Stored> readStacks(List<ItemStack> stacks) {
        // LinkedHashMap keeps the kinds in the order they were first seen, and the result list
        // follows that order.
        Map<Depot.ItemKey, long[]> totals = new LinkedHashMap<>();
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) continue;
            // The key is built from a count-one copy, so stacks that differ only in count share an
            // entry. For example, 64 and 32 of the same item total 96.
            Depot.ItemKey key = new Depot.ItemKey(stack.copyWithCount(1));
            var total = totals.get(key);
            // Past 2048 kinds a new kind is skipped. Kinds already in the map keep adding, so
            // their totals stay whole.
            if (total == null && totals.size() >= 2048) continue;
            if (total == null) totals.put(key, total = new long[1]);
            // The total is a long, so summing many full slots cannot overflow an int.
            total[0] += stack.getCount();
        }
        List<DepotNetwork.Stored> stored = new ArrayList<>(totals.size());
        totals.forEach((key, total) -> stored.add(new DepotNetwork.Stored(key.stack(), total[0])));
        return stored;
    }

    /** The block's containers, both halves for a double chest. Null when the
     *  block entity is no container or the other half is not in this chunk. */
    private static @Nullable List<Container> containers(LevelChunk chunk, BlockPos pos) {
        // A block entity that is not a Container gives null.
        if (!(chunk.getBlockEntity(pos) instanceof net.minecraft.world.Container own)) return null;
        var state = chunk.getBlockState(pos);
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
                && state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
                        != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
            BlockPos other = pos.relative(
                    net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state));
            // An arithmetic shift by 4 gives the chunk coordinate and rounds toward negative
            // infinity, so x = 31 gives 1 and x = -1 gives -1. Returning null here leaves the
            // counts as they were, rather than recording only the half in this chunk.
            if (other.getX() >> 4 != chunk.getPos().x() || other.getZ() >> 4 != chunk.getPos().z()) {
                return null; // half in another chunk
            }
            return chunk.getBlockEntity(other) instanceof net.minecraft.world.Container half
                    ? java.util.List.of(own, half) : null;
        }
        return java.util.List.of(own);
    }

    /** Totals containers per distinct item, up to 2048 kinds. */
    static List<DepotNetwork.Stored> readContainers(java.util.List<Container> parts) {
        Map<Depot.ItemKey, long[]> totals = new LinkedHashMap<>();
        for (Container part : parts) {
            for (int i = 0; i < part.getContainerSize(); i++) {
                ItemStack stack = part.getItem(i);
                if (stack.isEmpty()) continue;
                var total = totals.get(new Depot.ItemKey(stack.copyWithCount(1)));
                // Same 2048-kind cap as readStacks. A new kind past the cap is dropped, while
                // known kinds keep counting.
                if (total == null && totals.size() >= 2048) continue;
                if (total == null) totals.put(new Depot.ItemKey(stack.copyWithCount(1)), total = new long[1]);
                total[0] += stack.getCount();
            }
        }
        List<DepotNetwork.Stored> stored = new ArrayList<>(totals.size());
        totals.forEach((key, total) -> stored.add(new DepotNetwork.Stored(key.stack(), total[0])));
        return stored;
    }
}
