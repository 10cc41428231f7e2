// Stand-in for the host: CreativeModeTabSearchRegistry, written from the mod's calls.
package net.neoforged.neoforge.client;

public class CreativeModeTabSearchRegistry {
}
