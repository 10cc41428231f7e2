// Stand-in for the host: FunctionGameTestInstance, written from the mod's calls.
package net.minecraft.gametest.framework;

public class FunctionGameTestInstance {
}
