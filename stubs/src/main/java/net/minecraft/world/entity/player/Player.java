// Stand-in for the host: a player with an inventory, abilities, food, cooldowns and an open menu.
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    private Component containerTitle = Component.empty();
    /** The experience points the player has gathered. */
    public int totalExperience;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public void giveExperiencePoints(int amount) {
        // Only the running total grows here. There are no levels, progress or score as in the real
        // player.
        totalExperience += amount;
    }

    @Override
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        cooldowns.tick();
        // The carried items tick on the server; the held one is told it is in the main hand.
        if (level() instanceof ServerLevel server) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, server, this,
                        i == inventory.getSelectedSlot() ? EquipmentSlot.MAINHAND : null);
            }
        }
        // The server closes a menu the player may no longer use.
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        // What lies within reach of the body is touched: dropped items and stuck arrows are picked up.
        if (level() instanceof ServerLevel && isAlive() && !isSpectator()) {
            for (Entity near : level().getEntitiesOfClass(Entity.class, getBoundingBox().inflate(1.0, 0.5, 1.0)))
                if (near != this) near.playerTouch(this);
        }
        // The server moves the player from its own motion here. The real server takes the player's
        // positions from the client instead.
        if (level() instanceof ServerLevel && !getDeltaMovement().equals(Vec3.ZERO)) travel();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /**
     * A moving player goes by its motion, slowed by the air, and falls unless it stands on a block; landing stops the fall.
     * At rest it stays where it was put (the world has no ground under the start).
     */
    private void travel() {
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double fall = onGround() && motion.y <= 0 ? 0 : (motion.y - 0.08) * 0.98;
        double x = Math.abs(motion.x) < 0.003 ? 0 : motion.x * 0.91, z = Math.abs(motion.z) < 0.003 ? 0 : motion.z * 0.91;
        setDeltaMovement(x, fall, z);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Invulnerability here blocks every source. The real player still takes damage tagged to
        // bypass invulnerability, such as from the void.
        return !abilities.invulnerable && super.hurtServer(level, source, damage);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public @Nullable GameType gameMode() {
        // Only creative or survival can result, read from instabuild. Spectator never results, so
        // isSpectator is always false here.
        return abilities.instabuild ? GameType.CREATIVE : GameType.SURVIVAL;
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return mayBuild() && level().mayInteract(this, pos);
    }

    public double blockInteractionRange() {
        // This value is fixed. The real player reads its block interaction range attribute, which
        // can be changed.
        return 4.5;
    }

    public boolean hasCorrectToolForDrops(BlockState state, Level level, BlockPos pos) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipped(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipped(slot, stack);
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable) foodData.addExhaustion(exhaustion);
    }

    public void sendSystemMessage(Component message) {
    }

    public void sendOverlayMessage(Component message) {
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        containerTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    /** The title of the open menu, as its provider named it (the client's screen shows it). */
    public Component containerTitle() {
        return containerTitle;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        // The extra data consumer is never called, so nothing it would write is sent, unlike
        // NeoForge's version, which sends it to the client.
        return openMenu(provider);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, null);
    }

    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, @Nullable Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity drop = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        // Thrown ahead along the look, and not to be picked up again at once.
        if (!throwRandomly) drop.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        // Only the default 10-tick delay is set here, while the real player's drop waits 40 ticks.
        // A random throw here also gets no motion at all.
        drop.setDefaultPickUpDelay();
        drop.setThrower(this);
        level().addFreshEntity(drop);
        return drop;
    }

    public void awardStat(Stat<?> stat) {
    }

    public int awardRecipes(Collection<? extends RecipeHolder<?>> recipes) {
        return 0;
    }

    public void triggerRecipeCrafted(RecipeHolder<?> recipe, List<ItemStack> items) {
    }
}
