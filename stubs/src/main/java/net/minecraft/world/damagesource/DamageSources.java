// Stand-in for the host: makes damage sources from the damage types a level knows.
package net.minecraft.world.damagesource;

import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class DamageSources {
    private final Function<ResourceKey<DamageType>, Holder<DamageType>> types;

    public DamageSources(Function<ResourceKey<DamageType>, Holder<DamageType>> types) {
        this.types = types;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(types.apply(key), null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity causing) {
        return new DamageSource(types.apply(key), causing, causing);
    }

    /**
     * Makes a new source on every call, as do the next three; Minecraft hands back one built in
     * its constructor.
     */
    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource trident(Entity spear, @Nullable Entity thrower) {
        return new DamageSource(types.apply(DamageTypes.TRIDENT), spear, thrower);
    }
}
