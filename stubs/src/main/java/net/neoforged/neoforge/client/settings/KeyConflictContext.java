// Stand-in for the host: KeyConflictContext, written from the mod's calls.
package net.neoforged.neoforge.client.settings;

public class KeyConflictContext {
}
