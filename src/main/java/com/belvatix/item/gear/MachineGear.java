package com.belvatix.item.gear;

import com.belvatix.BelvaTix;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.ElectricGear;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The three multiblock-shell gear pieces, their per-tick behavior, and their charge-per-use draw.
 *
 * <ul>
 *   <li>{@link #GOGGLES_EU_PER_TICK} — Night Vision Goggles. Refreshes {@code NIGHT_VISION} on the server while
 *   toggled on and charge remains.</li>
 *   <li>{@link #ADVANCED_JETPACK_EU_PER_TICK} — Advanced Jetpack. Jump (the server reads the client's input, the
 *   client the shared {@link BelvaTix#jumpHeld} predicate) drives an ascending thrust; otherwise, while toggled
 *   on and not sneaking, the fall is slowed to a hover.</li>
 *   <li>{@link #GRAVITY_EU_PER_TICK} — Gravitational Chestplate. While charged it grants creative flight via a
 *   transient {@code NeoForgeMod.CREATIVE_FLIGHT} modifier and drains while actually flying; out of charge the
 *   modifier is pulled.</li>
 * </ul>
 *
 * One {@link PlayerTickEvent.Post} listener, running on both sides; energy is only drawn on the server.
 */
public final class MachineGear {
    /**
     * Each refresh pays 1 × 40 = 40 EU up front, which averages to 1 EU per tick.
     */
    public static final int GOGGLES_EU_PER_TICK          = 1;
    /** Ticks of night vision each refresh pays for. */
    private static final int GOGGLES_REFRESH             = 40;
    public static final int ADVANCED_JETPACK_EU_PER_TICK = 80;
    public static final int HOVER_EU_PER_TICK            = 20;
    /** Upward speed added per tick of thrust. */
    public static final double ADVANCED_LIFT = 0.2;
    /** Upward speed the thrust never pushes past. */
    public static final double ADVANCED_MAX_RISE = 0.7;
    /**
     * Hover only caps a fall that is faster than this speed; a slower fall or a climb is left as
     * it is.
     */
    public static final double HOVER_SINK                = -0.06;
    public static final int GRAVITY_EU_PER_TICK          = 4096;

    /** Charge capacities. */
    public static final long GOGGLES_CAPACITY          = 100000L;
    public static final long ADVANCED_JETPACK_CAPACITY = 6400000L;
    /**
     * The capacity follows the UV-tier battery, so changing that balance also changes this
     * chestplate.
     */
    public static final long GRAVITY_CAPACITY = ElectricBalance.batteryCapacity(VoltageTier.UV);

    private static final Identifier GRAVITY_FLIGHT = Identifier.fromNamespaceAndPath("belvatix", "gravity_chestplate");

    private MachineGear() {}

    public static void install() {
        NeoForge.EVENT_BUS.addListener(MachineGear::onPlayerTick);
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        tick(event.getEntity());
    }

    public static void tick(Player player) {
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);

        // Goggles and creative-flight changes run only on the server; the client sees only their
        // results.
        if (player instanceof ServerPlayer server) {
            if (head.is(MachineMultiblocks.NIGHT_VISION_GOGGLES.get())
                    && ((ToggleGearItem) head.getItem()).on(head)) {
                MobEffectInstance vision = server.getEffect(MobEffects.NIGHT_VISION);
                // Kept well above the 200 ticks at which night vision starts to flicker.
                if ((vision == null || vision.getDuration() < 220)
                        && pay(head, GOGGLES_EU_PER_TICK * GOGGLES_REFRESH)) {
                    // The effect is set to 260 ticks and refreshed once it drops below 220, so it
                    // is paid roughly every 40 ticks (260 − 220), in line with GOGGLES_REFRESH.
                    server.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false, true));
                }
            }
            gravity(server, chest);
        }

        if (chest.is(MachineMultiblocks.ADVANCED_JETPACK.get())) {
            advancedJetpack(player, chest);
        }
    }

    /** Thrust while jump is held; otherwise a slow hover descent while toggled on and not sneaking. */
    private static void advancedJetpack(Player player, ItemStack chest) {
        BatteryItem battery = (BatteryItem) chest.getItem();
        // No thrust or hover while on the ground or already in creative flight, so none of that
        // time is charged.
        if (player.getAbilities().flying || player.onGround()) return;
        // The server reads the client's last input; the client reads the shared jump predicate.
        boolean jumping = player instanceof ServerPlayer server
                ? server.getLastClientInput().jump()
                : player.level().isClientSide() && BelvaTix.jumpHeld.test(player);
        Vec3 motion = player.getDeltaMovement();
        // Jump climbs, capped at ADVANCED_MAX_RISE. Drain only on the server so single-player does not pay twice.
        if (jumping && battery.energy(chest) >= ADVANCED_JETPACK_EU_PER_TICK) {
            player.setDeltaMovement(motion.x, Math.min(motion.y + ADVANCED_LIFT, ADVANCED_MAX_RISE), motion.z);
            player.resetFallDistance();
            ElectricGear.keepAloft(player);
            if (!player.level().isClientSide()) pay(chest, ADVANCED_JETPACK_EU_PER_TICK);
        }
        else if (((ToggleGearItem) chest.getItem()).on(chest) && !player.isShiftKeyDown() && motion.y < HOVER_SINK
                && battery.energy(chest) >= HOVER_EU_PER_TICK) {
            player.setDeltaMovement(motion.x, HOVER_SINK, motion.z);
            player.resetFallDistance();
            ElectricGear.keepAloft(player);
            if (!player.level().isClientSide()) pay(chest, HOVER_EU_PER_TICK);
        }
    }

    /** Grants/revokes creative flight per charge, then drains while flying. */
    private static void gravity(ServerPlayer player, ItemStack chest) {
        boolean wearing = chest.is(MachineMultiblocks.GRAVITY_CHESTPLATE.get());
        // Charged means holding at least one tick's cost, so flight is pulled before the battery
        // reaches zero.
        boolean charged = wearing && ((BatteryItem) chest.getItem()).energy(chest) >= GRAVITY_EU_PER_TICK;
        AttributeInstance flight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        // A player without this attribute is left untouched, and the modifier is never added or
        // removed.
        if (flight == null) return;

        if (charged) {
            // The check stops the modifier under this id from being added a second time.
            if (!flight.hasModifier(GRAVITY_FLIGHT)) {
                flight.addTransientModifier(new AttributeModifier(GRAVITY_FLIGHT, 1.0, AttributeModifier.Operation.ADD_VALUE));
            }
            // Charge drains only while the player is actually flying, so standing in the
            // chestplate costs nothing.
            if (player.getAbilities().flying) {
                pay(chest, GRAVITY_EU_PER_TICK);
                player.resetFallDistance();
            }
        } else if (flight.hasModifier(GRAVITY_FLIGHT)) {
            flight.removeModifier(GRAVITY_FLIGHT);
            // Removing the modifier does not end a flight already in progress. Flying is cleared
            // only if no other source still allows it, and onUpdateAbilities sends that change to
            // the client.
            if (!player.mayFly() && player.getAbilities().flying) {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
        }
    }

    /** Draws the cost only when the full amount is there — a battery never runs a deficit. */
    private static boolean pay(ItemStack stack, int eu) {
        BatteryItem battery = (BatteryItem) stack.getItem();
        // If the full cost is not there, nothing is drawn and false is returned.
        if (battery.energy(stack) < eu) return false;
        battery.setEnergy(stack, battery.energy(stack) - eu);
        return true;
    }
}
