// Stand-in for the host: the attributes of living entities that the mod reads and modifies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = of("attribute.name.max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("attribute.name.movement_speed", 0.7);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attribute.name.attack_damage", 2.0);
    public static final Holder<Attribute> ATTACK_SPEED = of("attribute.name.attack_speed", 4.0);
    public static final Holder<Attribute> ARMOR = of("attribute.name.armor", 0.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("attribute.name.armor_toughness", 0.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("attribute.name.knockback_resistance", 0.0);
    public static final Holder<Attribute> GRAVITY = of("attribute.name.gravity", 0.08);
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = of("attribute.name.fall_damage_multiplier", 1.0);
    public static final Holder<Attribute> JUMP_STRENGTH = of("attribute.name.jump_strength", 0.42);

    private Attributes() {
    }

    /**
     * Builds an unregistered holder with no value range. The real attributes are registered and
     * clamp their values.
     */
    private static Holder<Attribute> of(String descriptionId, double defaultValue) {
        Attribute attribute = new Attribute(descriptionId, defaultValue);
        return () -> attribute;
    }
}
