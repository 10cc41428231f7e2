// Stand-in for the host: ItemAbilities, written from the mod's calls.
package net.neoforged.neoforge.common;

public class ItemAbilities {
}
