// Stand-in for the host: ExtraFaceData, written from the mod's calls.
package net.neoforged.neoforge.client.model;

public class ExtraFaceData {
}
