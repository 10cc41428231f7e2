// Stand-in for the host: WeatherData, written from the mod's calls.
package net.minecraft.world.level.saveddata;

public class WeatherData {
}
