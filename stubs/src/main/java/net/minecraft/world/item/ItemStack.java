// Stand-in for the host: an item kind with a count and its own data components over the item's defaults.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * Pairs an item with a count and a PatchedMap that layers the stack's own additions and removals
 * over the item's default components, so reads fall through to the defaults for any type the patch
 * leaves alone. A stack with no item, air or a count of zero or below reads as air, zero and no
 * components, and the shared EMPTY stack ignores every write. The optional codecs carry empty
 * stacks as an empty map or a zero count, while STREAM_CODEC throws on them both ways.
 */
public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, DataComponentPatch.EMPTY);

    public static final Codec<ItemStack> CODEC = ItemStackTemplate.CODEC.xmap(ItemStackTemplate::create,
            ItemStackTemplate::fromNonEmptyStack);

    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(java.util.Map.of())) : CODEC.encodeStart(ops, stack);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<java.util.Map<String, T>> map = ops.getMap(input);
            if (map.isSuccess() && map.getOrThrow().isEmpty()) return DataResult.success(EMPTY);
            return CODEC.parse(ops, input);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = ByteBufCodecs.VAR_INT.decode(buf);
            return count <= 0 ? EMPTY : ItemStackTemplate.STREAM_CODEC.decode(buf).create();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
            if (!stack.isEmpty()) ItemStackTemplate.STREAM_CODEC.encode(buf, ItemStackTemplate.fromNonEmptyStack(stack));
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    private final Item item;
    private int count;
    private final PatchedMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, patch);
    }

    private ItemStack(Item item, int count, DataComponentPatch patch) {
        this.item = item;
        this.count = count;
        this.components = new PatchedMap(item == null ? DataComponentMap.EMPTY : item.components());
        this.components.apply(patch);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    @Override
    public Holder<Item> typeHolder() { return getItem().builtInRegistryHolder(); }

    @Override
    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count, DataComponentPatch.EMPTY);
        copy.components.copyPatchFrom(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !(entity instanceof Player player && player.hasInfiniteMaterials())) shrink(amount);
    }

    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        ItemStack taken = copyWithCount(amount);
        consume(amount, entity);
        return taken;
    }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(TagKey<Item> tag) { return typeHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    // Data components

    @Override
    public <T> T get(DataComponentType<? extends T> type) { return isEmpty() ? null : components.get(type); }

    public boolean has(DataComponentType<?> type) { return !isEmpty() && components.has(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        T old = (T) components.get(type);
        components.set(type, value);
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T old = (T) components.get(type);
        components.remove(type);
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public DataComponentMap getComponents() { return isEmpty() ? DataComponentMap.EMPTY : components.asMap(); }

    public DataComponentMap getPrototype() { return getItem().components(); }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch(); }

    public boolean isComponentsPatchEmpty() { return isEmpty() || components.patchIsEmpty(); }

    public void applyComponents(DataComponentMap map) {
        if (this == EMPTY) return;
        for (DataComponentType<?> type : map.keySet()) copyComponent(type, map);
    }

    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) components.apply(patch);
    }

    private <T> void copyComponent(DataComponentType<T> type, DataComponentGetter from) {
        components.set(type, from.get(type));
    }

    // Damage

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public boolean nextDamageWillBreak() { return isDamageableItem() && getDamageValue() >= getMaxDamage() - 1; }

    public void hurtWithoutBreaking(int amount, Player player) {
        if (player != null && player.hasInfiniteMaterials()) return;
        if (isDamageableItem()) setDamageValue(Math.min(getDamageValue() + amount, getMaxDamage() - 1));
    }

    /**
     * Adds the full amount and records nothing, whereas the game first lets enchantments reduce
     * the durability loss and reports the change to a server player's advancement triggers.
     */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (player != null && player.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    /**
     * Passes an empty break callback, whereas the game has the entity react to the item breaking
     * in that slot.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity != null && entity.level() instanceof ServerLevel server) {
            hurtAndBreak(amount, server, entity instanceof ServerPlayer sp ? sp : null, item -> { });
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }

    // Enchantments

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, mutable -> mutable.upgrade(enchantment, level));
    }

    // Names and tooltips

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * Returns the hover name unchanged, whereas the game wraps it in square brackets coloured by
     * rarity and attaches an item hover.
     */
    public Component getDisplayName() { return getHoverName(); }

    /**
     * Gives only the name, the item's own lines and listener lines, whereas the game also adds
     * lore, enchantments, attribute modifiers and other component lines.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        // The tooltip listeners add their lines last.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public Optional<?> getTooltipImage() { return Optional.empty(); }

    /**
     * Always true, ignoring the features, whereas the game answers false for a non-empty stack
     * whose item they do not enable.
     */
    public boolean isItemEnabled(FeatureFlagSet features) { return true; }

    public boolean canPerformAction(ItemAbility ability) { return getItem().canPerformAction(this, ability); }

    public boolean canFitInsideContainerItems() { return getItem().canFitInsideContainerItems(this); }

    public ItemStackTemplate getCraftingRemainder() { return getItem().getCraftingRemainder(this); }

    /**
     * Ignores the amount, whereas the game also adds it to the player's crafted-item statistic
     * before calling the item's hook.
     */
    public void onCraftedBy(Player player, int amount) { getItem().onCraftedBy(this, player); }

    // Comparison

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.patch.equals(b.components.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.patch.hashCode();
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }

    /** The item's own components with this stack's additions and removals on top. */
    private static final class PatchedMap {
        private final DataComponentMap prototype;
        private final java.util.Map<DataComponentType<?>, Optional<Object>> patch = new java.util.LinkedHashMap<>();

        PatchedMap(DataComponentMap prototype) {
            this.prototype = prototype;
        }

        @SuppressWarnings("unchecked")
        <T> T get(DataComponentType<? extends T> type) {
            Optional<Object> own = patch.get(type);
            if (own != null) return (T) own.orElse(null);
            return prototype.get(type);
        }

        boolean has(DataComponentType<?> type) { return get(type) != null; }

        void set(DataComponentType<?> type, Object value) {
            if (value == null) {
                remove(type);
                return;
            }
            if (Objects.equals(prototype.get(type), value)) patch.remove(type);
            else patch.put(type, Optional.of(value));
        }

        void remove(DataComponentType<?> type) {
            if (prototype.has(type)) patch.put(type, Optional.empty());
            else patch.remove(type);
        }

        void apply(DataComponentPatch changes) {
            for (var entry : changes.entrySet()) {
                if (entry.getValue().isPresent()) set(entry.getKey(), entry.getValue().get());
                else remove(entry.getKey());
            }
        }

        void copyPatchFrom(PatchedMap other) { patch.putAll(other.patch); }

        boolean patchIsEmpty() { return patch.isEmpty(); }

        DataComponentPatch asPatch() { return DataComponentPatch.of(patch); }

        @SuppressWarnings({"unchecked", "rawtypes"})
        DataComponentMap asMap() {
            DataComponentMap.Builder builder = DataComponentMap.builder();
            for (DataComponentType<?> type : prototype.keySet()) {
                if (!patch.containsKey(type)) builder.set((DataComponentType) type, prototype.get(type));
            }
            for (var entry : patch.entrySet()) {
                entry.getValue().ifPresent(v -> builder.set((DataComponentType) entry.getKey(), v));
            }
            return builder.build();
        }
    }
}
