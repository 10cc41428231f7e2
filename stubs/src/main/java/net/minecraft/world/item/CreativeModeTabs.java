// Stand-in for the host: CreativeModeTabs, written from the mod's calls.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
