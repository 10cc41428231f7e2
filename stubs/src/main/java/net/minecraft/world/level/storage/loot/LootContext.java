// Stand-in for the host: LootContext, written from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
