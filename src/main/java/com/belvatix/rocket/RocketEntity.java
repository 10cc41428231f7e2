/*
 * Runs a rideable rocket through idle, climbing and landing states, kept in synced entity data
 * together with its tier and both tank levels. While idle, fill() loads fuel and oxidizer, and
 * interact() either opens the cargo, seats one player, or, for a seated rider, calls launch().
 * launch() pays the per-launch cost from both tanks, picks a destination from the held card, the
 * rider's station and the open destinations, and stores it. Server ticks then climb the rocket
 * until it passes the world top, arrive() teleports it above the landing spot, and it descends
 * until grounded. Unsynced flight fields are kept across saves by the save and load methods.
 */
package com.belvatix.rocket;

import com.belvatix.api.TechyBalance;
import com.belvatix.fluid.FluidKind;
import com.belvatix.space.StationOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A rideable rocket. Shift-use opens its cargo (its kind's rows). Climb in and use again to
 * launch: with enough fuel and liquid oxygen aboard it climbs past the top of the world and
 * descends at its destination.
 */
public class RocketEntity extends VehicleEntity {
    /**
     * Values of DATA_STATE; cargo access, damage and mounting by non-riders work only in IDLE.
     */
    public static final int IDLE = 0, LAUNCHING = 1, LANDING = 2;
    /**
     * Upper bound on how far above the ground arrive() starts the descent.
     */
    public static final int ARRIVAL_HEIGHT = 120;
    public static final double LANDING_SPEED = 0.35;
    /**
     * Cap on the climb's per-tick rise; the ramp in tick() reaches it after 245 ticks.
     */
    public static final double MAX_CLIMB_SPEED = 2.5;
    /**
     * The climb ends, and arrive() runs, once Y passes the level's max Y by this many blocks.
     */
    public static final int LEAVE_ABOVE_TOP = 40;

    /**
     * Tier and state are synced so the client can resolve kind() and draw exhaust while not IDLE;
     * the tank levels are synced too.
     */
    private static final EntityDataAccessor<Integer> DATA_TIER =
            SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FUEL =
            SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_OXIDIZER =
            SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);

    /**
     * Always 54 slots whatever the kind; the chest menu exposes only the kind's rows, but every
     * slot is saved and dropped. The menu closes when the rocket is removed, leaves IDLE, or the
     * player is more than 8 blocks away (64 is 8 squared).
     */
    private final SimpleContainer cargo = new SimpleContainer(54) {
        @Override public boolean stillValid(Player player) {
            return !isRemoved() && state() == IDLE && player.distanceToSqr(RocketEntity.this) <= 64.0;
        }
    };
    /**
     * True only while arrive()'s teleport runs, so removePassenger skips the slow-fall effect for
     * riders dismounted by that teleport.
     */
    private boolean teleporting;

    /** Which fuel is in the fuel tank. */
    private @org.jspecify.annotations.Nullable FluidKind fuelKind;
    /**
     * Ticks spent climbing; reset by launch(), drives the speed ramp and the chunk-ticket cadence
     * in tick().
     */
    private int flightTicks;
    /**
     * Destination dimension set by launch() and cleared by arrive() before teleporting; null makes
     * arrive() land in place.
     */
    private @org.jspecify.annotations.Nullable ResourceKey<Level> target;
    /**
     * Landing position from the chosen GlobalPos; arrive() falls back to the current block
     * position when null.
     */
    private @org.jspecify.annotations.Nullable BlockPos landAt;
    /** Who placed it — its orbit station counts when no rider is aboard. */
    private final StationOwner owner = new StationOwner();
    /**
     * Station key captured at launch, so arrive() consults that station's landing spot even if the
     * rider has left; empty is not saved.
     */
    private String flightOwner = "";
    /** Showcase flight: hovers in place, no landing. */
    private boolean hover;

    public RocketEntity(EntityType<? extends RocketEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Placement constructor: the tier goes into synced data, from which kind() is re-derived on
     * every call.
     */
    public RocketEntity(Level level, RocketKind kind, double x, double y, double z) {
        this(RocketRegistry.ROCKET.get(), level);
        this.entityData.set(DATA_TIER, kind.tier);
        this.setPos(x, y, z);
    }

    public RocketKind kind() {
        return RocketKind.of(entityData.get(DATA_TIER));
    }

    public int state() {
        return entityData.get(DATA_STATE);
    }

    private void setState(int state) {
        entityData.set(DATA_STATE, state);
    }

    public int fuel() {
        return entityData.get(DATA_FUEL);
    }

    public int oxidizer() {
        return entityData.get(DATA_OXIDIZER);
    }

    /** The fuel aboard — null once the fuel tank is dry. */
    public @org.jspecify.annotations.Nullable FluidKind fuelKind() {
        // The fuelKind field is not cleared when the tank empties; this accessor hides it at zero
        // fuel so fill() accepts a different fuel.
        return fuel() > 0 ? fuelKind : null;
    }

    public SimpleContainer cargo() {
        return cargo;
    }

    public int tankCapacity() {
        // Holds two launches at the scaled base cost; for example a scaled cost of 500 gives a
        // capacity of 1000 per tank.
        return 2 * TechyBalance.scale(TechyBalance.Key.ROCKET_FUEL, kind().perLaunch, 1);
    }

    /**
     * Pours the fluid aboard: liquid oxygen fills the oxidizer tank; a fuel this kind burns fills
     * the fuel tank, one fuel at a time. Returns how much went in.
     */
    public int fill(FluidKind fluid, int amount) {
        // Oxygen takes only the remaining room: capacity 1000, oxidizer 900, amount 250 gives room
        // 100 and returns 100. Math.max keeps the return at 0 if the tank is already over
        // capacity.
        if (fluid == FluidKind.LIQUID_OXYGEN) {
            int room = Math.min(amount, tankCapacity() - oxidizer());
            if (room > 0) entityData.set(DATA_OXIDIZER, oxidizer() + room);
            return Math.max(0, room);
        }
        // Fuel must be a listed rocket fuel this kind burns, and while fuel remains only the same
        // fuel may be added.
        if (!RocketKind.FUELS.contains(fluid) || !kind().burns(fluid)) return 0;
        if (fuelKind() != null && fuelKind() != fluid) return 0;
        int room = Math.min(amount, tankCapacity() - fuel());
        if (room <= 0) return 0;
        // Recorded only once some fuel actually goes in, after the zero-room check.
        fuelKind = fluid;
        entityData.set(DATA_FUEL, fuel() + room);
        return room;
    }

    /**
     * Where the cockpit takes us: a held card's teleport target wins, then its charted course,
     * then the Overworld when away from it. From the Overworld the only open destination is the
     * default; with two or more open there is none and a course must be plotted.
     */
    public net.minecraft.core.@org.jspecify.annotations.Nullable GlobalPos destination(
            @org.jspecify.annotations.Nullable Player rider) {
        ResourceKey<Level> here = level().dimension();
        // An unreachable card yields no destination at all, rather than falling through to the
        // course or default choices.
        if (cardRefusal(rider) != null) return null;  // a card beyond our thrust: no substitutes
        if (rider != null) {
            ItemStack card = rider.getMainHandItem();
            net.minecraft.core.GlobalPos spot = card.get(
                    com.belvatix.registry.MachineRegistries.TELEPORT_TARGET.get());
            // A teleport target counts only when it is in another dimension and reachable; its
            // exact position becomes the landing spot.
            if (spot != null && !spot.dimension().equals(here) && reaches(spot.dimension(), rider)) return spot;
            java.util.Optional<com.belvatix.space.SpaceDestinations.Destination> charted =
                    java.util.Optional.ofNullable(card.get(
                            com.belvatix.registry.MachineRegistries.ROCKET_COURSE.get()))
                    .flatMap(com.belvatix.space.SpaceDestinations::byId);
            // A charted course names only a world, so the landing spot is this rocket's current
            // block position in that world.
            if (charted.isPresent() && !charted.get().dimension().equals(here)
                    && reaches(charted.get().dimension(), rider))
                return net.minecraft.core.GlobalPos.of(charted.get().dimension(), blockPosition());
        }
        // Without a usable card, any non-Overworld world sends the rocket to the Overworld at the
        // same coordinates.
        if (!here.equals(Level.OVERWORLD))
            return net.minecraft.core.GlobalPos.of(Level.OVERWORLD, blockPosition());
        java.util.List<com.belvatix.space.SpaceDestinations.Destination> opens = opens();
        // From the Overworld an uncarded launch goes only where exactly one destination is open;
        // zero or several give null.
        return opens.size() == 1
                ? net.minecraft.core.GlobalPos.of(opens.getFirst().dimension(), blockPosition()) : null;
    }

    /** Why the carried card cannot guide this hull — null when it reaches (or there is no card). */
    public @org.jspecify.annotations.Nullable Component cardRefusal(
            @org.jspecify.annotations.Nullable Player rider) {
        if (rider == null) return null;
        ItemStack card = rider.getMainHandItem();
        net.minecraft.core.GlobalPos spot = card.get(
                com.belvatix.registry.MachineRegistries.TELEPORT_TARGET.get());
        // The teleport target's world is checked first; only when the card has none is its course
        // destination used.
        ResourceKey<Level> world = spot != null ? spot.dimension()
                : java.util.Optional.ofNullable(card.get(
                        com.belvatix.registry.MachineRegistries.ROCKET_COURSE.get()))
                .flatMap(com.belvatix.space.SpaceDestinations::byId)
                .map(com.belvatix.space.SpaceDestinations.Destination::dimension).orElse(null);
        // No refusal when the card names no world, names the current world, or names a reachable
        // one.
        if (world == null || world.equals(level().dimension()) || reaches(world, rider)) return null;
        // A known destination explains its name and required tier; a world unknown to the
        // destination list gets the generic nowhere message.
        return com.belvatix.space.SpaceDestinations.byDimension(world)
                .map(d -> (Component) Component.translatable("message.belvatix.rocket_beyond",
                        d.name(), d.rocketTier()))
                .orElse(Component.translatable("message.belvatix.rocket_nowhere"));
    }

    /** The worlds this hull reaches unguided: its own tier's ports, or else the lowest-tier one within its tier. */
    private java.util.List<com.belvatix.space.SpaceDestinations.Destination> opens() {
        // Destinations of exactly this tier win; otherwise only the single lowest-tier destination
        // at or below this tier, or an empty list. For example a tier 3 hull with ports at tiers
        // 1, 2 and 4 gets only the tier 1 port.
        java.util.List<com.belvatix.space.SpaceDestinations.Destination> own =
                com.belvatix.space.SpaceDestinations.all().stream()
                        .filter(d -> d.rocketTier() == kind().tier).toList();
        if (!own.isEmpty()) return own;
        return com.belvatix.space.SpaceDestinations.all().stream()
                .filter(d -> d.rocketTier() <= kind().tier)
                .min(java.util.Comparator.comparingInt(
                        com.belvatix.space.SpaceDestinations.Destination::rocketTier)).stream().toList();
    }

    /**
     * True only in the Overworld with no resolved destination and several open destinations, which
     * is when launch() asks for a course.
     */
    public boolean needsCourse(@org.jspecify.annotations.Nullable Player rider) {
        return destination(rider) == null
                && level().dimension().equals(Level.OVERWORLD) && opens().size() > 1;
    }

    public com.belvatix.space.StationOwner owner() {
        return owner;
    }

    private String stationKey(@org.jspecify.annotations.Nullable Player rider) {
        // A rider's own wireless owner key takes precedence over the owner recorded at placement.
        return rider != null ? com.belvatix.wireless.WirelessGrid.ownerOf(rider) : owner.key(level());
    }

    /** The Overworld is always in reach; elsewhere a port whose tier is within the hull's tier plus
     * the orbit station's reach bonus. */
    private boolean reaches(ResourceKey<Level> dimension,
                            @org.jspecify.annotations.Nullable Player rider) {
        // Worlds missing from the destination list are unreachable, apart from the Overworld. For
        // example a tier 2 hull whose station gives a bonus of 1 reaches a tier 3 port.
        return dimension.equals(Level.OVERWORLD) || com.belvatix.space.SpaceDestinations.byDimension(dimension)
                .map(d -> d.rocketTier()
                        <= kind().tier + com.belvatix.space.OrbitStation.reachBonus(level(), stationKey(rider)))
                .orElse(false);
    }

    /** Tries to lift off; returns a refusal message, or null when it is away. */
    public @org.jspecify.annotations.Nullable Component launch(@org.jspecify.annotations.Nullable Player rider) {
        // On the client nothing happens and null is returned; interact() never calls this there.
        if (!(level() instanceof ServerLevel server)) return null;
        if (state() != IDLE) return Component.translatable("message.belvatix.rocket_flying");
        var kind = kind();
        // The cost is scaled by the balance setting, then adjusted by the station, and both tanks
        // must hold at least that amount.
        int perLaunch = TechyBalance.scale(TechyBalance.Key.ROCKET_FUEL, kind.perLaunch, 1);
        perLaunch = com.belvatix.space.OrbitStation.launchFuel(level(), stationKey(rider), perLaunch);
        if (fuel() < perLaunch || oxidizer() < perLaunch)
            return Component.translatable("message.belvatix.rocket_needs_fuel",
                    fuel(), oxidizer(), perLaunch);
        // Checks run in a fixed order: already flying, tanks, card refusal, course needed, no
        // target level, listener cancel; nothing is consumed until all pass.
        var to = destination(rider);
        Component refused = cardRefusal(rider);
        if (refused != null) return refused;
        if (to == null && needsCourse(rider)) return Component.translatable("message.belvatix.rocket_choose");
        // The destination world must also be loaded on this server.
        if (to == null || server.getServer().getLevel(to.dimension()) == null)
            return Component.translatable("message.belvatix.rocket_nowhere");
        // Asked last, so a cancelled launch keeps its fuel and stays IDLE.
        if (com.belvatix.compat.TechyEvents.launchCancelled(this, rider, kind.tier, to))
            return Component.translatable("message.belvatix.rocket_held");  // a listener cancelled the launch
        // Both tanks lose the same amount per launch.
        entityData.set(DATA_FUEL, fuel() - perLaunch);
        entityData.set(DATA_OXIDIZER, oxidizer() - perLaunch);
        target = to.dimension();
        landAt = to.pos();
        // Captured now because arrive() has no rider reference.
        flightOwner = stationKey(rider);
        flightTicks = 0;
        setState(LAUNCHING);
        placePortalTicket(blockPosition());  // keep the pad chunk loaded as it lifts off
        level().playSound(null, getX(), getY(), getZ(),
                net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LARGE_BLAST,
                net.minecraft.sounds.SoundSource.NEUTRAL, 4.0F, 0.5F);
        return null;
    }

    /** Showcase/display use: puts it in flight, hovering in place instead of climbing. */
    public void showcaseHover() {
        // Enters LAUNCHING without fuel or a destination; tick() then holds it still, and the flag
        // is saved so it persists over reloads.
        hover = true;
        setState(LAUNCHING);
    }

    private void arrive(ServerLevel here) {
        // Missing target or unloaded world: switch to LANDING and descend where it is.
        ServerLevel there = target == null ? null : here.getServer().getLevel(target);
        if (there == null) {  // nowhere to land: come back where we are
            setState(LANDING);
            return;
        }
        BlockPos spot = landAt != null ? landAt : blockPosition();
        // The flight owner's orbit station may move the landing spot.
        spot = com.belvatix.space.OrbitStation.arrivalSpot(there, spot, flightOwner);
        // Chunk coordinates are block coordinates shifted right by 4; fetching the chunk loads it
        // before ground height is read.
        there.getChunk(spot.getX() >> 4, spot.getZ() >> 4);
        // In orbit the station decides the ground; elsewhere the target's own height. The descent
        // starts up to ARRIVAL_HEIGHT above it, lower under a ceiling or near the world top.
        int ground = com.belvatix.space.OrbitStation.isOrbit(there)
                ? com.belvatix.space.OrbitStation.ground(there, spot,
                        there.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                                spot.getX(), spot.getZ()))
                : spot.getY();
        // Example without a ceiling: ground 64 and max Y 319 give highest 315 and y = max(66,
        // min(184, 315)) = 184. Under a ceiling the start is ground + 2.
        int highest = there.dimensionType().hasCeiling() ? ground + 2 : there.getMaxY() - 4;
        double y = Math.max(ground + 2, Math.min(ground + ARRIVAL_HEIGHT, highest));
        // State and target are cleared before teleporting, so the arrived rocket ticks as landing
        // and cannot arrive twice.
        setState(LANDING);
        target = null;
        landAt = null;
        // The finally block clears the flag even if the teleport throws, so later dismounts still
        // get slow fall.
        teleporting = true;
        try {
            teleport(new TeleportTransition(there,
                    new Vec3(spot.getX() + 0.5, y, spot.getZ() + 0.5),
                    Vec3.ZERO, getYRot(), getXRot(), TeleportTransition.PLACE_PORTAL_TICKET));
        } finally {
            teleporting = false;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Hurt time and accumulated damage wear off by one each tick.
        if (getHurtTime() > 0) setHurtTime(getHurtTime() - 1);
        if (getDamage() > 0.0F) setDamage(getDamage() - 1.0F);

        // The client only interpolates position and draws exhaust; all flight logic runs on the
        // server.
        if (level().isClientSide()) {
            this.getInterpolation().interpolate();
            if (state() != IDLE) exhaust();  // flame + smoke while it is burning
            return;
        }
        switch (state()) {
            case LAUNCHING -> {
                // No collision while climbing, so blocks overhead do not stop it.
                noPhysics = true;
                if (hover) {  // showcase: hold this spot in the sky
                    setDeltaMovement(Vec3.ZERO);
                    return;
                }
                flightTicks++;
                if (flightTicks % 100 == 0)  // keep the chunk loaded as it climbs
                    placePortalTicket(blockPosition());
                // Speed ramps by 0.01 per tick: tick 1 gives 0.06, tick 100 gives 1.05, and from
                // tick 245 it stays at 2.5.
                double speed = Math.min(0.05 + flightTicks * 0.01, MAX_CLIMB_SPEED);
                setDeltaMovement(0.0, speed, 0.0);
                // Position is set directly rather than through move(), so the climb ignores
                // terrain.
                setPos(getX(), getY() + speed, getZ());
                if (getY() > level().getMaxY() + LEAVE_ABOVE_TOP) arrive((ServerLevel) level());
            }
            case LANDING -> {
                noPhysics = false;
                // Uses the entity's lifetime tick count, since flightTicks is not advanced while
                // landing.
                if (tickCount % 100 == 0) placePortalTicket(blockPosition());  // settling, hold the drop
                if (level() instanceof ServerLevel landing)
                    landing.resetEmptyTime();  // keep the level ticking while it descends
                // Fixed descent through move(), so collision detects the ground.
                setDeltaMovement(0.0, -LANDING_SPEED, 0.0);
                move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
                // Either touching ground or dropping below the world's minimum Y ends the flight
                // in IDLE.
                if (onGround() || getY() <= level().getMinY()) {  // landed, or fell out of the world
                    setDeltaMovement(Vec3.ZERO);
                    setState(IDLE);
                }
            }
            default -> {  // parked: ordinary physics in case someone nudges it
                noPhysics = false;
                applyGravity();
                move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
                // Horizontal motion halves each tick and vertical keeps 98 percent, so a nudged
                // rocket stops quickly.
                setDeltaMovement(getDeltaMovement().multiply(0.5, 0.98, 0.5));
                // Vertical velocity is dropped on the ground so gravity does not accumulate.
                if (onGround()) setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
            }
        }
    }

    /** The launch VFX: a thick flame column plus rolling smoke off the engine bells. */
    private void exhaust() {
        // Four flame and smoke pairs per tick, scattered up to 0.2 blocks sideways from the
        // centre.
        for (int i = 0; i < 4; i++) {
            double dx = (random.nextDouble() - 0.5) * 0.4;
            double dz = (random.nextDouble() - 0.5) * 0.4;
            level().addParticle(ParticleTypes.FLAME, getX() + dx, getY() - 0.2, getZ() + dz,
                    dx * 0.2, -0.4, dz * 0.2);
            level().addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX() + dx, getY() - 0.5,
                    getZ() + dz, 0.0, -0.05, 0.0);
        }
    }

    protected net.minecraft.world.entity.InterpolationHandler createInterpolationHandler() {
        // Client positions are smoothed over 3 steps toward server updates.
        return net.minecraft.world.entity.LinearInterpolationHandler.create(this, 3);
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // The client reports success without acting; the server decides.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // The seated rider always gets a launch attempt, even mid-flight, where launch() answers
        // with the flying message.
        if (player.getVehicle() == this) {  // at the helm: speak the ignition
            Component problem = launch(player);
            player.sendOverlayMessage(problem != null ? problem
                    : Component.translatable("message.belvatix.rocket_liftoff"));
            return InteractionResult.SUCCESS;
        }
        // While flying, non-riders can neither open cargo nor board.
        if (state() != IDLE) return InteractionResult.PASS;
        if (player.isSecondaryUseActive()) {  // shift-use: the cargo opens
            final int rows = kind().cargoRows;
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new ChestMenu(menuType(rows), id, inv, cargo, rows),
                    getDisplayName()));
            return InteractionResult.SUCCESS;
        }
        // Only one passenger; a second player gets PASS.
        if (!getPassengers().isEmpty()) return InteractionResult.PASS;
        player.startRiding(this);
        // On boarding the rider sees both tank levels against capacity and the resolved
        // destination's name, or why there is none.
        var to = destination(player);
        player.sendOverlayMessage(Component.translatable("message.belvatix.rocket_status",
                fuel(), oxidizer(), tankCapacity(),
                to != null ? worldName(to.dimension())
                        : cardRefusal(player) != null ? cardRefusal(player)
                        : Component.translatable(needsCourse(player)
                                ? "message.belvatix.rocket_choose"
                                : "message.belvatix.rocket_nowhere")));
        return InteractionResult.SUCCESS;
    }

    private static Component worldName(ResourceKey<Level> dimension) {
        // Any dimension absent from the destination list is labelled as the Overworld.
        return com.belvatix.space.SpaceDestinations.byDimension(dimension)
                .map(d -> d.name())
                .orElse(Component.translatable("message.belvatix.rocket_overworld"));
    }

    private static net.minecraft.world.inventory.MenuType<ChestMenu> menuType(int rows) {
        // Out-of-range row counts fall to the 6-row menu, which exactly fits the 54-slot cargo.
        return switch (rows) {
            case 1 -> net.minecraft.world.inventory.MenuType.GENERIC_9x1;
            case 2 -> net.minecraft.world.inventory.MenuType.GENERIC_9x2;
            case 3 -> net.minecraft.world.inventory.MenuType.GENERIC_9x3;
            case 4 -> net.minecraft.world.inventory.MenuType.GENERIC_9x4;
            case 5 -> net.minecraft.world.inventory.MenuType.GENERIC_9x5;
            default -> net.minecraft.world.inventory.MenuType.GENERIC_9x6;
        };
    }

    /**
     * Lets the seated rider's use reach interact(), which is how launches are triggered.
     */
    public boolean canRiderInteract() {
        return true;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // A living rider leaving a non-IDLE rocket on the server gets 1200 ticks of slow falling,
        // except during arrive()'s teleport.
        super.removePassenger(passenger);
        // Popped out mid-flight: slow-fall instead of pancaking.
        if (!teleporting && state() != IDLE && !level().isClientSide()
                && passenger instanceof LivingEntity rider && rider.isAlive())
            rider.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.SLOW_FALLING, 1200));
    }

    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Seat is 1.1 blocks above the entity origin, regardless of passenger size.
        return new Vec3(0.0, 1.1, 0.0);
    }

    public boolean isPickable() { return !isRemoved(); }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith(@org.jspecify.annotations.Nullable Entity other) { return false; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Immune to damage while in flight; only IDLE rockets can be broken.
        return state() == IDLE && super.hurtServer(level, source, damage);
    }

    @Override
    public void destroy(ServerLevel level, Item dropItem) {
        // All 54 cargo slots drop before the rocket item itself.
        Containers.dropContents(level, this, cargo);
        super.destroy(level, dropItem);
    }

    protected Item getDropItem() {
        return RocketRegistry.ROCKET_ITEMS.get(kind()).get();
    }

    public ItemStack getPickResult() {
        return new ItemStack(getDropItem());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults match the fallbacks used when loading.
        builder.define(DATA_TIER, 1);
        builder.define(DATA_STATE, IDLE);
        builder.define(DATA_FUEL, 0);
        builder.define(DATA_OXIDIZER, 0);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(DATA_TIER, input.getIntOr("tier", 1));
        entityData.set(DATA_STATE, input.getIntOr("state", IDLE));
        entityData.set(DATA_FUEL, input.getIntOr("fuel", 0));
        entityData.set(DATA_OXIDIZER, input.getIntOr("oxidizer", 0));
        // The saved id is matched against the listed fuels; an unknown id leaves the fuel kind
        // null.
        fuelKind = input.getString("fuel_kind")
                .flatMap(id -> RocketKind.FUELS.stream().filter(f -> f.id.equals(id)).findFirst())
                .orElse(null);
        flightTicks = input.getIntOr("flight_ticks", 0);
        hover = input.getBooleanOr("showcase_hover", false);
        target = input.getString("target")
                .map(id -> ResourceKey.create(Registries.DIMENSION, Identifier.parse(id)))
                .orElse(null);
        // The landing spot is stored as a packed long.
        landAt = input.getLong("land_at").map(BlockPos::of).orElse(null);
        owner.load(input);
        flightOwner = input.getStringOr("flight_owner", "");
        // Cleared first so slots missing from the save end up empty.
        cargo.clearContent();
        ContainerHelper.loadAllItems(input, cargo.getItems());
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("tier", kind().tier);
        output.putInt("state", state());
        output.putInt("fuel", fuel());
        output.putInt("oxidizer", oxidizer());
        // Optional fields are written only when set; loading falls back to null, false or empty
        // for the missing ones.
        if (fuelKind != null) output.putString("fuel_kind", fuelKind.id);
        output.putInt("flight_ticks", flightTicks);
        if (hover) output.putBoolean("showcase_hover", true);
        if (target != null) output.putString("target", target.identifier().toString());
        if (landAt != null) output.putLong("land_at", landAt.asLong());
        owner.save(output);
        if (!flightOwner.isEmpty()) output.putString("flight_owner", flightOwner);
        ContainerHelper.saveAllItems(output, cargo.getItems());
    }
}
