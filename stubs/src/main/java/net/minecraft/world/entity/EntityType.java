// Stand-in for Minecraft's EntityType (not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final String name;
    private final float height;
    private final Factory<T> factory;

    public EntityType(String name, float height, Factory<T> factory) {
        this.name = name;
        this.height = height;
        this.factory = factory;
    }

    /**
     * Ignores the spawn reason. Types built with a null factory throw NullPointerException here.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
