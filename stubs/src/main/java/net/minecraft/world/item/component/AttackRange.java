// Stand-in for the host: AttackRange, written from the mod's calls.
package net.minecraft.world.item.component;

public class AttackRange {
}
