// Stand-in for the host: Commands, written from the mod's calls.
package net.minecraft.commands;

public class Commands {
}
