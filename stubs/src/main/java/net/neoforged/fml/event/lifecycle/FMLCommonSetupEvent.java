// Stand-in for the host: FMLCommonSetupEvent, written from the mod's calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
