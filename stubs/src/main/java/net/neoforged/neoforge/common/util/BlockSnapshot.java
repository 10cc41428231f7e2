// Stand-in for the host: BlockSnapshot, written from the mod's calls.
package net.neoforged.neoforge.common.util;

public class BlockSnapshot {
}
