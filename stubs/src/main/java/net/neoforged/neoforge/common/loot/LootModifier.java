// Stand-in for the host: LootModifier, written from the mod's calls.
package net.neoforged.neoforge.common.loot;

public class LootModifier {
}
