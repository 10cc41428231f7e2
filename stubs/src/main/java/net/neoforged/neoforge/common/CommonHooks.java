// Stand-in for the host: CommonHooks, written from the mod's calls.
package net.neoforged.neoforge.common;

public class CommonHooks {
}
