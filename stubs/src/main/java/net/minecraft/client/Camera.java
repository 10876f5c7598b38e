// Stand-in for Minecraft's Camera (not the real code).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;

    public void setup(Entity entity, CameraType type) {
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        position = entity.position().add(0, 1.62, 0);
        if (type.isFirstPerson()) return;
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        position = position.add(look.scale(-getMaxZoom(4.0F)));
    }

    /**
     * Returns the distance unchanged; Minecraft's camera shortens it when blocks lie between the
     * eye and the camera.
     */
    protected float getMaxZoom(float distance) {
        return distance;
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot),
                (float) -Math.toRadians(xRot), 0);
    }
}
