package com.belvatix.knapping;

import com.mojang.serialization.MapCodec;
import com.belvatix.item.CraftingToolItem;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/** Knapping stones into tool heads: registrations, the armed recipe per player,
 *  the hold-to-knap input and the menu hook. */
public final class Knapping {
    /**
     * Ticks between blows during a hold. With a duration of 20, blows fall at elapsed 5, 10 and
     * 15, and finish gives the last one.
     */
    public static final int STRIKE_TICKS = 5;

    private static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "belvatix");
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "belvatix");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belvatix");
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "belvatix");

    public static final Identifier ID = Identifier.fromNamespaceAndPath("belvatix", "knapping");

    public static final DeferredHolder<RecipeType<?>, RecipeType<KnappingRecipe>> TYPE =
            TYPES.register("knapping", () -> RecipeType.simple(ID));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<KnappingRecipe>> SERIALIZER =
            SERIALIZERS.register("knapping", () -> new RecipeSerializer<>(KnappingRecipe.CODEC, KnappingRecipe.STREAM_CODEC));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<KnappedToolRecipe>> TOOL_SERIALIZER =
            SERIALIZERS.register("knapped_tool",
                    () -> new RecipeSerializer<>(KnappedToolRecipe.MAP_CODEC, KnappedToolRecipe.STREAM_CODEC));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<KnappedRepairRecipe>> REPAIR_SERIALIZER =
            SERIALIZERS.register("repair_item", () -> new RecipeSerializer<>(
                    MapCodec.unit(KnappedRepairRecipe.INSTANCE),
                    StreamCodec.unit(KnappedRepairRecipe.INSTANCE)));

    /** The material a knapped head or tool is made of; absent for plain rock. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KnapMaterial>> MATERIAL =
            COMPONENTS.registerComponentType("knap_material", builder -> builder
                    .persistent(KnapMaterial.CODEC)
                    .networkSynchronized(KnapMaterial.STREAM_CODEC));

    public static final DeferredItem<Item> ROCK_PICK_HEAD = ITEMS.registerSimpleItem("rock_pick_head");
    public static final DeferredItem<Item> ROCK_HATCHET_HEAD = ITEMS.registerSimpleItem("rock_hatchet_head");
    public static final DeferredItem<Item> ROCK_KNIFE_BLADE = ITEMS.registerSimpleItem("rock_knife_blade");
    public static final DeferredItem<Item> ROCK_FILE_HEAD = ITEMS.registerSimpleItem("rock_file_head");
    public static final DeferredItem<Item> ROCK_SPADE_HEAD = ITEMS.registerSimpleItem("rock_spade_head");
    public static final DeferredItem<Item> ROCK_HOE_HEAD = ITEMS.registerSimpleItem("rock_hoe_head");
    public static final DeferredItem<Item> ROCK_SPEARHEAD = ITEMS.registerSimpleItem("rock_spearhead");

    /** Every rock head; the creative tab iterates this. */
    public static final List<DeferredItem<Item>> HEADS = List.of(
            ROCK_PICK_HEAD, ROCK_HATCHET_HEAD, ROCK_KNIFE_BLADE, ROCK_FILE_HEAD,
            ROCK_SPADE_HEAD, ROCK_HOE_HEAD, ROCK_SPEARHEAD);

    /** The throwable rock spear. */
    public static final DeferredItem<RockSpearItem> ROCK_SPEAR =
            ITEMS.registerItem("rock_spear", RockSpearItem::new, p -> RockSpearItem.properties(p, 48));

    public static final DeferredHolder<EntityType<?>, EntityType<ThrownRockSpear>> THROWN_SPEAR =
            ENTITIES.register("rock_spear", id -> EntityType.Builder.of(
                            ThrownRockSpear::new, MobCategory.MISC)
                            .noLootTable()
                            .sized(0.5F, 0.5F)
                            .eyeHeight(0.13F)
                            .clientTrackingRange(4)
                            .updateInterval(20)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));

    public static final int HAMMERSTONE_DURABILITY = 64;

    /** The hammerstone crafting tool. */
    public static final DeferredItem<CraftingToolItem> HAMMERSTONE = ITEMS.registerItem("hammerstone",
            CraftingToolItem::new, p -> p.durability(HAMMERSTONE_DURABILITY));

    /** What a player has armed to knap: the recipe's id and the resolved recipe.
     *  Empty unless both are present. */
    public record Armed(@Nullable Identifier id, @Nullable KnappingRecipe recipe) {
        public static final Armed NONE = new Armed(null, null);

        public boolean isEmpty() {
            // Either part missing counts as empty, so a resolved id without a recipe never arms.
            return id == null || recipe == null;
        }
    }

    /** A player's armed recipe. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Armed>> ARMED =
        ATTACHMENTS.register("knapping_armed", () -> AttachmentType.builder(() -> Armed.NONE).build());

    /** Client hook that opens the knapping menu; a no-op unless the client sets it. */
    public static Runnable openMenu = () -> { };

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
        SERIALIZERS.register(modEventBus);
        ITEMS.register(modEventBus);
        ATTACHMENTS.register(modEventBus);
        COMPONENTS.register(modEventBus);
        ENTITIES.register(modEventBus);
        KnappingNet.CHANNEL.register(modEventBus);
        modEventBus.addListener(Knapping::addToCreativeTab);
        // LOWEST priority so this runs after the normal-priority listeners on the same tab event,
        // including addToCreativeTab.
        modEventBus.addListener(EventPriority.LOWEST, WoodenTools::removeFromCreativeTabs);
        // Datapack reloads must re-resolve armed recipes
        NeoForge.EVENT_BUS.addListener(Knapping::syncRecipes);
        NeoForge.EVENT_BUS.addListener(Knapping::tick);
        NeoForge.EVENT_BUS.addListener(Knapping::changedWorld);
        // Input: using the stones in hand opens the menu or starts knapping
        NeoForge.EVENT_BUS.addListener(Knapping::rightClickItem);
        NeoForge.EVENT_BUS.addListener(Knapping::rightClickBlock);
        // The hold: duration, periodic strikes and the finish
        NeoForge.EVENT_BUS.addListener(Knapping::useStart);
        NeoForge.EVENT_BUS.addListener(Knapping::useTickEvent);
        NeoForge.EVENT_BUS.addListener(Knapping::useFinish);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the main tab gets these entries.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        HEADS.forEach(head -> event.accept(head.get()));
        event.accept(ROCK_SPEAR.get());
        event.accept(HAMMERSTONE.get());
        // Flint, then obsidian variants of every head and tool made in that material
        for (KnapMaterial material : List.of(KnapMaterial.FLINT, KnapMaterial.OBSIDIAN)) {
            for (DeferredItem<Item> head : HEADS) {
                // Heads are matched to a material by registry path.
                if (madeIn(head.getId().getPath(), material)) {
                    event.accept(headIn(head.get(), material));
                }
            }
            for (Item tool : tools()) {
                // A tool is listed in a material only if its head can be made in it.
                if (madeIn(toolHead(tool), material)) {
                    event.accept(material.stamp(new ItemStack(tool)));
                }
            }
        }
    }

    private static void syncRecipes(OnDatapackSyncEvent event) {
        // Recipes first, then the armed selections that point at them
        event.sendRecipes(TYPE.get());
        event.getRelevantPlayers().forEach(Knapping::rearm);
    }

    /** Re-resolves the armed recipe against the current recipes and syncs the result to the
     *  owner. Returns null if nothing was armed. */
    public static KnappingNet.@Nullable ArmedSync rearm(ServerPlayer player) {
        Armed armed = armed(player);
        // Nothing armed: no lookup and no packet.
        if (armed.isEmpty()) return null;
        Optional<RecipeHolder<?>> holder = player.level().recipeAccess().byKey(
                ResourceKey.create(Registries.RECIPE, armed.id()));
        // The key may be gone after a reload or may now name a recipe of another type; either way
        // the player is disarmed.
        arm(player, holder.isPresent() && holder.get().value() instanceof KnappingRecipe recipe
                ? new Armed(armed.id(), recipe) : Armed.NONE);
        // Read back after arm so the packet carries what the server now holds.
        KnappingNet.ArmedSync sync = new KnappingNet.ArmedSync(Optional.ofNullable(armed(player).id()));
        KnappingNet.ARMED.sendTo(player, sync);
        return sync;
    }

    public static boolean isStone(ItemStack stack) {
        return KnapKind.of(stack) != null;
    }

    /** The one kind both hands hold, or null if they differ or hold no knapping stone. */
    public static @Nullable KnapKind kind(Player player) {
        KnapKind main = KnapKind.of(player.getMainHandItem());
        // Both hands must be the same kind. A null main hand never matches, even against a null
        // offhand.
        return main != null && main == KnapKind.of(player.getOffhandItem()) ? main : null;
    }

    public static boolean bothHands(Player player) {
        return kind(player) != null;
    }

    /** Both hands hold this recipe's input. */
    public static boolean holds(Player player, KnappingRecipe recipe) {
        return recipe.accepts(player.getMainHandItem()) && recipe.accepts(player.getOffhandItem());
    }

    /** Stones in both hands when they hold this recipe's input, else zero. */
    public static int stonesInHands(Player player, KnappingRecipe recipe) {
        return holds(player, recipe) ? player.getMainHandItem().getCount() + player.getOffhandItem().getCount() : 0;
    }

    public static boolean canKnap(Player player, KnappingRecipe recipe) {
        // Infinite materials skip the count check, but the hands must still hold the input.
        return holds(player, recipe)
                && (player.hasInfiniteMaterials() || stonesInHands(player, recipe) >= recipe.cost());
    }

    /** Every knapping recipe whose input both hands hold, sorted by id. */
    public static List<RecipeHolder<KnappingRecipe>> choices(Player player, RecipeMap recipes) {
        List<RecipeHolder<KnappingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<KnappingRecipe> holder : recipes.byType(TYPE.get())) {
            if (holds(player, holder.value())) out.add(holder);
        }
        // Sorted by the id string so the menu order does not depend on recipe map iteration.
        out.sort(Comparator.comparing(h -> h.id().identifier().toString()));
        return out;
    }

    public static Armed armed(Player player) {
        return player.getData(ARMED);
    }

    /** The armed recipe while both hands still hold its input, else null. */
    public static @Nullable KnappingRecipe armedRecipe(Player player) {
        Armed armed = armed(player);
        // The emptiness check comes first because holds needs a non-null recipe.
        return !armed.isEmpty() && holds(player, armed.recipe()) ? armed.recipe() : null;
    }

    public static void arm(Player player, Armed armed) {
        player.setData(ARMED, armed);
    }

    /** Arms by id if it resolves to a recipe the player can knap, otherwise disarms; an absent id
     *  disarms. Nothing changes while the player is using an item. The result is always echoed to
     *  the owner. */
    public static void choose(ServerPlayer player, Optional<Identifier> id) {
        Armed armed = Armed.NONE;
        // A spectator, a player mid-use or an absent id leaves armed as NONE.
        if (id.isPresent() && !player.isSpectator() && !player.isUsingItem()) {
            Optional<RecipeHolder<?>> holder = player.level().recipeAccess()
                    .byKey(ResourceKey.create(Registries.RECIPE, id.get()));
            if (holder.isPresent() && holder.get().value() instanceof KnappingRecipe recipe
                    && canKnap(player, recipe)) {
                armed = new Armed(id.get(), recipe);
            }
        }
        // Mid-use the armed recipe stays as it was, even for a valid id, so a hold in progress
        // keeps its recipe. The echo below then reports that unchanged id.
        if (!player.isUsingItem()) arm(player, armed);
        KnappingNet.ARMED.sendTo(player, new KnappingNet.ArmedSync(Optional.ofNullable(armed(player).id())));
    }

    private static void tick(PlayerTickEvent.Post event) {
        // Disarm once the hands no longer hold the armed recipe's input, unless mid-use
        Player player = event.getEntity();
        // Mid-use the hold is left alone; useTick stops it itself when the input goes.
        if (armed(player).isEmpty() || player.isUsingItem()) return;
        if (armedRecipe(player) == null) arm(player, Armed.NONE);
    }

    private static void changedWorld(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only server players are disarmed here. The client learns of it from the packet.
        if (event.getEntity() instanceof ServerPlayer player && !armed(player).isEmpty()) {
            // Disarm on dimension change and tell the owner
            arm(player, Armed.NONE);
            KnappingNet.ARMED.sendTo(player, new KnappingNet.ArmedSync(Optional.empty()));
        }
    }

    /** A blow's sound and stone chips in front of the user; the last blow is louder with more chips. */
    public static void strike(ServerLevel level, LivingEntity user, ItemStack stone, boolean last) {
        Vec3 look = user.getLookAngle();
        // About half a block along the look direction and a little below the eyes, roughly where
        // the hands are.
        Vec3 at = user.getEyePosition().add(look.scale(0.55)).add(0.0, -0.35, 0.0);
        KnapKind kind = KnapKind.of(stone);
        // A stone that is not a knapping stone still gets rock sounds.
        if (kind == null) kind = KnapKind.ROCK;
        // A random factor of 0.9 to 1.2, scaled by the kind's pitch.
        float pitch = (0.9F + user.getRandom().nextFloat() * 0.3F) * kind.pitch;
        level.playSound(null, at.x, at.y, at.z, last ? kind.done : kind.strike,
                SoundSource.PLAYERS, last ? 0.8F : 0.6F, pitch);
        // fromNonEmptyStack needs a stack with an item, so an empty one gets sound without chips.
        if (!stone.isEmpty()) {
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                            ItemStackTemplate.fromNonEmptyStack(stone.copyWithCount(1))),
                    at.x, at.y, at.z, last ? 10 : 4, 0.08, 0.06, 0.08, 0.06);
        }
    }

    /** Duration elapsed: consume the input and deliver the result. */
    public static boolean finish(ServerLevel level, Player player, KnappingRecipe recipe) {
        if (!canKnap(player, recipe)) return false;
        // Captured before the consume, which may empty the offhand
        ItemStack stone = player.getOffhandItem().copyWithCount(1);
        if (!player.hasInfiniteMaterials()) {
            int cost = recipe.cost();
            // Take from the offhand first, the rest from the main hand
            ItemStack off = player.getOffhandItem();
            // Example: cost 3 with 2 in the offhand and 5 in the main hand leaves the offhand at 0
            // and the main hand at 4. canKnap already ensured both hands together hold at least
            // the cost, so the main hand never needs more than it has.
            int fromOff = Math.min(cost, off.getCount());
            off.shrink(fromOff);
            player.getMainHandItem().shrink(cost - fromOff);
        }

        // Assembled from the one-count copy taken earlier, so the recipe still sees its input even
        // if the consume emptied the offhand.
        ItemStack result = recipe.assemble(new SingleRecipeInput(stone));
        result.onCraftedBy(player, result.getCount());
        // A partial add leaves only the remainder in result, so only that part is dropped. A fully
        // stored stack is empty and is not dropped.
        if (!player.getInventory().add(result) && !result.isEmpty()) {
            // Inventory full: drop the rest at the player's feet
            ItemEntity dropped = new ItemEntity(level, player.getX(), player.getY() + 0.25, player.getZ(), result);
            dropped.setNoPickUpDelay();
            level.addFreshEntity(dropped);
        }
        strike(level, player, stone, true);
        return true;
    }

    public static Component tooFew(Player player, KnappingRecipe recipe) {
        KnapKind kind = kind(player);
        // When the hands differ, the message falls back to the rock wording. The recipe cost fills
        // the message.
        return Component.translatable((kind == null ? KnapKind.ROCK : kind).tooFewKey(), recipe.cost());
    }

    public static InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand acts, so the offhand stone's use passes and one click is handled
        // once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        KnappingRecipe recipe = armedRecipe(player);
        // Sneaking opens the menu even with a recipe armed.
        if (recipe != null && !player.isSecondaryUseActive()) {
            if (!canKnap(player, recipe)) {
                // Tell the player why nothing happens
                if (player instanceof ServerPlayer server
                        && server.connection != null) {
                    server.sendOverlayMessage(tooFew(player, recipe));
                }
                return InteractionResult.FAIL;
            }
            // The hold length comes from useDuration through the use-start event.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        // Nothing armed (or sneaking): open the menu on the client
        if (level.isClientSide()) openMenu.run();
        return InteractionResult.SUCCESS;
    }

    public static int useDuration(LivingEntity user) {
        if (user instanceof Player player) {
            Armed armed = armed(player);
            // An empty armed recipe gives a duration of 0. This does not check that the hands
            // still hold the input.
            return armed.isEmpty() ? 0 : armed.recipe().duration();
        }
        return 0;
    }

    public static void useTick(Level level, LivingEntity user, int remaining) {
        // Only the server strikes and finishes. On the client this does nothing.
        if (!(level instanceof ServerLevel server) || !(user instanceof Player player)) return;
        KnappingRecipe recipe = armedRecipe(player);
        // Stopping here ends the hold without finish, so nothing is consumed.
        if (recipe == null || !canKnap(player, recipe)) {
            // The recipe can no longer be knapped: stop the use
            player.stopUsingItem();
            return;
        }
        // elapsed counts up from 0 as remaining counts down. With duration 21, remaining 16 gives
        // elapsed 5, a blow; remaining 1 gives elapsed 20 but is skipped.
        int elapsed = recipe.duration() - remaining;
        // A blow every STRIKE_TICKS, skipping the last tick where finish strikes
        if (elapsed > 0 && elapsed % STRIKE_TICKS == 0 && remaining > 1) {
            strike(server, player, player.getOffhandItem(), false);
        }
    }

    public static void useDone(Level level, LivingEntity user) {
        if (level instanceof ServerLevel server && user instanceof Player player) {
            KnappingRecipe recipe = armedRecipe(player);
            // finish may still refuse if the count fell below the cost.
            if (recipe != null) finish(server, player, recipe);
        }
    }

    // --- Input: events that route item use of held knapping stones into the session above.

    private static boolean viaEvents(Player player) {
        KnapKind kind = kind(player);
        return kind != null && kind.viaEvents();
    }

    private static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!viaEvents(event.getEntity())) return;
        // Cancelled so the item's own use does not run. The knapping result takes its place.
        event.setCanceled(true);
        event.setCancellationResult(use(event.getLevel(), event.getEntity(), event.getHand()));
    }

    private static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Held knapping stones are never used on blocks
        if (viaEvents(event.getEntity())) event.setUseItem(TriState.FALSE);
    }

    private static boolean knappingWith(LivingEntity user, ItemStack used) {
        // Compared by identity: only a use of the exact main-hand stack counts as knapping.
        return user instanceof Player player && (viaEvents(player) && used == player.getMainHandItem());
    }

    private static void useStart(LivingEntityUseItemEvent.Start event) {
        // The armed recipe's duration replaces the item's own use duration.
        if (knappingWith(event.getEntity(), event.getItem())) event.setDuration(useDuration(event.getEntity()));
    }

    private static void useTickEvent(LivingEntityUseItemEvent.Tick event) {
        // The event's duration is the remaining ticks, as useTick expects.
        if (knappingWith(event.getEntity(), event.getItem())) useTick(event.getEntity().level(), event.getEntity(), event.getDuration());
    }

    private static void useFinish(LivingEntityUseItemEvent.Finish event) {
        KnapKind used = KnapKind.of(event.getItem());
        // Matched by the used item's kind and the hands' kind, not by identity as in start and
        // tick.
        if (used != null && used.viaEvents() && event.getEntity() instanceof Player player && viaEvents(player)) {
            useDone(player.level(), player);
        }
    }

    /** The rock tools: the rock tool set, then the file, then the spear. */
    public static List<Item> tools() {
        List<Item> tools = new ArrayList<>();
        NatureBlocks.ROCK_TOOLS.values().forEach(t -> tools.add(t.get()));
        tools.add(NatureBlocks.ROCK_FILE.get());
        tools.add(ROCK_SPEAR.get());
        return tools;
    }

    /** The registry path of a tool's head. */
    public static String toolHead(Item tool) {
        String path = BuiltInRegistries.ITEM.getKey(tool).getPath();
        // Most tools append "_head", e.g. "rock_pick" gives "rock_pick_head". The knife and spear
        // heads use other names.
        return switch (path) {
            case "rock_knife" -> "rock_knife_blade";
            case "rock_spear" -> "rock_spearhead";
            default -> path + "_head";
        };
    }

    /** Whether a head (by registry path) can be made in the given material. */
    public static boolean madeIn(String head, KnapMaterial material) {
        return switch (material) {
            case ROCK -> true;
            // Flint makes every head except the file.
            case FLINT -> !head.equals("rock_file_head");
            // Obsidian makes only the knife blade and the spearhead.
            case OBSIDIAN -> head.equals("rock_knife_blade") || head.equals("rock_spearhead");
        };
    }

    public static ItemStack headIn(Item head, KnapMaterial material) {
        ItemStack stack = new ItemStack(head);
        // Rock heads stay plain with no material component, matching the component's rule.
        if (material != KnapMaterial.ROCK) {
            stack.set(MATERIAL.get(), material);
            stack.set(DataComponents.ITEM_NAME, material.name(head));
        }
        return stack;
    }

    private Knapping() {}
}
