// Stand-in for the host: DataComponentPatch, written from the mod's calls.
package net.minecraft.core.component;

public class DataComponentPatch {
}
