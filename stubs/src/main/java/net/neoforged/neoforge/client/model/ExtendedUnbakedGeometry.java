// Stand-in for the host: ExtendedUnbakedGeometry, written from the mod's calls.
package net.neoforged.neoforge.client.model;

public class ExtendedUnbakedGeometry {
}
