// Stand-in for the host: LootContextParamSets, written from the mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}
