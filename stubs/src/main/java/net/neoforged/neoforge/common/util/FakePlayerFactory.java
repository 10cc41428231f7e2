// Stand-in for the host: FakePlayerFactory, written from the mod's calls.
package net.neoforged.neoforge.common.util;

public class FakePlayerFactory {
}
