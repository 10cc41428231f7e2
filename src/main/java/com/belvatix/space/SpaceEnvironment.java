package com.belvatix.space;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The environment rules for space dimensions: players in airless dimensions
 * lose breath and take drowning damage unless an air source covers them, and
 * living entities get their gravity, fall damage and jump strength scaled to
 * the dimension's gravity. Players in Creative or Spectator always count as
 * breathing; further air sources can be registered with {@link #addAirSource}.
 */
public final class SpaceEnvironment {

    /**
     * Gravity floor: a dimension with relative gravity 0.05 still moves entities at 0.15.
     */
    public static final double MIN_EFFECTIVE_GRAVITY = 0.15;
    /** The highest jump apex allowed, in blocks. */
    public static final double MAX_JUMP_HEIGHT = 3.0;

    private static final double VANILLA_GRAVITY = 0.08;
    private static final double VANILLA_JUMP = 0.42;
    private static final double DRAG = 0.98;
    /**
     * Cache of jump factors by gravity value, so the bisection runs once per distinct gravity.
     */
    private static final Map<Double, Double> JUMP_FACTORS = new ConcurrentHashMap<>();

    private static final Identifier GRAVITY_MODIFIER = Identifier.fromNamespaceAndPath("belvatix", "planet_gravity");

    private static final int BREATH_LOSS_PER_TICK = 5;
    /** Air vanilla restores each tick to an entity whose eyes are out of water. */
    private static final int VANILLA_AIR_REGEN = 4;
    private static final float SUFFOCATION_DAMAGE = 2.0F;

    private static final List<Predicate<Player>> AIR_SOURCES = new CopyOnWriteArrayList<>();

    static {
        // Registered at class load, so Creative and Spectator players always breathe, whatever
        // sources are added later.
        addAirSource(player -> player.isCreative() || player.isSpectator());
    }

    /** Registers an air source; a player for whom any source returns true can breathe. */
    public static void addAirSource(Predicate<Player> source) {
        AIR_SOURCES.add(source);
    }

    /** Whether a level is an airless (space) dimension. */
    public static boolean isAirless(Level level) {
        return isAirless(level.dimension());
    }

    /** Whether a dimension is an airless (space) dimension. */
    public static boolean isAirless(ResourceKey<Level> dim) {
        return SpaceDestinations.byDimension(dim).map(SpaceDestinations.Destination::airless).orElse(false);
    }

    /** The gravity of a level's dimension relative to Earth's 1.0; 1.0 outside space. */
    public static double gravity(Level level) {
        return gravity(level.dimension());
    }

    /** The gravity of a dimension relative to Earth's 1.0; 1.0 outside space. */
    public static double gravity(ResourceKey<Level> dim) {
        return SpaceDestinations.byDimension(dim).map(SpaceDestinations.Destination::gravity).orElse(1.0);
    }

    /** Whether a player can breathe (always true outside airless dimensions). */
    public static boolean breathable(Player player) {
        if (!isAirless(player.level())) return true;
        for (Predicate<Player> source : AIR_SOURCES) {
            if (source.test(player)) return true;
        }
        return false;
    }

    /** Per-tick vacuum upkeep: drains breath of players who can't breathe and deals drowning damage when it runs out. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs only on the server, so air and damage change in one place.
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!isAirless(level) || breathable(player)) {
            return;
        }
        // Air drops 5 a tick. Once it is at 0 it goes -5, -10, -15, -20; at -20 it resets to 0 and
        // deals 2 drowning damage. With no air left, damage lands every fourth tick.
        // Out of water, vanilla has already restored its regen this tick, so that is taken back first.
        int regained = player.isEyeInFluid(FluidTags.WATER) ? 0 : VANILLA_AIR_REGEN;
        int air = player.getAirSupply() - regained - BREATH_LOSS_PER_TICK;
        if (air <= -20) {
            air = 0;
            player.hurtServer(level, level.damageSources().drown(), SUFFOCATION_DAMAGE);
        }
        player.setAirSupply(air);
    }

    /** The gravity an entity actually moves at, floored at {@link #MIN_EFFECTIVE_GRAVITY}. */
    public static double effectiveGravity(double gravity) {
        return Math.max(gravity, MIN_EFFECTIVE_GRAVITY);
    }

    /** The jump-speed factor that keeps the jump apex at or below {@link #MAX_JUMP_HEIGHT} for the given gravity. */
    public static double jumpFactor(double gravity) {
        // Keyed by the exact double, so nearly equal gravities each get their own entry.
        return JUMP_FACTORS.computeIfAbsent(gravity, SpaceEnvironment::solveJumpFactor);
    }

    private static double solveJumpFactor(double gravity) {
        // If the vanilla jump already stays under the cap, jump strength is left unscaled.
        if (peak(gravity, VANILLA_JUMP) <= MAX_JUMP_HEIGHT) return 1.0;
        double low = 0.0;
        double high = 1.0;
        // 30 halvings of [0, 1] narrow the factor to about 1e-9. Returning the lower bound keeps
        // the apex at or below the cap.
        for (int i = 0; i < 30; i++) {
            double mid = (low + high) / 2.0;
            if (peak(gravity, VANILLA_JUMP * mid) > MAX_JUMP_HEIGHT) high = mid; else low = mid;
        }
        return low;
    }

    /** Tick-simulates vanilla's jump arc (integrate position, then gravity, then drag); returns the apex. */
    static double peak(double gravity, double speed) {
        double y = 0.0;
        double top = 0.0;
        double v = speed;
        // The 2000-tick cap ends the loop when gravity is zero or negative. There, drag alone
        // never brings the speed to exactly 0, or the speed settles above 0.
        for (int tick = 0; tick < 2000 && v > 0.0; tick++) {
            y += v;
            top = Math.max(top, y);
            // Same order as vanilla, so the simulated apex matches real jumps.
            v = (v - VANILLA_GRAVITY * gravity) * DRAG;
        }
        return top;
    }

    /**
     * Transient modifiers aren't saved, so every join, including a dimension change, re-applies
     * the level's gravity.
     */
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        applyGravity(living, event.getLevel());
    }

    /** Applies the gravity of the given level to an entity. */
    public static void applyGravity(LivingEntity living, Level level) {
        applyGravity(living, gravity(level));
    }

    /** Scales gravity, fall damage, and jump strength to a planet's relative gravity. Idempotent. */
    public static void applyGravity(LivingEntity living, double gravity) {
        // Fall damage scales by the same floored factor as gravity. Jump strength is solved
        // against the floored gravity too.
        double effective = effectiveGravity(gravity);
        set(living, Attributes.GRAVITY, effective);
        set(living, Attributes.FALL_DAMAGE_MULTIPLIER, effective);
        set(living, Attributes.JUMP_STRENGTH, jumpFactor(effective));
    }

    /** Replaces the planet gravity modifier on an attribute with one scaling it by the factor; none at factor 1.0. */
    private static void set(Entity entity, Holder<Attribute> attribute, double factor) {
        if (!(entity instanceof LivingEntity living)) return;
        AttributeInstance instance = living.getAttribute(attribute);
        // Entities without this attribute are left alone.
        if (instance == null) return;
        // Removing first keeps repeated calls from stacking or clashing on the same modifier id.
        instance.removeModifier(GRAVITY_MODIFIER);
        if (factor != 1.0) {
            // ADD_MULTIPLIED_TOTAL with factor - 1 multiplies the total by factor: at 0.38 the
            // amount is -0.62, leaving 0.38 of the base.
            instance.addTransientModifier(
                new AttributeModifier(GRAVITY_MODIFIER, factor - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            );
        }
    }

    private SpaceEnvironment() {}
}
