// Stand-in for the host: ModelData, written from the mod's calls.
package net.neoforged.neoforge.model.data;

public class ModelData {
}
