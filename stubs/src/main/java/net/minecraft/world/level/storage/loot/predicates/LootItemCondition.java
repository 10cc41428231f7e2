// Stand-in for the host: LootItemCondition, written from the mod's calls.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
