// Stand-in for the host: the vanilla items the mod names, registered under their usual ids.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    private static final ToolMaterial WOOD_TIER = new ToolMaterial(BlockTags.INCORRECT_FOR_WOODEN_TOOL, 59, 2.0F, 0.0F, 15,
            itemTag("wooden_tool_materials"));
    private static final ToolMaterial IRON_TIER = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F, 2.0F, 14,
            itemTag("iron_tool_materials"));
    private static final ToolMaterial DIAMOND_TIER = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1561, 8.0F, 3.0F, 10,
            itemTag("diamond_tool_materials"));

    public static final Item AIR = block("air", Blocks.AIR);

    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item SAND = block("sand", Blocks.SAND);
    public static final Item GRAVEL = block("gravel", Blocks.GRAVEL);
    public static final Item IRON_ORE = block("iron_ore", Blocks.IRON_ORE);
    public static final Item DEEPSLATE_IRON_ORE = block("deepslate_iron_ore", Blocks.DEEPSLATE_IRON_ORE);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item SPRUCE_LOG = block("spruce_log", Blocks.SPRUCE_LOG);
    /**
     * In the game, jungle planks, wet sponge, anvil, hopper, TNT, redstone torch, decorated pot,
     * lily pad, seagrass, kelp and sunflower are block items that place their block; this stub
     * registers each of them through item(), as a plain Item that holds no block.
     */
    public static final Item JUNGLE_PLANKS = item("jungle_planks", p -> p.useBlockDescriptionPrefix());
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item BLACKSTONE = block("blackstone", Blocks.BLACKSTONE);
    public static final Item CHISELED_STONE_BRICKS = block("chiseled_stone_bricks", Blocks.CHISELED_STONE_BRICKS);
    public static final Item WET_SPONGE = item("wet_sponge", p -> p.useBlockDescriptionPrefix());
    public static final Item SEA_LANTERN = block("sea_lantern", Blocks.SEA_LANTERN);
    public static final Item END_ROD = block("end_rod", Blocks.END_ROD);
    public static final Item SPAWNER = block("spawner", Blocks.SPAWNER);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE);
    public static final Item LADDER = block("ladder", Blocks.LADDER);
    public static final Item RAIL = block("rail", Blocks.RAIL);
    public static final Item LECTERN = block("lectern", Blocks.LECTERN);
    public static final Item CAULDRON = block("cauldron", Blocks.CAULDRON);
    public static final Item ANVIL = item("anvil", p -> p.useBlockDescriptionPrefix());
    public static final Item HOPPER = item("hopper", p -> p.useBlockDescriptionPrefix());
    public static final Item TNT = item("tnt", p -> p.useBlockDescriptionPrefix());
    public static final Item REDSTONE_TORCH = item("redstone_torch", p -> p.useBlockDescriptionPrefix());
    public static final Item DECORATED_POT = item("decorated_pot", p -> p.useBlockDescriptionPrefix().stacksTo(1));
    public static final Item LILY_PAD = item("lily_pad", p -> p.useBlockDescriptionPrefix());
    public static final Item SEAGRASS = item("seagrass", p -> p.useBlockDescriptionPrefix());
    public static final Item KELP = item("kelp", p -> p.useBlockDescriptionPrefix());
    public static final Item SUNFLOWER = item("sunflower", p -> p.useBlockDescriptionPrefix());

    public static final Item STICK = item("stick", p -> p);
    public static final Item FLINT = item("flint", p -> p);
    public static final Item CLAY_BALL = item("clay_ball", p -> p);
    public static final Item GOLD_NUGGET = item("gold_nugget", p -> p);
    public static final Item IRON_NUGGET = item("iron_nugget", p -> p);
    public static final Item IRON_INGOT = item("iron_ingot", p -> p);
    public static final Item NETHERITE_INGOT = item("netherite_ingot", p -> p);
    public static final Item DIAMOND = item("diamond", p -> p);
    public static final Item REDSTONE = item("redstone", p -> p);
    public static final Item GLOWSTONE_DUST = item("glowstone_dust", p -> p);
    public static final Item GUNPOWDER = item("gunpowder", p -> p);
    public static final Item STRING = item("string", p -> p);
    public static final Item LEATHER = item("leather", p -> p);
    public static final Item RABBIT_HIDE = item("rabbit_hide", p -> p);
    public static final Item BONE = item("bone", p -> p);
    public static final Item BONE_MEAL = register("bone_meal", BoneMealItem::new, p -> p);
    public static final Item SLIME_BALL = item("slime_ball", p -> p);
    public static final Item INK_SAC = item("ink_sac", p -> p);
    public static final Item PURPLE_DYE = item("purple_dye", p -> p);
    public static final Item HONEYCOMB = item("honeycomb", p -> p);
    public static final Item HONEY_BOTTLE = item("honey_bottle", p -> p);
    public static final Item BLAZE_ROD = item("blaze_rod", p -> p);
    public static final Item GHAST_TEAR = item("ghast_tear", p -> p);
    /**
     * The game gives ender pearls, writable and written books, filled maps, firework rockets,
     * spyglasses, glass bottles, chest minecarts, honey bottles and seeds their own item classes
     * with use behaviour, and seeds place their crop; here each is a plain Item with at most its
     * stack size set.
     */
    public static final Item ENDER_PEARL = item("ender_pearl", p -> p.stacksTo(16));
    public static final Item PAPER = item("paper", p -> p);
    public static final Item BOOK = item("book", p -> p);
    public static final Item WRITABLE_BOOK = item("writable_book", p -> p.stacksTo(1));
    public static final Item WRITTEN_BOOK = item("written_book", p -> p.stacksTo(16));
    public static final Item FILLED_MAP = item("filled_map", p -> p);
    public static final Item FIREWORK_ROCKET = item("firework_rocket", p -> p);
    public static final Item FIREWORK_STAR = item("firework_star", p -> p);
    public static final Item CLOCK = item("clock", p -> p);
    public static final Item SPYGLASS = item("spyglass", p -> p.stacksTo(1));
    public static final Item BOWL = item("bowl", p -> p);
    public static final Item GLASS_BOTTLE = item("glass_bottle", p -> p);
    public static final Item CHEST_MINECART = item("chest_minecart", p -> p.stacksTo(1));
    public static final Item WHEAT = item("wheat", p -> p);
    public static final Item SUGAR = item("sugar", p -> p);
    public static final Item WHEAT_SEEDS = item("wheat_seeds", p -> p);
    public static final Item COAL = item("coal", p -> p.component(net.minecraft.core.component.DataComponents.COOKING_FUEL,
            new net.minecraft.world.item.component.CookingFuel(
                    new net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt.Constant(1600), () -> 1.0F)));

    public static final Item CHARCOAL = item("charcoal", p -> p.component(net.minecraft.core.component.DataComponents.COOKING_FUEL,
            new net.minecraft.world.item.component.CookingFuel(
                    new net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt.Constant(1600), () -> 1.0F)));
    public static final Item RAW_IRON = item("raw_iron", p -> p);
    public static final Item RAW_COPPER = item("raw_copper", p -> p);
    public static final Item RAW_GOLD = item("raw_gold", p -> p);
    public static final Item COPPER_INGOT = item("copper_ingot", p -> p);
    public static final Item COPPER_NUGGET = item("copper_nugget", p -> p);
    public static final Item GOLD_INGOT = item("gold_ingot", p -> p);
    public static final Item EMERALD = item("emerald", p -> p);
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", p -> p);
    public static final Item QUARTZ = item("quartz", p -> p);
    public static final Item BEETROOT_SEEDS = item("beetroot_seeds", p -> p);
    public static final Item BREAD = food("bread", 5, 0.6F);

    public static final Item BUCKET = register("bucket", p -> new BucketItem(Fluids.EMPTY, p), p -> p.stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p),
            p -> p.craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p),
            p -> p.craftRemainder(BUCKET).stacksTo(1));

    /**
     * Nutrition and saturation match the game, but only a food component is set: in the game,
     * rotten flesh, pufferfish and spider eye also apply effects when eaten, and dried kelp is
     * eaten faster.
     */
    public static final Item CARROT = food("carrot", 3, 0.6F);
    public static final Item POTATO = food("potato", 1, 0.3F);
    public static final Item BEETROOT = food("beetroot", 1, 0.6F);
    public static final Item SWEET_BERRIES = food("sweet_berries", 2, 0.1F);
    public static final Item APPLE = food("apple", 4, 0.3F);
    public static final Item COD = food("cod", 2, 0.1F);
    public static final Item SALMON = food("salmon", 2, 0.1F);
    public static final Item TROPICAL_FISH = food("tropical_fish", 1, 0.1F);
    public static final Item PUFFERFISH = food("pufferfish", 1, 0.1F);
    public static final Item DRIED_KELP = food("dried_kelp", 1, 0.3F);
    public static final Item ROTTEN_FLESH = food("rotten_flesh", 4, 0.1F);
    public static final Item BEEF = food("beef", 3, 0.3F);
    public static final Item PORKCHOP = food("porkchop", 3, 0.3F);
    public static final Item SPIDER_EYE = food("spider_eye", 2, 0.8F);
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg",
            p -> new SpawnEggItem(net.minecraft.world.entity.EntityTypes.ZOMBIE, p), p -> p);

    public static final Item FLINT_AND_STEEL = register("flint_and_steel", FlintAndSteelItem::new, p -> p.durability(64));
    /**
     * The game has its own item classes for the fishing rod and the shield; here both are plain
     * items, and the shield's blocks-attacks component carries only a block delay and a cooldown
     * scale.
     */
    public static final Item FISHING_ROD = item("fishing_rod", p -> p.durability(64));
    public static final Item SHEARS = register("shears", ShearsItem::new, p -> p.durability(238));
    public static final Item SHIELD = item("shield", p -> p.durability(336)
            .component(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.25F, 1.0F)));
    public static final Item WOODEN_SWORD = item("wooden_sword", p -> p.sword(WOOD_TIER, 3.0F, -2.4F));
    public static final Item WOODEN_SHOVEL = item("wooden_shovel", p -> p.shovel(WOOD_TIER, 1.5F, -3.0F));
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe", p -> p.pickaxe(WOOD_TIER, 1.0F, -2.8F));
    public static final Item WOODEN_AXE = item("wooden_axe", p -> p.axe(WOOD_TIER, 6.0F, -3.2F));
    public static final Item WOODEN_HOE = item("wooden_hoe", p -> p.hoe(WOOD_TIER, 0.0F, -3.0F));
    public static final Item WOODEN_SPEAR = item("wooden_spear", p -> p.durability(WOOD_TIER.durability()));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", p -> p.pickaxe(IRON_TIER, 1.0F, -2.8F));
    public static final Item IRON_AXE = item("iron_axe", p -> p.axe(IRON_TIER, 6.0F, -3.1F));
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", p -> p.pickaxe(DIAMOND_TIER, 1.0F, -2.8F));

    // Saplings of the game's woods, as items (the leaves name them).
    static {
        // In the game, saplings are block items that plant their sapling; here each is a plain
        // Item.
        for (String wood : List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"))
            item(wood + "_sapling", p -> p.useBlockDescriptionPrefix());
    }

    // Every other game block has its block item, as in the game, except those that are never held.
    static {
        Set<String> never = Set.of("air", "cave_air", "water", "lava", "fire", "water_cauldron", "lava_cauldron");
        for (Block block : BuiltInRegistries.BLOCK.stream().toList()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Every remaining block gets a plain BlockItem here, whereas the game uses special
            // block item classes for some, such as doors, beds and signs, and gives some blocks,
            // such as wall torches and potted plants, no item at all.
            if (id.getNamespace().equals("minecraft") && !never.contains(id.getPath()) && !BuiltInRegistries.ITEM.containsKey(id))
                block(id.getPath(), block);
        }
    }

    private Items() {}

    private static TagKey<Item> itemTag(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    private static Item food(String name, int nutrition, float saturation) {
        return item(name, p -> p.food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build()));
    }

    private static Item item(String name, UnaryOperator<Item.Properties> properties) {
        return register(name, Item::new, properties);
    }

    private static Item block(String name, Block block) {
        return register(name, p -> new BlockItem(block, p), p -> p);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, UnaryOperator<Item.Properties> properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = factory.apply(properties.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }
}
