// Stand-in for the host: an affine transformation held as a matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class Transformation {
    public static final Transformation IDENTITY = new Transformation(new Matrix4f());

    private final Matrix4f matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }
}
