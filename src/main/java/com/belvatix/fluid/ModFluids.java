package com.belvatix.fluid;

import com.belvatix.compat.DataMapValues;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.ModItems;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/** Registers a fluid type and fluid for every {@link FluidKind}. */
public final class ModFluids {
  private static final DeferredRegister<FluidType> TYPES =
      DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "belvatix");

  private static final DeferredRegister<Fluid> FLUIDS =
      DeferredRegister.create(Registries.FLUID, "belvatix");

  /** Every registered fluid keyed by its {@link FluidKind}. */
  public static final Map<FluidKind, DeferredHolder<Fluid, ? extends Fluid>> ALL = new EnumMap<>(FluidKind.class);

  private static final Map<FluidKind, DeferredHolder<FluidType, FluidType>> FLUID_TYPES = new EnumMap<>(FluidKind.class);

  // Oil is a placeable fluid with source and flowing forms, so it gets BaseFlowingFluid
  // properties built from the oil fluid type registered in the loop below.
  private static final BaseFlowingFluid.Properties OIL_PROPERTIES;
  public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> OIL;
  public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_OIL;
  public static final DeferredHolder<Fluid, TechFluid> STEAM;

  // Register a fluid type for every kind, and a TechFluid for every kind except oil.
  static {
    // Gases get a negative density, and oil at 900 is lighter than the 1000 of other liquids.
    // Steam is set to 373 K and every other kind to 300 K.
    for (FluidKind kind : FluidKind.values()) {
      FluidType.Properties properties = FluidType.Properties.create()
          // Translation key "fluid.belvatix.<id>".
          .descriptionId("fluid.belvatix." + kind.id)
          .density(kind.gas ? -1000 : kind == FluidKind.OIL ? 900 : 1000)
          .temperature(kind == FluidKind.STEAM ? 373 : 300)
          .viscosity(kind.gas ? 200 : kind == FluidKind.OIL ? 3000 : 1000)
          .canSwim(kind == FluidKind.OIL)
          .canDrown(kind == FluidKind.OIL);
      if (kind == FluidKind.OIL) {
        properties.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY);
      }
      FLUID_TYPES.put(kind, TYPES.register(kind.id, () -> new FluidType(properties)));
      // Oil is left out here because it needs separate source and flowing fluids, which are
      // registered after the loop.
      if (kind != FluidKind.OIL) {
        DeferredHolder<FluidType, FluidType> type = FLUID_TYPES.get(kind);
        ALL.put(kind, FLUIDS.register(kind.id, () -> new TechFluid(type)));
      }
    }
    // The method references delay reading OIL and FLOWING_OIL, which are assigned only a few lines
    // below.
    OIL_PROPERTIES = new BaseFlowingFluid.Properties(
        FLUID_TYPES.get(FluidKind.OIL), ModFluids::oil, ModFluids::flowingOil)
        .bucket(() -> ModItems.OIL_BUCKET.get())
        .block(() -> ModBlocks.OIL.get())
        .tickRate(20)
        .levelDecreasePerBlock(2)
        .slopeFindDistance(2);
    OIL = FLUIDS.register("oil", () -> new BaseFlowingFluid.Source(OIL_PROPERTIES));
    FLOWING_OIL = FLUIDS.register("flowing_oil", () -> new BaseFlowingFluid.Flowing(OIL_PROPERTIES));
    ALL.put(FluidKind.OIL, OIL);
    // This unchecked cast holds because every kind except oil was registered as a TechFluid in the
    // loop.
    STEAM = (DeferredHolder<Fluid, TechFluid>) ALL.get(FluidKind.STEAM);
  }

  private static Fluid oil() {
    return OIL.get();
  }

  private static Fluid flowingOil() {
    return FLOWING_OIL.get();
  }

  /* ------------------------------ lookup caches ------------------------------ */

  private static volatile @Nullable Map<Fluid, FluidKind> KINDS;

  /**
   * The {@link FluidKind} of {@code fluid} (mapped back from its still or flowing form), or
   * {@code null} for a fluid we don't register. The fluid-to-kind map is built once on demand,
   * so it never captures a registry value before the game binds it.
   */
  public static @Nullable FluidKind kindOf(Fluid fluid) {
    // Two threads may both build the map. Each build has the same contents, and the volatile write
    // publishes a complete map.
    Map<Fluid, FluidKind> kinds = KINDS;
    if (kinds == null) KINDS = kinds = buildKinds();
    return kinds.get(fluid);
  }

  private static Map<Fluid, FluidKind> buildKinds() {
    Map<Fluid, FluidKind> kinds = new IdentityHashMap<>();
    // Fluids are registry singletons, so lookup by identity is enough. ALL holds only the source
    // form of oil, so the flowing form is added next.
    for (FluidKind kind : FluidKind.values()) kinds.put(get(kind), kind);
    kinds.put(FLOWING_OIL.get(), FluidKind.OIL); // flowing oil maps back to oil
    return kinds;
  }

  /** @see com.belvatix.compat.DataMapValues#combustionEuPerMb */
  public static int fuelValue(Fluid fluid) {
    // Fluids that are not registered here pass 0 as the default to combustionEuPerMb.
    FluidKind kind = kindOf(fluid);
    return DataMapValues.combustionEuPerMb(
        fluid, kind == null ? 0 : kind.fuelValue);
  }

  public static Fluid get(FluidKind kind) {
    // This only works after the registries have bound the holders, because DeferredHolder.get
    // fails before that.
    return ALL.get(kind).get();
  }

  /**
   * Both registers must be attached to the mod bus, or none of the holders ever bind.
   */
  public static void register(IEventBus modEventBus) {
    TYPES.register(modEventBus);
    FLUIDS.register(modEventBus);
  }

  private ModFluids() {}
}
