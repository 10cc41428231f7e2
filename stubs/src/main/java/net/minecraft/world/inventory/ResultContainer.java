// Stand-in for the host: ResultContainer, written from the mod's calls.
package net.minecraft.world.inventory;

public class ResultContainer {
}
