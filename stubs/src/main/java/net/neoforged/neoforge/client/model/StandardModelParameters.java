// Stand-in for the host: StandardModelParameters, written from the mod's calls.
package net.neoforged.neoforge.client.model;

public class StandardModelParameters {
}
