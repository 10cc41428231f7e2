// Stand-in for the host: DataMapHooks, written from the mod's calls.
package net.neoforged.neoforge.common;

public class DataMapHooks {
}
