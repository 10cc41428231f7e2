// Stand-in for the host: a dropped item stack lying in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private @Nullable Entity owner;
    private @Nullable UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    public void tick() {
        // The item's own hook comes first; true means it handled this tick.
        if (!item.isEmpty() && item.getItem().onEntityItemUpdate(item, this)) return;
        if (isRemoved()) return;
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        // It falls until it rests on a block, and is gone below the world.
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.5, 0.0, 0.5));
        if (getY() < level().getMinY() - 64) discard();
        // Age only counts up here. Nothing despawns the item after its lifespan or merges it with
        // nearby stacks, as the real item entity does.
        age++;
        if (item.isEmpty()) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (hasPickUpDelay() || item.isEmpty()) return;
        // No pickup event and no check of the target owner happen here.
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public int getAge() {
        return age;
    }

    public @Nullable Entity getOwner() {
        return owner;
    }

    /** Who threw or dropped it. */
    public void setThrower(Entity thrower) {
        this.owner = thrower;
    }

    public @Nullable UUID getTarget() {
        return target;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }
}
