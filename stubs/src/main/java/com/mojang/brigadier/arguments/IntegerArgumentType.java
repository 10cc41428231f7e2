// Stand-in for the host: IntegerArgumentType, written from the mod's calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
