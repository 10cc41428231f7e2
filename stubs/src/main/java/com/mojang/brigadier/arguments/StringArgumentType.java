// Stand-in for the host: StringArgumentType, written from the mod's calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
