/*
 * Adds and removes two transient attribute modifiers with fixed ids. They raise an entity's step
 * height by a flat 0.45 and its jump strength by a flat 0.045.
 */
package dev.telsaro;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ArenaMovement {
    private static final Identifier STEP = Identifier.parse("telsaro:arena_step");
    private static final Identifier JUMP = Identifier.parse("telsaro:arena_jump");

    public static void apply(LivingEntity e) {
        AttributeInstance s = e.getAttribute(Attributes.STEP_HEIGHT), j = e.getAttribute(Attributes.JUMP_STRENGTH);
        // The hasModifier checks make repeat calls harmless. An entity that lacks either attribute
        // simply skips that modifier.
        if (s != null && !s.hasModifier(STEP)) s.addTransientModifier(new AttributeModifier(STEP, 0.45, AttributeModifier.Operation.ADD_VALUE));
        if (j != null && !j.hasModifier(JUMP)) j.addTransientModifier(new AttributeModifier(JUMP, 0.045, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Removes the modifiers by id, so it can be called whether or not apply ran.
     */
    public static void clear(LivingEntity e) {
        AttributeInstance s = e.getAttribute(Attributes.STEP_HEIGHT);
        if (s != null) s.removeModifier(STEP);
        AttributeInstance j = e.getAttribute(Attributes.JUMP_STRENGTH);
        if (j != null) j.removeModifier(JUMP);
    }
}
