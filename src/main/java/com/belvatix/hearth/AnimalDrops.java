package com.belvatix.hearth;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.TechyConfig;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DataMapHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * Animal drops, by global loot modifiers: rawhide swapped in for a hide item, and tallow rolled
 * from an extra loot table.
 * <p>
 * Also tree bark: stripping a log with an axe now and then knocks an item of tree bark off the
 * stripped face. It rides the vanilla {@code BLOCK_TRANSFORMER} component, so no recipe is needed.
 */
public final class AnimalDrops {

    /** The odds that a stripped log drops tree bark. */
    public static final float BARK_CHANCE = 0.5f;

    /**
     * Loot modifier codecs are registered under the belvatix namespace; the data files pick them
     * by the names "rawhide_drops" and "tallow_drops".
     */
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "belvatix");

    public static final Supplier<MapCodec<RawhideDrops>> RAWHIDE_DROPS =
            MODIFIERS.register("rawhide_drops", () -> RawhideDrops.CODEC);

    public static final Supplier<MapCodec<TallowDrops>> TALLOW_DROPS =
            MODIFIERS.register("tallow_drops", () -> TallowDrops.CODEC);

    static void register(IEventBus modEventBus) {
        MODIFIERS.register(modEventBus);
        // The interaction and tick listeners go on the game bus, while the codec register goes on
        // the mod bus.
        NeoForge.EVENT_BUS.addListener(AnimalDrops::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(AnimalDrops::onServerTick);
    }

    /** Swaps every stack of one item in the loot for another, keeping the count. */
    public static final class RawhideDrops extends LootModifier {

        /**
         * codecStart adds the loot conditions and priority shared by every LootModifier; "from"
         * and "to" are item ids.
         */
        static final MapCodec<RawhideDrops> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
                .and(BuiltInRegistries.ITEM.byNameCodec().fieldOf("from")
                        .forGetter(m -> m.from))
                .and(BuiltInRegistries.ITEM.byNameCodec().fieldOf("to")
                        .forGetter(m -> m.to))
                .apply(instance, RawhideDrops::new));

        private final Item from;
        private final Item to;

        RawhideDrops(Optional<Holder<LootItemCondition>> conditions, int priority, Item from, Item to) {
            super(conditions, priority);
            this.from = from;
            this.to = to;
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
            // The config is read on every roll, so turning it off leaves the loot untouched with
            // no reload.
            if (!TechyConfig.rawhideDrops())
                return loot;
            // An index loop lets each stack be replaced in place, keeping the order of the loot.
            for (int i = 0; i < loot.size(); i++) {
                ItemStack stack = loot.get(i);
                // The replacement is a fresh stack, so only the count carries over from the old
                // one; components on the matched stack are dropped.
                if (stack.is(from))
                    loot.set(i, new ItemStack(to, stack.getCount()));
            }
            return loot;
        }

        @Override
        public MapCodec<? extends IGlobalLootModifier> codec() {
            return RAWHIDE_DROPS.get();
        }
    }

    /** Rolls an extra loot table and adds what it gives to the loot. */
    public static final class TallowDrops extends LootModifier {

        static final MapCodec<TallowDrops> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
                .and(ResourceKey.codec(Registries.LOOT_TABLE).fieldOf("table")
                        .forGetter(m -> m.table))
                .apply(instance, TallowDrops::new));

        private final ResourceKey<LootTable> table;

        TallowDrops(Optional<Holder<LootItemCondition>> conditions, int priority, ResourceKey<LootTable> table) {
            super(conditions, priority);
            this.table = table;
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
            if (!TechyConfig.tallowDrops())
                return loot;
            // An unknown table key gives an empty Optional and adds nothing, but lookupOrThrow
            // throws if the loot table registry itself is absent.
            context.getResolver().lookupOrThrow(Registries.LOOT_TABLE).get(table)
                    .ifPresent(extra -> extra.value().getRandomItemsRaw(context,
                            LootTable.createStackSplitter(context.getLevel(), loot::add)));
            return loot;
        }

        @Override
        public MapCodec<? extends IGlobalLootModifier> codec() {
            return TALLOW_DROPS.get();
        }
    }

    /** A log an axe is about to strip, remembered until the end of the tick. */
    private record PendingStrip(ServerLevel level, BlockPos pos, Direction face, Block stripped) { }

    /**
     * Shared by every level and touched only from server-side events; it is emptied at the end of
     * every tick that has entries.
     */
    private static final List<PendingStrip> PENDING = new ArrayList<>();

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Skips client levels, cancelled clicks and clicks where item use is denied, since none of
        // them strip.
        if (!(event.getLevel() instanceof ServerLevel level)
                || event.isCanceled() || event.getUseItem() == TriState.FALSE)
            return;
        Player player = event.getEntity();
        // With a shield in the off hand and no sneaking, the main-hand axe does not strip.
        if (event.getHand() == InteractionHand.MAIN_HAND && player.getOffhandItem().has(DataComponents.BLOCKS_ATTACKS)
                && !player.isSecondaryUseActive())
            return;
        // This runs before the axe acts, so it only records a guess; settleStrips checks whether
        // the strip really happened.
        noteStrip(level, event.getPos(), event.getHitVec().getDirection(), event.getItemStack());
    }

    /**
     * Records the strip this tool would make on this face, to be settled at the end of the tick.
     *
     * @return whether the tool strips the block.
     */
    public static boolean noteStrip(ServerLevel level, BlockPos pos, Direction face, ItemStack tool) {
        Block stripped = strippedBlock(level, pos, face, tool);
        if (stripped == null)
            return false;
        // The event position may be mutable, so an immutable copy is kept until the tick ends.
        PENDING.add(new PendingStrip(level, pos.immutable(), face, stripped));
        return true;
    }

    /** At the end of each server tick, the bark either comes off or it does not. */
    private static void onServerTick(ServerTickEvent.Post event) {
        if (!PENDING.isEmpty())
            settleStrips();
    }

    /**
     * Rolls for bark on every pending strip whose block really was stripped, then forgets them all.
     *
     * @return how many bark items fell.
     */
    public static int settleStrips() {
        int popped = 0;
        // The loop runs over a copy, so noteStrip calls made during settling don't break it; those
        // are still cleared with the rest.
        for (PendingStrip strip : List.copyOf(PENDING)) {
            // Bark only drops if the block became the expected stripped block, so a cancelled
            // strip gives nothing. Unloaded positions are skipped rather than loaded.
            if (strip.level.isLoaded(strip.pos) && strip.level.getBlockState(strip.pos).is(strip.stripped)
                    && strip.level.getRandom().nextFloat() < BARK_CHANCE) {
                Block.popResourceFromFace(strip.level, strip.pos, strip.face, new ItemStack(HearthBlocks.TREE_BARK.get()));
                popped++;
            }
        }
        PENDING.clear();
        return popped;
    }

    /** Whether this tool, on this face of this block, can strip anything at all. */
    public static boolean strips(Level level, BlockPos pos, Direction face, ItemStack tool) {
        return strippedBlock(level, pos, face, tool) != null;
    }

    private static @Nullable Block strippedBlock(Level level, BlockPos pos, Direction face, ItemStack tool) {
        var transformer = tool.get(DataComponents.BLOCK_TRANSFORMER);
        // Only the axe transformer counts; other tools with a block transformer never give bark.
        if (transformer == null || !transformer.is(BlockTransformers.AXE))
            return null;
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.LOGS))
            return null;
        // Walks the same face-filtered transforms the axe would apply, without using the tool.
        for (BlockTransformer.BlockTransformData data : DataMapHooks.appendDatamapTransformers(tool, transformer.value().transforms())) {
            // A transform barred on the clicked face is passed over and the next one tried.
            if (data.disallowedFaces().contains(face))
                continue;
            // A null state means this transform does not apply here; the provider may use the
            // level random.
            BlockState next = data.blockStateProvider().value().getOptionalState(level, level.getRandom(), pos);
            if (next != null)
                return next.getBlock() != state.getBlock() ? next.getBlock() : null;
        }
        return null;
    }

    private AnimalDrops() { }
}
