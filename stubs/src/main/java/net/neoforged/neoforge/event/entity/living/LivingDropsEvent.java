// Stand-in for the host: LivingDropsEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent {
}
