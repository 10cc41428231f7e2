// Stand-in for the host: BuildCreativeModeTabContentsEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
