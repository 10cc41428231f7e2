// Stand-in for the host: VehicleEntity, written from the mod's calls.
package net.minecraft.world.entity.vehicle;

public class VehicleEntity {
}
