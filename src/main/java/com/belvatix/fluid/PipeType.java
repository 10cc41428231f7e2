package com.belvatix.fluid;

/**
 * The fluid pipe tiers, each with its block id, display name, material, base
 * mB/t and color, and the hazards it withstands.
 */
public enum PipeType {
  /**
   * Colors are 0xRRGGBB with no alpha. From steel to naquadah the metal tiers double their base
   * mB/t each step, 1200 up to 19200.
   */
  BRONZE("bronze_fluid_pipe", "Bronze Fluid Pipe", "bronze", 400, 0xFF9020),
  STEEL("steel_fluid_pipe", "Steel Fluid Pipe", "steel", 1200, 0x808080),
  STAINLESS_STEEL("stainless_steel_fluid_pipe", "Stainless Steel Fluid Pipe", "stainless_steel", 2400, 0xC8C8DC),
  TITANIUM("titanium_fluid_pipe", "Titanium Fluid Pipe", "titanium", 4800, 0xDCA0F0),
  TUNGSTENSTEEL("tungstensteel_fluid_pipe", "Tungstensteel Fluid Pipe", "tungstensteel", 9600, 0x646478),
  PVC("polyvinyl_chloride_fluid_pipe", "PVC Fluid Pipe", "polyvinyl_chloride", 1800, 0xD7E6E6),
  PTFE("polytetrafluoroethylene_fluid_pipe", "PTFE Fluid Pipe", "polytetrafluoroethylene", 3600, 0x646464),
  WOOD("wood_fluid_pipe", "Wooden Fluid Pipe", "wood", 50, 0x9A7040),
  NAQUADAH("naquadah_fluid_pipe", "Naquadah Fluid Pipe", "naquadah", 19200, 0x283220);

  /** Channel counts of the multi-channel pipe variants. */
  public static final int QUADRUPLE = 4, NONUPLE = 9;

  /** Every tier but bronze, steel and wood carries acids without corroding. */
  public boolean carriesAcids() { return this != BRONZE && this != STEEL && this != WOOD; }

  /** Every tier but the plastic ones and wood carries hot fluids without melting. */
  public boolean carriesHot() { return this != PVC && this != PTFE && this != WOOD; }

  /** Only tungstensteel and naquadah carry plasma. */
  public boolean carriesPlasma() { return this == TUNGSTENSTEEL || this == NAQUADAH; }

  /** The tiers that carry cryogenic fluids without cracking. */
  public boolean carriesCryo() {
    // Bronze, steel, PVC and wood are the tiers that crack on cryogenic fluids.
    return this == STAINLESS_STEEL || this == TITANIUM || this == TUNGSTENSTEEL
        || this == PTFE || this == NAQUADAH;
  }

  /** Every tier but bronze and wood holds gases without leaking. */
  public boolean gasProof() { return this != BRONZE && this != WOOD; }

  public final String blockId;
  public final String displayName;
  public final String materialId;
  public final int mbPerTick;
  /** The tint the tier is painted with. */
  public final int color;

  PipeType(String blockId, String displayName, String materialId, int mbPerTick, int color) {
    this.blockId = blockId;
    this.displayName = displayName;
    this.materialId = materialId;
    this.mbPerTick = mbPerTick;
    this.color = color;
  }

  /** The block id of the tier's multi-channel pipe: nonuple for 9 channels,
      quadruple otherwise. */
  public String multiBlockId(int channels) {
    // Any count other than 9 gives quadruple, so 2 channels gives "quadruple_bronze_fluid_pipe".
    return (channels == 9 ? "nonuple_" : "quadruple_") + blockId;
  }
}
