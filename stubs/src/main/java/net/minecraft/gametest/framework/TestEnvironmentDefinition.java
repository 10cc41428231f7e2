// Stand-in for the host: TestEnvironmentDefinition, written from the mod's calls.
package net.minecraft.gametest.framework;

public class TestEnvironmentDefinition<T> {
}
