// Stand-in for the host: TestData, written from the mod's calls.
package net.minecraft.gametest.framework;

public class TestData {
}
