// Stand-in for the host: LivingEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEvent {
}
