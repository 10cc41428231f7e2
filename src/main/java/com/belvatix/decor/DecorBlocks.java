package com.belvatix.decor;

import com.belvatix.api.TechyBalance;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Decorative blocks: asphalt, reinforced stone and glass, and the lamps.
 *
 * <p>Players standing on a block in the {@code belvatix:fast_paving} tag
 * get a movement speed bonus, sized by the balance setting; data packs
 * decide which blocks count as paving.
 */
public final class DecorBlocks {
    /**
     * Blocks and items are only created once register() hands these deferred registers to the mod
     * bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    /** The data-pack switch for the paving speed bonus. */
    public static final TagKey<Block> FAST_PAVING = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("belvatix", "fast_paving"));

    /** The session-only "I am on paving" mark, so walking off cleanly removes it. */
    public static final Identifier ASPHALT_SPEED = Identifier.fromNamespaceAndPath("belvatix", "asphalt_speed");

    /**
     * Reinforced stone and reinforced glass share this resistance.
     */
    public static final float REINFORCED_BLAST_RESISTANCE = 2400.0F;

    public static final DeferredBlock<Block> ASPHALT = BLOCKS.registerSimpleBlock("asphalt", DecorBlocks::asphaltProperties);

    public static final DeferredBlock<SlabBlock> ASPHALT_SLAB = BLOCKS.registerBlock("asphalt_slab", SlabBlock::new,
            DecorBlocks::asphaltProperties);

    /**
     * ASPHALT is read inside the factory at registration time, not at class load. It is registered
     * earlier in the same register.
     */
    public static final DeferredBlock<StairBlock> ASPHALT_STAIRS = BLOCKS.registerBlock("asphalt_stairs",
            p -> new StairBlock(ASPHALT.get().defaultBlockState(), p), DecorBlocks::asphaltProperties);

    public static final DeferredItem<BlockItem> ASPHALT_ITEM = ITEMS.registerSimpleBlockItem(ASPHALT);

    public static final DeferredItem<BlockItem> ASPHALT_SLAB_ITEM = ITEMS.registerSimpleBlockItem(ASPHALT_SLAB);

    public static final DeferredItem<BlockItem> ASPHALT_STAIRS_ITEM = ITEMS.registerSimpleBlockItem(ASPHALT_STAIRS);

    /** A very blast-resistant stone that pistons cannot move. */
    public static final DeferredBlock<Block> REINFORCED_STONE = BLOCKS.registerSimpleBlock(
            "reinforced_stone",
            p -> p.mapColor(MapColor.COLOR_GRAY).strength(25.0F, REINFORCED_BLAST_RESISTANCE)
                    .requiresCorrectToolForDrops().sound(SoundType.STONE).pushReaction(PushReaction.IMMOVEABLE));

    /**
     * A very blast-resistant glass that pistons cannot move; no mob spawns
     * on it, it does not conduct redstone and does not suffocate.
     */
    public static final DeferredBlock<TransparentBlock> REINFORCED_GLASS = BLOCKS.registerBlock(
            "reinforced_glass", TransparentBlock::new,
            p -> p.mapColor(MapColor.NONE).strength(15.0F, REINFORCED_BLAST_RESISTANCE)
                    .requiresCorrectToolForDrops().sound(SoundType.GLASS)
                    .pushReaction(PushReaction.IMMOVEABLE).noOcclusion()
                    .isValidSpawn((state, level, pos, entity) -> false)
                    .isRedstoneConductor((s, l, pos) -> false)
                    .isSuffocating((s, l, pos) -> false));

    public static final DeferredItem<BlockItem> REINFORCED_STONE_ITEM = ITEMS.registerSimpleBlockItem(REINFORCED_STONE);

    public static final DeferredItem<BlockItem> REINFORCED_GLASS_ITEM = ITEMS.registerSimpleBlockItem(REINFORCED_GLASS);

    /** The lamps by style, then by colour id. */
    public static final Map<LampColors.Style, Map<String, DeferredBlock<LampBlock>>> LAMPS = new EnumMap<>(LampColors.Style.class);

    static {
        // The lamps are registered when the class loads, with one block and one item per style and
        // colour.
        for (LampColors.Style style : LampColors.Style.values()) {
            Map<String, DeferredBlock<LampBlock>> byColour = new LinkedHashMap<>();
            for (String colour : LampColors.IDS) {
                // A colour id that is not a dye name gets white's map colour.
                MapColor map = DyeColor.byName(colour, DyeColor.WHITE).getMapColor();
                DeferredBlock<LampBlock> lamp = BLOCKS.registerBlock(style.id(colour),
                        p -> new LampBlock(p, style.inverted),
                        p -> p.mapColor(map).strength(0.3F).sound(SoundType.GLASS)
                                .isValidSpawn((state, level, pos, entity) -> false)
                                .lightLevel(state -> state.getValue(LampBlock.LIT) ? 15 : 0));
                ITEMS.registerSimpleBlockItem(lamp);
                byColour.put(colour, lamp);
            }
            LAMPS.put(style, byColour);
        }
    }

    /**
     * Each call returns a new list. Styles come in enum order and colours in LampColors.IDS order.
     */
    public static List<DeferredBlock<LampBlock>> lamps() {
        List<DeferredBlock<LampBlock>> all = new ArrayList<>();
        LAMPS.values().forEach(byColour -> all.addAll(byColour.values()));

        return all;
    }

    private static BlockBehaviour.Properties asphaltProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F).requiresCorrectToolForDrops()
                .sound(SoundType.STONE);
    }

    /**
     * Server side: riding or in water clears the paving bonus; on the ground
     * it is applied or removed by the block underfoot; while airborne it is
     * kept, except on a climbable block, where it is cleared.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The modifier is only managed on the server.
        if (player.level().isClientSide()) {
            return;
        }
        // The order matters: riding or water clears the bonus even while on the ground.
        if (player.isPassenger() || player.isInWater()) {
            clearPaving(player);
        } else if (player.onGround()) {
            applyPaving(player);
        } else if (hasPaving(player) && player.onClimbable()) {
            clearPaving(player);
        }
    }

    private static boolean hasPaving(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.getModifier(ASPHALT_SPEED) != null;
    }

    public static void clearPaving(Player player) {
        if (hasPaving(player)) {
            // hasPaving has already checked that the attribute exists.
            player.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(ASPHALT_SPEED);
        }
    }

    public static void applyPaving(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        double boost = TechyBalance.get(TechyBalance.Key.ASPHALT_SPEED);
        // A balance value of 0 or less disables the bonus, and any existing modifier is then
        // removed.
        boolean paved = boost > 0 && player.getBlockStateOn().is(FAST_PAVING);
        AttributeModifier current = speed.getModifier(ASPHALT_SPEED);
        if (paved) {
            // The modifier is only rewritten when it is missing or its amount differs from the
            // balance, so a changed setting takes effect on the next ground tick.
            if (current == null || current.amount() != boost) {
                // The modifier is transient, so it is never saved with the player.
                // ADD_MULTIPLIED_TOTAL scales the final speed: a boost of 0.2 gives 1.2 times the
                // speed.
                speed.addOrUpdateTransientModifier(new AttributeModifier(ASPHALT_SPEED, boost,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else if (current != null) {
            speed.removeModifier(ASPHALT_SPEED);
        }
    }

    public static void register(IEventBus modEventBus) {
        // The registers go on the mod bus, while the tick listener goes on the game bus.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        // The hook listens from first registration, but ONLY ever applies
        // what the pack's tag and the balance switch enable.
        NeoForge.EVENT_BUS.addListener(DecorBlocks::onPlayerTick);
    }

    private DecorBlocks() {
    }
}
