package com.belvatix.fluid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The fluid shape a pipe shows for its connections: a single full-length box for a straight
 * run along one axis, otherwise a core plus an arm towards every connected side.
 */
public final class PipeFluidShape {
  /** Inner and outer edges of the fluid core, in block units. */
  public static final float LO = 0.378125F, HI = 0.621875F;

  /** One fluid box. {@code skip} is the bitmask ({@code 1 << dir.ordinal()}) of the faces
      this box reaches, so renderers can cull per face from it. */
  public record Box(float x0, float y0, float z0, float x1, float y1, float z1, int skip) {}

  // Indexed by the six-bit connection mask ({@code 1 << dir.ordinal()} per side).
  private static final List<List<Box>> BOXES = new ArrayList<>(64);

  static {
    // All 64 connection masks are built once here, so boxes() is only a list lookup. List.copyOf
    // makes each shared list unmodifiable.
    for (int arms = 0; arms < 64; arms++)
      BOXES.add(List.copyOf(shape(arms)));
  }

  /** The fluid boxes for a six-bit connection mask. */
  public static List<Box> boxes(int arms) {
    // arms must lie in 0..63; any other value throws IndexOutOfBoundsException.
    return BOXES.get(arms);
  }

  /** The connection bitmask a pipe block's six direction properties leave open. */
  public static int arms(BlockState state) {
    int arms = 0;
    for (Direction direction : Direction.values()) {
      BooleanProperty arm = PipeBlock.PROPERTY_BY_DIRECTION.get(direction);
      // A state that lacks a direction property counts that side as unconnected instead of
      // throwing.
      if (state.hasProperty(arm) && state.getValue(arm))
        arms |= 1 << direction.ordinal();
    }
    return arms;
  }

  // A straight run along one axis becomes a single full-length box; anything else is the core
  // plus an arm per connected side.
  private static List<Box> shape(int arms) {
    List<Box> boxes = new ArrayList<>();
    for (Direction.Axis axis : Direction.Axis.values()) {
      // This is the mask of both faces of the axis. With ordinals DOWN 0, UP 1, NORTH 2, SOUTH 3,
      // WEST 4, EAST 5, Y gives 0b000011 = 3, Z gives 12 and X gives 48.
      int both = ends(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
      // Only an exact two-ended run takes the single box. A lone end, or any extra side, falls
      // through to core plus arms.
      if (arms != both)
        continue;
      switch (axis) {
        case X -> boxes.add(new Box(0, LO, LO, 1, HI, HI, both));
        case Y -> boxes.add(new Box(LO, 0, LO, HI, 1, HI, both));
        case Z -> boxes.add(new Box(LO, LO, 0, HI, HI, 1, both));
      }
      return boxes;
    }
    // The core carries the whole connection mask. With no connections it is the only box.
    boxes.add(new Box(LO, LO, LO, HI, HI, HI, arms));
    for (Direction dir : Direction.values()) {
      if ((arms & (1 << dir.ordinal())) == 0)
        continue;
      float x0 = LO, y0 = LO, z0 = LO, x1 = HI, y1 = HI, z1 = HI;
      switch (dir) {
        case DOWN -> { y0 = 0; y1 = LO; }
        case UP -> { y0 = HI; y1 = 1; }
        case NORTH -> { z0 = 0; z1 = LO; }
        case SOUTH -> { z0 = HI; z1 = 1; }
        case WEST -> { x0 = 0; x1 = LO; }
        case EAST -> { x0 = HI; x1 = 1; }
      }
      // An arm's mask holds both faces of its axis, not only the face it reaches; UP gives 3.
      boxes.add(new Box(x0, y0, z0, x1, y1, z1, ends(dir)));
    }
    return boxes;
  }

  private static int ends(Direction direction) {
    return (1 << direction.ordinal()) | (1 << direction.getOpposite().ordinal());
  }

  private PipeFluidShape() {}
}
