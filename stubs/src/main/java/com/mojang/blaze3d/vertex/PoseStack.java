// Stand-in for Minecraft's PoseStack (not the real code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Only a position matrix per pose, while Minecraft's Pose also keeps a normal matrix that rotation
 * and scaling update.
 */
public class PoseStack {
    private final ArrayDeque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public record Pose(Matrix4f pose) {
        public Vector3f apply(float x, float y, float z) {
            return pose.transformPosition(new Vector3f(x, y, z));
        }
    }

    public Pose last() {
        return stack.peek();
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void mulPose(Quaternionf q) {
        last().pose().rotate(q);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }
}
