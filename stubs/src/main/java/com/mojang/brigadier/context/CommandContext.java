// Stand-in for the host: CommandContext, written from the mod's calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
