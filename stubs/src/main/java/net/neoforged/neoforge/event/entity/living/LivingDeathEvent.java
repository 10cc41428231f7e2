// Stand-in for the host: LivingDeathEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
