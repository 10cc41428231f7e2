// Stand-in for the host: ExplosionEvent, written from the mod's calls.
package net.neoforged.neoforge.event.level;

public class ExplosionEvent {
}
