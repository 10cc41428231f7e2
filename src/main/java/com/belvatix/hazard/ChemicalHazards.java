/*
 * Works out from data maps which chemicals an item stack or fluid carries, and turns exposure to
 * them into effects on players. Once a second, each player not in creative or spectator is checked
 * against the chemicals in their inventory, and exposeAir exposes players in line of sight of a
 * released fluid. Both routes go through expose, which drops what the player's gear blocks, lets
 * an event listener change or cancel the rest, then applies poison, burn damage, freezing, nausea
 * or a loss of max health. That loss is one max health modifier, which grows with each carcinogen
 * dose and shrinks each second without one.
 */
package com.belvatix.hazard;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.api.event.ChemicalHazardEvent;
import com.belvatix.compat.TechyEvents;
import com.belvatix.item.ElectricArmorItem;
import com.belvatix.registry.ModDataComponents;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ChemicalHazards {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    /**
     * Worn in the head slot, the slot that breathesFiltered checks; it does not stack.
     */
    public static final DeferredItem<Item> RESPIRATOR = ITEMS.registerItem("respirator", Item::new,
            props -> props.equippable(EquipmentSlot.HEAD).stacksTo(1));

    /** Respirator-class gear. Filters only; it does not make a liquid safe to touch. */
    public static final TagKey<Item> RESPIRATORS = TagKey.create(Registries.ITEM, id("respirators"));

    public static final ResourceKey<DamageType> CHEMICAL_BURN = ResourceKey.create(Registries.DAMAGE_TYPE, id("chemical_burn"));

    /**
     * Fixed modifier id, so each dose replaces the single carcinogen modifier on max health
     * instead of adding another.
     */
    public static final Identifier CARCINOGEN = id("carcinogen");

    /** Duration of each exposure effect, in ticks. */
    public static final int EFFECT_TICKS = 60;

    /** Max health lost per carcinogen dose. */
    public static final double CARCINOGEN_STEP = 0.25;

    /** Max health regained per second without a carcinogen dose. */
    public static final double CARCINOGEN_RECOVERY = 0.05;

    /** Cap on max health lost to carcinogens. */
    public static final double CARCINOGEN_MAX = 10.0;

    /** Frozen ticks added per cryogenic exposure. */
    public static final int FREEZE_PER_SECOND = 60;

    public static final int AIR_RANGE = 8;

    private ChemicalHazards() {
    }

    /**
     * Builds a new set on each call, so callers may change it.
     */
    public static Set<TechyDataMaps.Chemical> chemicals(ItemStack stack) {
        EnumSet<TechyDataMaps.Chemical> out = EnumSet.noneOf(TechyDataMaps.Chemical.class);
        addChemicals(stack, out);
        return out;
    }

    private static void addChemicals(ItemStack stack, EnumSet<TechyDataMaps.Chemical> into) {
        if (stack.isEmpty()) return;
        // A stack can carry both its own hazard and that of a fluid it holds.
        TechyDataMaps.Hazard hazard = TechyDataMaps.hazard(stack);
        if (hazard != null) into.addAll(hazard.chemical());
        // An empty fluid content adds nothing, even if the fluid itself would be hazardous.
        SimpleFluidContent content = stack.get(ModDataComponents.FLUID_CONTENT.get());
        if (content != null && !content.isEmpty()) {
            TechyDataMaps.FluidHazard fluidHazard = TechyDataMaps.fluidHazard(content.getFluid());
            if (fluidHazard != null) into.addAll(fluidHazard.chemical());
        }
    }

    /** Chemicals of the given fluid, empty when it has none. */
    public static Set<TechyDataMaps.Chemical> chemicals(Fluid fluid) {
        TechyDataMaps.FluidHazard hazard = TechyDataMaps.fluidHazard(fluid);
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the separate
        // empty case; the copy also keeps callers from changing the data map's set.
        return hazard == null || hazard.chemical().isEmpty() ? EnumSet.noneOf(TechyDataMaps.Chemical.class) : EnumSet.copyOf(hazard.chemical());
    }

    /** Electric respirators only filter while they have charge. */
    public static boolean breathesFiltered(Player player) {
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        // Any tagged head item filters unless it is an ElectricArmorItem, which filters only while
        // ElectricArmorItem.powered(head, 1) holds.
        return head.is(RESPIRATORS) && (!(head.getItem() instanceof ElectricArmorItem) || ElectricArmorItem.powered(head, 1));
    }

    /** Full protection removes everything; filters remove only inhaled chemicals. */
    public static Set<TechyDataMaps.Chemical> unprotected(Player player, Set<TechyDataMaps.Chemical> chemicals) {
        // Same empty guard for EnumSet.copyOf; removeIf edits the copy and leaves the caller's set
        // alone.
        EnumSet<TechyDataMaps.Chemical> left = chemicals.isEmpty() ?
            EnumSet.noneOf(TechyDataMaps.Chemical.class) : EnumSet.copyOf(chemicals);
        if (left.isEmpty()) return left;
        // Checked before filters, and clears chemicals that are not inhaled as well.
        if (Hazards.protectedFrom(player)) return EnumSet.noneOf(TechyDataMaps.Chemical.class);
        if (breathesFiltered(player)) left.removeIf(TechyDataMaps.Chemical::inhaled);
        return left;
    }

    // Once per second, staggered by player id.
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The id and the + 10 shift which tick of the second each player runs on; a player with id
        // 5 runs when tickCount % 20 is 5.
        if ((player.tickCount + player.getId() + 10) % 20 != 0) return;
        if (player.level() instanceof ServerLevel level) apply(player, level);
    }

    public static void apply(Player player, ServerLevel level) {
        // Starts empty, so with hazards off, or in creative or spectator, a player still recovers
        // each second.
        Set<TechyDataMaps.Chemical> reached = EnumSet.noneOf(TechyDataMaps.Chemical.class);
        if (TechyConfig.chemicalHazards() && !player.isCreative() && !player.isSpectator()) {
            EnumSet<TechyDataMaps.Chemical> carried = EnumSet.noneOf(TechyDataMaps.Chemical.class);
            // A set, so a chemical counts once however many stacks carry it.
            for (ItemStack stack : player.getInventory()) addChemicals(stack, carried);
            // Carried items never count as airborne.
            carried.remove(TechyDataMaps.Chemical.AIRBORNE);
            reached = expose(player, level, carried, false);
        }
        // Every second without a carcinogen dose recovers some max health.
        if (!reached.contains(TechyDataMaps.Chemical.CARCINOGENIC)) recover(player);
    }

    /** Exposes nearby players to the fluid's chemicals. Returns how many were affected. */
    public static int exposeAir(Level level, BlockPos pos, Fluid fluid, int amount) {
        // Returns 0 on the client, for a non-positive amount, or with hazards off.
        if (!(level instanceof ServerLevel server) || amount <= 0 || !TechyConfig.chemicalHazards()) return 0;
        Set<TechyDataMaps.Chemical> chemicals = chemicals(fluid);
        if (chemicals.isEmpty()) return 0;
        // Reach grows with the amount, up to AIR_RANGE blocks; walls block it.
        double reach = Math.clamp(1.0 + amount / 250.0, 1.0, AIR_RANGE);
        int hurt = 0;
        // The search box is a cube around the block, so players in its corners can be farther away
        // than reach.
        for (Player player : server.getEntitiesOfClass(Player.class, new AABB(pos).inflate(reach))) {
            // Counts only players in line of sight who got at least one chemical past their
            // protection.
            if (reaches(server, pos, player) && breathe(player, server, chemicals)) hurt++;
        }
        return hurt;
    }

    public static boolean reaches(ServerLevel level, BlockPos pos, Player player) {
        // Casts from the player's eyes to the block centre; only block colliders stop the ray, and
        // fluids never do.
        BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(), Vec3.atCenterOf(pos),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A ray that hits the source block itself still counts as reaching the player.
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos);
    }

    public static boolean breathe(Player player, ServerLevel level, Set<TechyDataMaps.Chemical> chemicals) {
        // breathe is public, so it repeats the config and game mode checks that apply makes.
        if (!TechyConfig.chemicalHazards() || player.isCreative() || player.isSpectator()) return false;
        return !expose(player, level, chemicals, true).isEmpty();
    }

    private static Set<TechyDataMaps.Chemical> expose(Player player, ServerLevel level,
                                                      Set<TechyDataMaps.Chemical> chemicals, boolean airborne) {
        Set<TechyDataMaps.Chemical> reach = unprotected(player, chemicals);
        if (reach.isEmpty()) return reach;
        ChemicalHazardEvent event = TechyEvents.chemicalHazard(player, reach, airborne);
        // A null event counts as cancelled: nothing is applied and the player counts as
        // unaffected.
        if (event == null) return EnumSet.noneOf(TechyDataMaps.Chemical.class);
        // Listeners may add or remove chemicals; the effects below follow the event's set, not the
        // filtered one.
        reach = event.getChemicals();
        // Scales only corrosive damage and the carcinogen dose; the status effects ignore it.
        double scale = TechyBalance.get(TechyBalance.Key.CHEMICAL_DAMAGE);
        // The once-a-second carried check renews this 60-tick effect, so it stays on for as long
        // as the exposure lasts.
        if (reach.contains(TechyDataMaps.Chemical.TOXIC)) player.addEffect(new MobEffectInstance(MobEffects.POISON, EFFECT_TICKS, 0, true, true));
        // A scale of 2.0 deals 2 damage per exposure; a scale of 0 skips the hit.
        if (reach.contains(TechyDataMaps.Chemical.CORROSIVE) && scale > 0.0) player.hurtServer(level, level.damageSources().source(CHEMICAL_BURN), (float) (1.0 * scale));
        if (reach.contains(TechyDataMaps.Chemical.CARCINOGENIC)) carcinogen(player, CARCINOGEN_STEP * scale);
        if (reach.contains(TechyDataMaps.Chemical.CRYOGENIC)) {
            // Adds 60 ticks per exposure but caps the total 40 ticks past the freezing threshold,
            // so the timer never builds far beyond it.
            if (player.canFreeze()) player.setTicksFrozen(Math.min(player.getTicksFrozen() + FREEZE_PER_SECOND, player.getTicksRequiredToFreeze() + 40));
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, EFFECT_TICKS, 1, true, true));
        }
        if (reach.contains(TechyDataMaps.Chemical.AIRBORNE)) {
            // Nausea runs 120 ticks, twice as long as the other effects.
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 0, true, true));
        }
        // Returns the event's final set; breathe counts any non-empty set as an affected player.
        return reach;
    }

    /** Max health currently lost to carcinogens. */
    public static double carcinogenDamage(Player player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        AttributeModifier modifier = health == null ? null : health.getModifier(CARCINOGEN);
        // The modifier holds a negative amount, which is returned here as a positive loss; the
        // result is 0 when there is no modifier.
        return modifier == null ? 0.0 : -modifier.amount();
    }

    private static void carcinogen(Player player, double step) {
        // At scale 1 each dose adds 0.25 up to the 10.0 cap, so 40 doses reach it, and 200
        // dose-free seconds at 0.05 recover all of it.
        setCarcinogen(player, Math.min(CARCINOGEN_MAX, carcinogenDamage(player) + step));
    }

    private static void recover(Player player) {
        double lost = carcinogenDamage(player);
        // A loss of 0.03 becomes -0.02, which setCarcinogen treats as no loss and removes.
        if (lost > 0.0) setCarcinogen(player, lost - CARCINOGEN_RECOVERY);
    }

    /** Applies the loss as an additive max health modifier and clamps current health to the new maximum. */
    private static void setCarcinogen(Player player, double lost) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        // The tolerance absorbs leftovers of repeated 0.05 subtractions that land near zero but
        // not exactly on it.
        if (lost <= 1.0e-6) {
            health.removeModifier(CARCINOGEN);
            return;
        }
        // The same id replaces the earlier modifier; a permanent modifier is saved with the
        // player.
        health.addOrReplacePermanentModifier(new AttributeModifier(CARCINOGEN, -lost, AttributeModifier.Operation.ADD_VALUE));
        // Health above the lowered maximum is cut back to it.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.is(RESPIRATOR.get())) event.getToolTip().add(Component.translatable("tooltip.belvatix.respirator").withStyle(ChatFormatting.GRAY));
        for (TechyDataMaps.Chemical chemical : chemicals(stack)) {
            // A switch expression over an enum must cover every constant, so a new Chemical won't
            // compile until it gets a colour here.
            ChatFormatting colour = switch (chemical) {
                case TOXIC -> ChatFormatting.DARK_GREEN;
                case CORROSIVE -> ChatFormatting.GOLD;
                case CARCINOGENIC -> ChatFormatting.LIGHT_PURPLE;
                case CRYOGENIC -> ChatFormatting.AQUA;
                case AIRBORNE -> ChatFormatting.GRAY;
            };
            event.getToolTip().add(Component.translatable("tooltip.belvatix.hazard." + chemical.getSerializedName()).withStyle(colour));
        }
    }

    /**
     * The items register on the mod bus; the tick and tooltip handlers go on the game event bus.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(ChemicalHazards::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ChemicalHazards::tooltip);
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }
}
