// Stand-in for the host: FMLClientSetupEvent, written from the mod's calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
