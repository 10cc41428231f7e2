// Stand-in for the host: BuiltInLootTables, written from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class BuiltInLootTables {
}
