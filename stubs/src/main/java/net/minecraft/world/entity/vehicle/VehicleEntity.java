// Stand-in for the host: an entity players ride that breaks into its item when hit enough.
package net.minecraft.world.entity.vehicle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    private int hurtTime;
    private float damage;

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public int getHurtTime() {
        return hurtTime;
    }

    public void setHurtTime(int hurtTime) {
        this.hurtTime = hurtTime;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved()) return false;
        setHurtTime(10);
        setDamage(getDamage() + amount * 10.0F);
        // In this stub only the 40-point damage threshold breaks the vehicle. Minecraft also
        // breaks it at once, with no drop, when a creative-mode player hits it.
        if (getDamage() > 40.0F) destroy(level, getDropItem());
        return true;
    }

    public void destroy(ServerLevel level, Item dropItem) {
        discard();
        spawnAtLocation(level, new ItemStack(dropItem));
    }

    protected abstract Item getDropItem();
}
