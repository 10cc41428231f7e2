// Stand-in for the host: an item that blocks attacks like a shield.
package net.minecraft.world.item.component;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale) {
}
