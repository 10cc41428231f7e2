// Stand-in for the host: IArmPoseTransformer, written from the mod's calls.
package net.neoforged.neoforge.client;

public class IArmPoseTransformer {
}
