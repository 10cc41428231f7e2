// Stand-in for the host: the vanilla status effects the mod applies or checks.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed", true);
    public static final Holder<MobEffect> SLOWNESS = register("slowness", false);
    public static final Holder<MobEffect> HASTE = register("haste", true);
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", true);
    public static final Holder<MobEffect> NAUSEA = register("nausea", false);
    public static final Holder<MobEffect> RESISTANCE = register("resistance", true);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", true);
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", true);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", true);
    public static final Holder<MobEffect> HUNGER = register("hunger", false);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", false);
    public static final Holder<MobEffect> POISON = register("poison", false);
    public static final Holder<MobEffect> WITHER = register("wither", false);
    public static final Holder<MobEffect> LUCK = register("luck", true);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", true);
    // Named by id only (the mod's food effects).
    private static final Holder<MobEffect> ABSORPTION = register("absorption", true);
    private static final Holder<MobEffect> REGENERATION = register("regeneration", true);
    private static final Holder<MobEffect> STRENGTH = register("strength", true);

    private MobEffects() {
    }

    /**
     * Makes effects with just a name and a beneficial flag, whereas Minecraft's also carry a
     * category and colour and can act each tick.
     */
    private static Holder<MobEffect> register(String name, boolean beneficial) {
        return BuiltInRegistries.MOB_EFFECT.register(Identifier.withDefaultNamespace(name), new MobEffect(name, beneficial));
    }
}
