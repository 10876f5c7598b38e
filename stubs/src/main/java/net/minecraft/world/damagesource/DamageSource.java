// Stand-in for Minecraft's DamageSource (not the real code).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity getEntity) {
    public static DamageSource generic() {
        return new DamageSource("generic", null);
    }
}
