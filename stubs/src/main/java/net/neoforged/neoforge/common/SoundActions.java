// Stand-in for the host: SoundActions, written from the mod's calls.
package net.neoforged.neoforge.common;

public class SoundActions {
}
