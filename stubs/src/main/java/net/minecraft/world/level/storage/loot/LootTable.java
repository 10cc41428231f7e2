// Stand-in for the host: LootTable, written from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
