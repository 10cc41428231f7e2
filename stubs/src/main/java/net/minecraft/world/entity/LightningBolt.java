// Stand-in for the host: LightningBolt, written from the mod's calls.
package net.minecraft.world.entity;

public class LightningBolt {
}
