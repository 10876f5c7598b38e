/*
 * XP orb spawned by a run that floats in place without gravity, carries a hidden marker name and
 * the arena tag, and is never saved. Its tick runs only the base entity update, touching it does
 * nothing, and its value can be changed in place.
 */
package dev.telsaro;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Run-owned XP orb: it hangs in place, is never collected by touch and is never saved. */
public final class RunExperienceOrb extends ExperienceOrb {
    public static final String MARKER = "Telsaro XP";

    public RunExperienceOrb(ServerLevel level, Vec3 position, int value) {
        super(level, position, Vec3.ZERO, value);
        setNoGravity(true);
        setCustomName(Component.literal(MARKER));
        setCustomNameVisible(false);
        addTag(Arena.ENTITY_TAG);
    }

    public void setValue(int value) {
        // Writes the synced value entry directly, so the orb's worth changes without spawning a
        // new orb.
        getEntityData().set(DATA_VALUE, value);
    }

    @Override
    public void tick() {
        // Calls only the base entity tick, so the movement and player-seeking logic of the parent
        // tick never runs.
        baseTick();
    }

    @Override
    public void playerTouch(Player player) {}

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
