// Stand-in for Minecraft's VertexConsumer (not the real code).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    /**
     * Discards the colour; Minecraft's consumers store it.
     */
    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setLineWidth(float width) {
        return this;
    }
}
