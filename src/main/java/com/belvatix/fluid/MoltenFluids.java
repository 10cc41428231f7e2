package com.belvatix.fluid;

import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * A molten fluid for every meltable metal {@link com.belvatix.material.Materials material}.
 */
public final class MoltenFluids {
  private static final DeferredRegister<FluidType> TYPES =
      DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "belvatix");
  private static final DeferredRegister<Fluid> FLUIDS =
      DeferredRegister.create(Registries.FLUID, "belvatix");

  /** One ingot-equivalent of fluid. */
  public static final int INGOT = 144;

  /**
   * The LinkedHashMap keeps the order of Materials.ALL, so registration and iteration follow the
   * material list.
   */
  public static final Map<TechMaterial, DeferredHolder<Fluid, TechFluid>> ALL = new LinkedHashMap<>();

  static {
    for (TechMaterial m : Materials.ALL) {
      if (!melts(m)) continue;
      String id = id(m);
      // The temperature rises with blast heat. For example, a blastHeat of 500 gives 1800. The
      // density of 3000 is three times that of water.
      DeferredHolder<FluidType, FluidType> type = TYPES.register(id, () -> new FluidType(
          FluidType.Properties.create()
              .descriptionId("fluid.belvatix." + id)
              .density(3000).viscosity(6000).temperature(1300 + m.blastHeat())
              .lightLevel(10)));
      ALL.put(m, FLUIDS.register(id, () -> new TechFluid(type)));
    }
  }

  /** True for metals other than tin and polymers. */
  public static boolean melts(TechMaterial m) {
    // Tin is excluded by its id string, so renaming that material changes whether it melts.
    return m.type() == TechMaterial.Type.METAL && !m.id().equals("tin") && !m.polymer();
  }

  /** The registry id of a material's molten fluid. */
  public static String id(TechMaterial m) {
    return "molten_" + m.id();
  }

  /** The molten fluid for a material, or {@code null} if it doesn't melt. */
  public static @Nullable Fluid get(TechMaterial m) {
    DeferredHolder<Fluid, TechFluid> holder = ALL.get(m);
    // The result is null for every material that melts() rejects, because only melting materials
    // are put in ALL.
    return holder == null ? null : holder.get();
  }

  public static void register(IEventBus modEventBus) {
    TYPES.register(modEventBus);
    FLUIDS.register(modEventBus);
  }

  private MoltenFluids() {}
}
