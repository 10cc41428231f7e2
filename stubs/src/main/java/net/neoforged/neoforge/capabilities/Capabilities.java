// Stand-in for the host: Capabilities, written from the mod's calls.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
}
