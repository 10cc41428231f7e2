package com.belvatix.fluid;

/** One pipe size: its block id suffix, name prefix, throughput factor, wall
    thickness and item throughput. */
public enum PipeSize {
  /**
   * Each size up doubles the factor, adds one pixel of thickness and quadruples the items per
   * second.
   */
  TINY("tiny", "Tiny ", 0.25, 2.5, 4),
  SMALL("small", "Small ", 0.5, 3.5, 16),
  NORMAL("", "", 1, 4.5, 64),
  LARGE("large", "Large ", 2, 5.5, 256),
  HUGE("huge", "Huge ", 4, 6.5, 1024);

  public final String suffix;
  /** Prepended to the type's display name ("Large " + "Steel Fluid Pipe"); the
      normal size has none. */
  public final String namePrefix;
  public final double factor;
  /** The pipe's thickness, in pixels. */
  public final double thickness;
  /** The items per second a cargo pipe of this size carries. */
  public final int itemsPerSecond;

  PipeSize(String suffix, String namePrefix, double factor, double thickness, int itemsPerSecond) {
    this.suffix = suffix;
    this.namePrefix = namePrefix;
    this.factor = factor;
    this.thickness = thickness;
    this.itemsPerSecond = itemsPerSecond;
  }

  /** The block id for the type at this size: the normal size keeps the base id,
      every other size appends its suffix. */
  public String blockId(PipeType type) {
    // NORMAL has an empty suffix and keeps the base id. LARGE steel gives
    // "steel_fluid_pipe_large".
    return suffix.isEmpty() ? type.blockId : type.blockId + "_" + suffix;
  }

  /** The type's mB/t at this size: floor(base * factor). */
  public int mbPerTick(PipeType type) {
    // The cast truncates: wood at tiny gives 50 * 0.25 = 12.5, which becomes 12.
    return (int) (type.mbPerTick * factor);
  }
}
