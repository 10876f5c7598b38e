// Stand-in for Minecraft's Transformation (not the real code).
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Keeps the parts only; Minecraft's class also builds a matrix.
 */
public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
    public static final Transformation IDENTITY = new Transformation(null, null, null, null);

    public Transformation {
        translation = translation == null ? new Vector3f() : translation;
        leftRotation = leftRotation == null ? new Quaternionf() : leftRotation;
        scale = scale == null ? new Vector3f(1) : scale;
        rightRotation = rightRotation == null ? new Quaternionf() : rightRotation;
    }
}
