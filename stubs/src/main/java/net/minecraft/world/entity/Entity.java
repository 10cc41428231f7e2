// Stand-in for the host: a thing in a level with a position, motion, passengers and synched data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.attachment.AttachmentHolder;

import org.jspecify.annotations.Nullable;

public class Entity extends AttachmentHolder {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean horizontalCollision;
    public boolean noPhysics;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    private boolean shiftKeyDown;
    private int airSupply = 300;
    private int ticksFrozen;
    private int fireTicks;
    private double fallDistance;
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;
    private @Nullable CompoundTag persistentData;
    private @Nullable InterpolationHandler interpolation;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Only counts ticks and sets each passenger's position; none of Minecraft's per-tick upkeep,
     * such as burning down fire ticks, runs here.
     */
    public void tick() {
        tickCount++;
        for (Entity passenger : passengers) {
            Vec3 at = getPassengerAttachmentPoint(passenger, type.getDimensions(), 1.0F);
            passenger.setPos(x + at.x, y + at.y, z + at.z);
        }
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        ejectPassengers();
        stopRiding();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /**
     * Ignores partialTick and gives the current position, whereas Minecraft blends the previous
     * and current positions.
     */
    public Vec3 getPosition(float partialTick) {
        return position();
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(Vec3 pos) {
        setPos(pos);
    }

    public void setInitialPos(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * Ignores the relatives set and resetCamera, treating every coordinate and angle as absolute,
     * whereas Minecraft applies the relative ones to the current values.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
            boolean resetCamera) {
        if (this.level != level) {
            this.level.entityLeft(this);
            this.level = level;
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    public @Nullable Entity teleport(TeleportTransition transition) {
        if (level != transition.newLevel()) {
            level.entityLeft(this);
            level = transition.newLevel();
            level.addFreshEntity(this);
        }
        setPos(transition.position());
        setDeltaMovement(transition.deltaMovement());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        transition.postTeleportTransition().onTransition(this);
        for (Entity passenger : passengers) {
            Vec3 at = getPassengerAttachmentPoint(passenger, type.getDimensions(), 1.0F);
            passenger.teleport(new TeleportTransition(transition.newLevel(), transition.position().add(at), Vec3.ZERO,
                    passenger.getYRot(), passenger.getXRot(), entity -> { }));
        }
        return this;
    }

    /**
     * Does nothing, whereas Minecraft adds a portal chunk ticket at the position.
     */
    public void placePortalTicket(BlockPos pos) {
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    /**
     * Always subtracts 0.04 unless noPhysics is set, whereas Minecraft takes the amount from the
     * entity's own gravity and skips it when that is zero.
     */
    protected void applyGravity() {
        if (!noPhysics) setDeltaMovement(deltaMovement.add(0.0, -0.04, 0.0));
    }

    /**
     * Looks only at the block holding the destination, and only when not rising: from y 64.3 by
     * -0.5, a solid block at y 63 lifts it to 64. There is no wall collision, the MoverType is
     * ignored and horizontalCollision is never set, unlike Minecraft.
     */
    public void move(MoverType type, Vec3 by) {
        double toY = y + by.y;
        if (!noPhysics && by.y <= 0) {
            BlockPos floor = BlockPos.containing(x + by.x, toY, z + by.z);
            onGround = !level.getBlockState(floor).isAir();
            if (onGround) toY = floor.getY() + 1;
        }
        setPos(x + by.x, toY, z + by.z);
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Ignores partialTick, unlike Minecraft, which blends the previous and current yaw.
     */
    public float getYRot(float partialTick) {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        int quarter = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public float getEyeHeight() {
        return type.getDimensions().eyeHeight();
    }

    /**
     * With fluids on, only source blocks stop the ray here, whereas Minecraft's pick counts any
     * fluid.
     */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        Vec3 end = eye.add(getLookAngle().scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE, this));
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public AABB getBoundingBox() {
        EntityDimensions size = type.getDimensions();
        double half = size.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + size.height(), z + half);
    }

    public boolean onGround() {
        return onGround;
    }

    // In water when water fills the block at its feet or at its eyes.
    public boolean isInWater() {
        return level().getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER)
                || level().getFluidState(BlockPos.containing(getEyePosition())).is(net.minecraft.tags.FluidTags.WATER);
    }

    // Eyes in a fluid of the tag when the block at eye height holds it.
    public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> tag) {
        return level().getFluidState(BlockPos.containing(getEyePosition())).is(tag);
    }

    public boolean onClimbable() {
        return false;
    }

    public BlockState getBlockStateOn() {
        return level.getBlockState(blockPosition().below());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisibleTo(Player player) {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * Always false here, whereas Minecraft reads the sprint flag from the entity's synched data.
     */
    public boolean isSprinting() {
        return false;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean startRiding(Entity target) {
        if (target == this || vehicle != null || !target.canAddPassenger(this)) return false;
        vehicle = target;
        target.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height() * scale, 0.0);
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    public boolean hurtOrSimulate(DamageSource source, float damage) {
        return level instanceof ServerLevel server && hurtServer(server, source, damage);
    }

    public boolean projectileReceivesSideEffectsOnHit(boolean hurt) {
        return hurt;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /**
     * Plays nothing, unlike Minecraft, which plays the sound at the entity unless it is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public boolean isOnFire() {
        return fireTicks > 0;
    }

    public void igniteForSeconds(float seconds) {
        fireTicks = Math.max(fireTicks, (int) (seconds * 20));
    }

    public void clearFire() {
        fireTicks = 0;
    }

    public boolean canFreeze() {
        return true;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity drop = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(drop);
        return drop;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public @Nullable PlayerTeam getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void playerTouch(Player player) {
    }

    /** A player right-clicks this entity; PASS lets the held item have the click. */
    public net.minecraft.world.InteractionResult interact(Player player, net.minecraft.world.InteractionHand hand, Vec3 location) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    protected @Nullable InterpolationHandler createInterpolationHandler() {
        return null;
    }

    public @Nullable InterpolationHandler getInterpolation() {
        if (interpolation == null) interpolation = createInterpolationHandler();
        return interpolation;
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /** What the entity saves of itself (without its id), as data get entity prints it. */
    public void saveWithoutId(ValueOutput output) {
        // Writes only the subclass data, whereas Minecraft also saves position, motion, rotation,
        // UUID and other base fields.
        addAdditionalSaveData(output);
    }
}
