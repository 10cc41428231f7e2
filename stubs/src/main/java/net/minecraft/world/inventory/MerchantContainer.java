// Stand-in for the host: MerchantContainer, written from the mod's calls.
package net.minecraft.world.inventory;

public class MerchantContainer {
}
