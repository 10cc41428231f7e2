// Stand-in for the host: LootParams, written from the mod's calls.
package net.minecraft.world.level.storage.loot;

public class LootParams {
}
