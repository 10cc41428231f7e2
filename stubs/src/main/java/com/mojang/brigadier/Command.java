// Stand-in for the host: Command, written from the mod's calls.
package com.mojang.brigadier;

public class Command {
}
