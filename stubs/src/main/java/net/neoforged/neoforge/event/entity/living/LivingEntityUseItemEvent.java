// Stand-in for the host: LivingEntityUseItemEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEntityUseItemEvent {
}
