// Stand-in for the host: an item kind, its default components and its behaviour hooks.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * Holds an item's default components, built from Properties, plus hooks that the stack calls; most
 * hooks decide by reading the stack's consumable, food, equippable, tool or block-transformer
 * component and give a pass or neutral value without one. Properties is a fluent builder whose
 * tool, weapon and armor shortcuts set durability, a repair tag, tool rules and main-hand attack
 * modifiers as components.
 */
public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private final DataComponentMap components;
    private final Item craftingRemainingItem;
    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final boolean canCombineRepair;

    public Item(Properties properties) {
        this.id = properties.id;
        this.components = properties.buildComponents();
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.canCombineRepair = properties.canCombineRepair;
        // An item whose Properties has no id gets the prefix plus ".unregistered" here, whereas
        // the game refuses to build an item without an id.
        String prefix = properties.blockDescriptionPrefix ? "block" : "item";
        this.descriptionId = id == null ? prefix + ".unregistered"
                : prefix + "." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
    }

    @Override
    public Item asItem() { return this; }

    public DataComponentMap components() { return components; }

    public int getDefaultMaxStackSize() { return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() { return descriptionId; }

    public Component getName(ItemStack stack) {
        Component name = stack.get(DataComponents.ITEM_NAME);
        return name != null ? name : Component.translatable(descriptionId);
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return (Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            // Food is eaten only by a hungry player, unless it can always be eaten (drinks).
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && !food.canAlwaysEat() && !player.getFoodData().needsFood() && !player.getAbilities().invulnerable)
                return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.slot().isArmor())
            return equippable.swapWithEquipmentSlot(stack, player, hand);
        return InteractionResult.PASS;
    }

    // A tool with a block transformer (the axe) turns the clicked block by the first transform that fits, and wears by one.
    public InteractionResult useOn(UseOnContext context) {
        Holder<net.minecraft.core.component.BlockTransformer> transformer = context.getItemInHand().get(DataComponents.BLOCK_TRANSFORMER);
        if (transformer == null) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        for (net.minecraft.core.component.BlockTransformer.BlockTransformData data : transformer.value().transforms()) {
            if (data.disallowedFaces().contains(context.getClickedFace())) continue;
            BlockState next = data.blockStateProvider().value().getOptionalState(level, level.getRandom(), pos);
            if (next == null) continue;
            if (!level.isClientSide()) {
                level.setBlock(pos, next, 11);
                if (context.getPlayer() != null) context.getItemInHand().hurtAndBreak(1, context.getPlayer(),
                        context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) { return false; }

    // Eating or drinking: the food fills a player's hunger, the consume effects apply, one item is used up, and the
    // item it turns into (a bottle or bowl) is handed back.
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) return stack;
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
        if (!level.isClientSide()) for (var effect : consumable.onConsumeEffects()) effect.apply(level, stack, entity);
        Item remainder = stack.get(DataComponents.USE_REMAINDER);
        stack.shrink(1);
        if (remainder == null) return stack;
        if (stack.isEmpty()) return new ItemStack(remainder);
        if (entity instanceof Player player && !player.getInventory().add(new ItemStack(remainder)))
            player.drop(new ItemStack(remainder), false);
        return stack;
    }

    // Called each tick while this item lies in the world as an item entity; true means the item handled the tick.
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.animation() : ItemUseAnimation.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.consumeTicks() : 0;
    }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    public void onCraftedBy(ItemStack stack, Player player) {
    }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / Math.max(1, stack.getMaxDamage()));
    }

    /**
     * Blends red and green linearly, so a half-worn stack (f = 0.5) comes out 0x808000; the game
     * instead walks the hue from red to green, which gives bright yellow at that point.
     */
    public int getBarColor(ItemStack stack) {
        float f = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / Math.max(1, stack.getMaxDamage()));
        int red = Math.round(255 * (1.0F - f));
        int green = Math.round(255 * f);
        return red << 16 | green << 8;
    }

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public boolean canFitInsideContainerItems(ItemStack stack) { return true; }

    public boolean isCombineRepairable(ItemStack stack) { return canCombineRepair && stack.isDamageableItem(); }

    public boolean canGrindstoneRepair(ItemStack stack) { return true; }

    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) { return true; }

    public float getXpRepairRatio(ItemStack stack) { return 2.0F; }

    public boolean canPerformAction(ItemInstance stack, ItemAbility ability) { return false; }

    public ItemStackTemplate getCraftingRemainder(ItemInstance instance) {
        return craftingRemainingItem == null ? null : new ItemStackTemplate(craftingRemainingItem);
    }

    @Override
    public String toString() {
        return id == null ? "unregistered_item" : id.identifier().toString();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        Level level();

        static TooltipContext of(Level level) {
            return () -> level;
        }
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private Item craftingRemainingItem;
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;
        private boolean canCombineRepair = true;
        private final Map<DataComponentType<?>, ResourceKey<?>> delayedHolders = new LinkedHashMap<>();

        /**
         * Only the stack size of 64 is preset here, whereas the game starts every item from a
         * shared set of common default components.
         */
        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        public ResourceKey<Item> id() { return id; }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public <T> Properties delayedHolderComponent(DataComponentType<Holder<T>> type, ResourceKey<T> key) {
            delayedHolders.put(type, key);
            return this;
        }

        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item item) { this.craftingRemainingItem = item; return this; }

        public Properties usingConvertsTo(Item item) { return component(DataComponents.USE_REMAINDER, item); }

        public Properties food(FoodProperties food) { return food(food, Consumables.defaultFood().build()); }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties equippable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build());
        }

        public Properties setNoCombineRepair() { this.canCombineRepair = false; return this; }

        public Properties useBlockDescriptionPrefix() { this.blockDescriptionPrefix = true; return this; }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            // Every piece gets five times the material durability, whereas the game multiplies by
            // a per-piece factor, so helmets and chestplates differ there.
            durability(material.durability() * 5);
            repairable(material.repairIngredient());
            component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                    .setEquipSound(material.equipSound()).setAsset(material.assetId()).build());
            return attributes(material.createAttributes(type));
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_PICKAXE, attackDamage, attackSpeed, 1);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_AXE, attackDamage, attackSpeed, 1)
                    .component(DataComponents.BLOCK_TRANSFORMER, net.minecraft.world.item.component.BlockTransformers.axe());
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_SHOVEL, attackDamage, attackSpeed, 1);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_HOE, attackDamage, attackSpeed, 1);
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            durability(material.durability());
            repairable(material.repairItems());
            // The sword tool has no block rules here, whereas the game's sword mines cobwebs
            // quickly and some other blocks faster.
            component(DataComponents.TOOL, new Tool(List.of(), 1.0F, 2, false));
            component(DataComponents.WEAPON, new Weapon(1));
            return attributes(weaponAttributes(material, attackDamage, attackSpeed));
        }

        private Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed,
                                int damagePerBlock) {
            HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
            durability(material.durability());
            repairable(material.repairItems());
            component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.deniesDrops(blocks.getOrThrow(material.incorrectBlocksForDrops())),
                    Tool.Rule.minesAndDrops(blocks.getOrThrow(mineable), material.speed())),
                    1.0F, damagePerBlock, true));
            component(DataComponents.WEAPON, new Weapon(2));
            return attributes(weaponAttributes(material, attackDamage, attackSpeed));
        }

        private Properties repairable(TagKey<Item> items) {
            HolderGetter<Item> lookup = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.ITEM);
            return component(DataComponents.REPAIRABLE, new Repairable(lookup.getOrThrow(items)));
        }

        private static ItemAttributeModifiers weaponAttributes(ToolMaterial material, float attackDamage, float attackSpeed) {
            return ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                            attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE),
                            EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build();
        }

        DataComponentMap buildComponents() { return components.build(); }
    }
}
