// Stand-in for the host: the six rotation axes (positive and negative x, y, z).
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Axis {
    public static final Axis XN = new Axis(-1, 0, 0);
    public static final Axis XP = new Axis(1, 0, 0);
    public static final Axis YN = new Axis(0, -1, 0);
    public static final Axis YP = new Axis(0, 1, 0);
    public static final Axis ZN = new Axis(0, 0, -1);
    public static final Axis ZP = new Axis(0, 0, 1);

    private final Vector3f direction;

    private Axis(float x, float y, float z) {
        this.direction = new Vector3f(x, y, z);
    }

    public Quaternionf rotation(float radians) {
        return new Quaternionf().rotationAxis(radians, direction);
    }

    public Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
