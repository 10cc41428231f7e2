// Stand-in for the host: a biome, reduced to its precipitation.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public enum Precipitation {
        NONE, RAIN, SNOW
    }

    private final Precipitation precipitation;

    public Biome(Precipitation precipitation) {
        this.precipitation = precipitation;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        return precipitation;
    }
}
