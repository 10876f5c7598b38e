// Stand-in for Minecraft's InterpolationHandler (not the real code): the client view already follows the server.
package net.minecraft.world.entity;

public final class InterpolationHandler {
    public void interpolate() {
    }
}
