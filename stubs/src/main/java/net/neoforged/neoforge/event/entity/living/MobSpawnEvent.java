// Stand-in for the host: MobSpawnEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent {
}
