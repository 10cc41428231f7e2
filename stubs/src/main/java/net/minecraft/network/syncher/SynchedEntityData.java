// Stand-in for the host: SynchedEntityData, written from the mod's calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
