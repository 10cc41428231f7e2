// Stand-in for the host: Unit, written from the mod's calls.
package net.minecraft.util;

public class Unit {
}
