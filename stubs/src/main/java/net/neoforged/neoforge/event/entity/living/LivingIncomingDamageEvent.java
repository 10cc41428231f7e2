// Stand-in for the host: LivingIncomingDamageEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent {
}
