// Stand-in for the host: an entity with health, equipment, effects, attributes and item use.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

import org.jspecify.annotations.Nullable;

/**
 * Unlike the real LivingEntity, this stub takes hits without armour, mob death keeps no body, and
 * unknown attributes appear on demand.
 */
public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private ItemStack useItem = ItemStack.EMPTY;
    private @Nullable InteractionHand usedHand;
    private int useTicks;
    private int useRemaining;
    private @Nullable Entity lastHurtMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        // Eyes out of water, breath comes back 4 a tick up to the full 300.
        if (!isEyeInFluid(net.minecraft.tags.FluidTags.WATER) && getAirSupply() < 300) setAirSupply(Math.min(getAirSupply() + 4, 300));
        if (isUsingItem()) updateUsingItem();
        effects.values().removeIf(effect -> !effect.tick());
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (isDeadOrDying() || damage <= 0) return false;
        // Listeners may cancel the hit or change its amount before it lands.
        var incoming = new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, damage);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled() || incoming.getAmount() <= 0) return false;
        // Health drops by the full amount. None of armour, absorption, resistance or the hurt
        // cooldown applies here, though the real LivingEntity applies them all.
        setHealth(getHealth() - incoming.getAmount());
        if (isDeadOrDying()) die(level, source);
        return true;
    }

    // A death: the death event (cancelled, the entity lives on), then the drops of its loot table (entities/<id>), which
    // the drops event may change or cancel; then a mob is gone.
    protected void die(ServerLevel level, DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        LootTable table = level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.THIS_ENTITY, this);
        if (source.getEntity() instanceof Player player) params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player);
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : table.getRandomItems(params.create(Set.of()))) drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack));
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) drops.forEach(level::addFreshEntity);
        // A mob is removed at once. The real entity stays through a 20-tick death animation and
        // also drops experience and its equipment.
        if (!(this instanceof Player)) discard();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttribute(Attributes.ARMOR).getValue());
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Any attribute is created on demand at its default. The real entity returns null for an
        // attribute its type lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // An effect with the same or a higher amplifier replaces the old one outright, and a lower
        // one is refused. The real class merges durations and may keep a weaker effect hidden
        // under the stronger one.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(effects.values());
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm getMainArm() {
        // This is fixed at right. In the real game the main arm is not the same for every entity.
        return HumanoidArm.RIGHT;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Start(this, stack, stack.getItem().getUseDuration(stack, this)));
        if (start.isCanceled() || start.getDuration() <= 0) return;
        useItem = stack;
        usedHand = hand;
        useTicks = 0;
        useRemaining = start.getDuration();
    }

    // One tick of a use: the item's use tick with the ticks remaining, then, when they run out, the finish.
    private void updateUsingItem() {
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        useTicks++;
        LivingEntityUseItemEvent.Tick tick = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, useItem, useRemaining));
        if (tick.isCanceled()) {
            stopUsingItem();
            return;
        }
        useRemaining = tick.getDuration();
        ItemStack stack = useItem;
        stack.getItem().onUseTick(level(), this, stack, useRemaining);
        if (!isUsingItem() || --useRemaining > 0) return;
        InteractionHand hand = getUsedItemHand();
        ItemStack result = stack.getItem().finishUsingItem(stack, level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, stack, 0, result)).getResultStack();
        stopUsingItem();
        // Only a result other than the used stack goes in the hand: the used stack may be emptied while the product
        // landed in that slot.
        if (result != stack) setItemInHand(hand, result);
    }

    // Letting go of use before it finishes: the item hears how many ticks were left, then the use ends.
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
        useTicks = 0;
        useRemaining = 0;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public float getTicksUsingItem(float partialTick) {
        return isUsingItem() ? useTicks + partialTick : 0;
    }

    public void setLastHurtMob(Entity target) {
        this.lastHurtMob = target;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only health is written here. The real class also saves effects, attributes and much
        // more.
        output.putDouble("Health", health);
    }

    public boolean hasLineOfSight(Entity other) {
        // Being in the same level counts as sight. The real check traces a ray and fails when
        // blocks are in between.
        return other.level() == level();
    }
}
