/*
 * Registers the food content with NeoForge deferred registers: one item per FoodKind constant, the
 * fermentation barrel block, its block item and its block entity type. register must be given the
 * mod event bus so that these entries are created when registries are built. It also adds
 * listeners that expose each barrel's tank as a fluid capability and that list the barrel and
 * every food in the main creative tab. Entries are read back through their deferred holders, whose
 * get calls only work after registration has run.
 */
package com.belvatix.food;

import com.belvatix.registry.ModCreativeTabs;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FoodBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
        Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * The static block below fills this map, and it must come after the ITEMS field so the
     * register already exists. EnumMap keeps the entries in FoodKind declaration order.
     */
    public static final Map<FoodKind, DeferredItem<Item>> FOODS = new EnumMap<>(FoodKind.class);
    static {
        for (var kind : FoodKind.values()) {
            // The lambda sets up each item's properties when the item is built at registration,
            // not when this class loads.
            FOODS.put(kind, ITEMS.registerItem(kind.id, Item::new, properties -> {
                var foodBuilder = new FoodProperties.Builder()
                    .nutrition(kind.nutrition)
                    .saturationModifier(kind.saturation);
                // Drinks are always edible, so a bottle can be drunk even with a full hunger bar.
                if (kind.drink()) {
                    foodBuilder.alwaysEdible();
                }
                var food = foodBuilder.build();
                var consumable = kind.drink()
                    ? Consumables.defaultDrink() : Consumables.defaultFood();
                if (!kind.effects.isEmpty()) {
                    // Each effect's seconds become ticks at 20 per second, so the pizza's
                    // 30-second absorption becomes 600 ticks at amplifier 0. orElseThrow makes an
                    // unknown effect id fail while the item is being built.
                    consumable.onConsume(new ApplyStatusEffectsConsumeEffect(
                        kind.effects.stream().map(effect -> new MobEffectInstance(
                            BuiltInRegistries.MOB_EFFECT
                                .get(Identifier.parse(effect.id())).orElseThrow(),
                            effect.seconds() * 20, effect.level())).toList()));
                }
                properties.food(food, consumable.build());
                // Bottled items hand back a glass bottle both when drunk and when used in
                // crafting, and they stack to 16.
                if (kind.container == FoodKind.Container.BOTTLE) {
                    properties.usingConvertsTo(Items.GLASS_BOTTLE)
                        .craftRemainder(Items.GLASS_BOTTLE)
                        .stacksTo(16);
                }
                if (kind.container == FoodKind.Container.BOWL) {
                    // Eating it leaves an empty bowl.
                    properties.usingConvertsTo(Items.BOWL).stacksTo(1);
                }
                return properties;
            }));
        }
    }

    public static Item food(FoodKind kind) {
        return FOODS.get(kind).get();
    }

    /**
     * Only bottled kinds count, kept in declaration order. With the current constants, that is the
     * five bottled kinds from apple juice through beer.
     */
    static List<FoodKind> drinks() {
        return Arrays.stream(FoodKind.values()).filter(FoodKind::drink).toList();
    }

    public static final DeferredBlock<FermentationBarrelBlock> FERMENTATION_BARREL = BLOCKS.registerBlock(
        "fermentation_barrel",
        FermentationBarrelBlock::new,
        properties -> properties.mapColor(MapColor.WOOD)
            .strength(2.5F)
            .sound(SoundType.WOOD));

    public static final DeferredItem<BlockItem> FERMENTATION_BARREL_ITEM =
        ITEMS.registerSimpleBlockItem(FERMENTATION_BARREL);

    /**
     * The supplier runs at registration, by which time FERMENTATION_BARREL is registered. The
     * block entity type is valid only on that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FermentationBarrelBlockEntity>>
        FERMENTATION_BARREL_ENTITY = BLOCK_ENTITIES.register("fermentation_barrel",
        () -> new BlockEntityType<>(FermentationBarrelBlockEntity::new,
            FERMENTATION_BARREL.get()));

    /**
     * Attaches the three deferred registers and the two listeners to the mod event bus. Nothing in
     * this class is registered until this runs.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(FoodBlocks::registerCapabilities);
        modEventBus.addListener(FoodBlocks::addToCreativeTab);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so the barrel's tank is offered as a fluid handler on
        // every face.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, FERMENTATION_BARREL_ENTITY.get(),
            (blockEntity, side) -> blockEntity.tank());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are left untouched. In the main tab the barrel comes first, then the foods in
        // FoodKind order.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        event.accept(FERMENTATION_BARREL_ITEM.get());
        for (var item : FOODS.values()) {
            event.accept(item.get());
        }
    }

    private FoodBlocks() {
    }
}
