// Stand-in for the host: DataMapType, written from the mod's calls.
package net.neoforged.neoforge.registries.datamaps;

public class DataMapType<T, U> {
}
