// Stand-in for the host: CommandSourceStack, written from the mod's calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
