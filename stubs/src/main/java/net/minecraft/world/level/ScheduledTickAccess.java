// Stand-in for the host: ScheduledTickAccess, written from the mod's calls.
package net.minecraft.world.level;

public class ScheduledTickAccess {
}
