// Stand-in for the host: the reach of an item's attack.
package net.minecraft.world.item.component;

public record AttackRange(float minRange, float maxRange, float minCreativeRange, float maxCreativeRange,
                          float hitboxMargin, float mobFactor) {
}
