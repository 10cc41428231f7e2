// Stand-in for the host: ItemAbility, written from the mod's calls.
package net.neoforged.neoforge.common;

public class ItemAbility {
}
