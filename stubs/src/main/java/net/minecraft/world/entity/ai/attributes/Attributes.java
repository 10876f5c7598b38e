// Stand-in for Minecraft's Attributes (not the real code).
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

/**
 * Speed and damage default .1 and 1; Minecraft uses .7, 2.
 */
public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20, 1, 1024);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", .1, 0, 1024);
    public static final Attribute SCALE = new Attribute("scale", 1, .0625, 16);
    public static final Attribute STEP_HEIGHT = new Attribute("step_height", .6, 0, 10);
    public static final Attribute JUMP_STRENGTH = new Attribute("jump_strength", .42, 0, 32);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 1, 0, 2048);
    public static final List<Attribute> ALL = List.of(MAX_HEALTH, MOVEMENT_SPEED, SCALE, STEP_HEIGHT, JUMP_STRENGTH, ATTACK_DAMAGE);
}
