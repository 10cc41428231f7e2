// Stand-in for the host: IGlobalLootModifier, written from the mod's calls.
package net.neoforged.neoforge.common.loot;

public class IGlobalLootModifier {
}
