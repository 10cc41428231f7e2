package com.belvatix.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;

/**
 * Oceans and beaches give sea water, rivers river water, and swamps dirty
 * water; everything else gives ordinary water.
 */
public final class WaterKinds {
  /** The water of the biome at {@code pos}. */
  public static Fluid at(ServerLevel level, BlockPos pos) {
    return forBiome(level.getBiome(pos));
  }

  /** The water a biome gives. */
  public static Fluid forBiome(Holder<Biome> biome) {
    // The first matching tag wins, so a biome tagged as both ocean and river gives sea water.
    if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH)
        || biome.is(BiomeTags.IS_DEEP_OCEAN))
      return ModFluids.get(FluidKind.SEA_WATER);
    if (biome.is(BiomeTags.IS_RIVER))
      return ModFluids.get(FluidKind.RIVER_WATER);
    if (biome.is(Tags.Biomes.IS_SWAMP))
      return ModFluids.get(FluidKind.DIRTY_WATER);
    return Fluids.WATER;
  }

  /** The biome's water in place of plain water a pump has pulled up; every
      other fluid is returned unchanged. */
  public static Fluid pumped(ServerLevel level, BlockPos pos, Fluid fluid) {
    // isSame also matches flowing water, so it is replaced just like a source.
    return fluid.isSame(Fluids.WATER) ? at(level, pos) : fluid;
  }

  private WaterKinds() {}
}
