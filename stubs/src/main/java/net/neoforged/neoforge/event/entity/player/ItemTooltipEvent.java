// Stand-in for the host: ItemTooltipEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemTooltipEvent {
}
