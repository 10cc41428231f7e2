package com.belvatix.nuclear;

/**
 * Numbers shared by the nuclear machines. Temperatures are in kelvin.
 */
public final class NuclearBalance {
  public static final int HU_PER_KELVIN = 200;

  public static final int AMBIENT_K = 300;

  public static final double LOSS_PER_KELVIN = 0.5;

  // ----- Pebble reactor --------------------------------------------------------------------------

  public static final int URANIUM_PEBBLE_HEAT = 512;

  public static final int URANIUM_PEBBLE_TICKS = 48000;

  public static final int THORIUM_PEBBLE_HEAT = 256;

  public static final int THORIUM_PEBBLE_TICKS = 96000;

  /**
   * 4 × 5 = 20 ticks.
   */
  public static final int PEBBLE_FEED_TICKS = 4 * 5;

  public static final int PEBBLE_CYCLE_TICKS = 20;

  /** Temperature past which the core throttles linearly, down to no power at {@link #PEBBLE_MAX_K}. */
  public static final int PEBBLE_THROTTLE_K = 1100;

  public static final int PEBBLE_MAX_K = 1500;

  public static final int PEBBLE_COOLANT_MIN_K = 900;

  public static final int HEAT_PER_HELIUM = 32;

  // ----- Molten salt reactor ---------------------------------------------------------------------

  public static final int FUEL_SALT_HEAT_PER_MB = 16384;

  /** Millibuckets of fuel salt burned per tick at full power. */
  public static final int FUEL_SALT_FLOW = 2;

  /** Millibuckets of blanket salt bred per tick at full power. */
  public static final int BLANKET_SALT_FLOW = 2;

  /** Temperature past which the core throttles linearly, down to no power at {@link #SALT_MAX_K}. */
  public static final int SALT_THROTTLE_K = 1000;

  public static final int SALT_MAX_K = 1300;

  public static final int SALT_COOLANT_MIN_K = 800;

  /** Heat each millibucket of coolant salt carries away. */
  public static final int HEAT_PER_COOLANT_SALT = 64;

  /**
   * 16 × 4 × 16 = 1024 per tick.
   */
  public static final int EXCHANGER_HOT_HELIUM_PER_TICK = 16 * 4 * 16;

  public static final int EXCHANGER_HOT_SALT_PER_TICK = 512;

  /** Half-life of irradiated blanket salt in the decay tank. */
  public static final int DECAY_HALF_LIFE_TICKS = 6000;

  /** Capacity of each of the decay tank's two tanks, in millibuckets. */
  public static final int DECAY_TANK_CAPACITY = 32_000;

  private NuclearBalance() {}

  /** Full power up to {@code throttleK}, falling linearly to none at {@code maxK}. */
  public static double throttle(double kelvin, int throttleK, int maxK) {
    // maxK should exceed throttleK. If they are equal, any kelvin above them yields 0 through the
    // clamp. With 1000 K and 1300 K, a core at 1150 K gives 0.5.
    if (kelvin <= throttleK) {
      return 1.0;
    }
    return Math.clamp((maxK - kelvin) / (maxK - throttleK), 0.0, 1.0);
  }

  /** Total heat of a burn giving {@code heatPerTick} for {@code ticks} ticks. */
  public static long pebbleHeat(int heatPerTick, int ticks) {
    // Widened before multiplying, so long burns cannot overflow int. For example, 512 × 48000 =
    // 24,576,000.
    return heatPerTick * (long) ticks;
  }
}
