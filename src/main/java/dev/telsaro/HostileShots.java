/*
 * Simulates hostile projectiles itself instead of using vanilla arrow physics. fan spawns
 * display-only arrows and records each one's velocity, damage, source and expiry tick. tick moves
 * each arrow along a terrain-clipped segment, tests that segment against the player, and removes
 * the shot on a hit, terrain contact, expiry or leaving the ±50 area. fired and hits count spawned
 * shots and shots that actually damaged the player.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.phys.Vec3;

public final class HostileShots
{
    /**
     * expires is measured in run ticks; velocity is the distance travelled per tick.
     */
    private record Shot(Arrow visual, Vec3 velocity, double damage, String source, int expires){}
    private final Run run;
    private final List<Shot> shots = new ArrayList<>();
    public int fired;
    public int hits;

    HostileShots(Run run){ this.run = run; }
    public int size(){ return shots.size(); }

    public void fan(Vec3 origin, Vec3 aim, int count, double spread, double speed, double damage, String source, boolean boss)
    {
        // Live shots are capped at 40 for bosses and 24 otherwise; shots beyond the cap are
        // silently not spawned.
        for (int i = 0; i < count && shots.size() < (boss ? 40 : 24); i++)
        {
            // The angles are centred on the aim. For example, count 3 with spread 0.2 gives -0.2,
            // 0 and 0.2, and count 1 gives 0.
            double angle = (i - (count - 1) / 2.0) * spread;
            // Rotates the aim about the vertical axis while keeping its y, then normalizes and
            // scales to speed.
            Vec3 v = new Vec3(aim.x * Math.cos(angle) - aim.z * Math.sin(angle), aim.y, aim.x * Math.sin(angle) + aim.z * Math.cos(angle)).normalize().scale(speed);
            // Purely visual arrow: vanilla movement is skipped, its position is driven by tick() below.
            Arrow arrow = new Arrow(EntityTypes.ARROW, run.level) { public void tick(){ baseTick(); } public boolean shouldBeSaved(){ return false; } };
            arrow.setNoPhysics(true);
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            arrow.setPos(origin);
            arrow.setNoGravity(true);
            arrow.setSilent(true);
            arrow.addTag(Arena.ENTITY_TAG);
            arrow.setYRot((float)Math.toDegrees(Math.atan2(v.x, v.z)));
            arrow.setXRot((float)Math.toDegrees(Math.atan2(v.y, Combat.horizontal(v).length())));
            arrow.setDeltaMovement(v);
            run.level.addFreshEntity(arrow);
            shots.add(new Shot(arrow, v, damage, source, run.ticks + 90));
            fired++;
        }
    }

    public void tick()
    {
        Iterator<Shot> iterator = shots.iterator();
        while (iterator.hasNext())
        {
            Shot shot = iterator.next();
            Vec3 a = shot.visual.position();
            Vec3 intended = a.add(shot.velocity);
            // clip shortens the step where it meets terrain. An end point that falls short of the
            // intended one by more than a tiny tolerance counts as a terrain hit.
            Vec3 b = Arena.clip(a, intended);
            boolean terrainHit = b.distanceToSqr(intended) > 1.0E-5;
            // The target point sits 0.8 above the player's feet. A squared distance under 0.36
            // means passing within 0.6 blocks.
            boolean hit = Combat.segmentDistanceSquared(run.player.position().add(0, 0.8, 0), a, b) < 0.36;
            if (hit && run.damagePlayer(shot.source, shot.damage, a))hits++;
            if (hit || terrainHit || run.ticks >= shot.expires || Math.abs(b.x) > 50 || Math.abs(b.z) > 50)
            {
                shot.visual.discard();
                iterator.remove();
                continue;
            }
            // The position is set here each tick, because the arrow's own tick only runs baseTick.
            shot.visual.setPos(b);
            shot.visual.setDeltaMovement(shot.velocity);
        }
    }

    public void pause(boolean paused)
    {
        for (Shot shot : shots)
        {
            shot.visual.setDeltaMovement(paused ? Vec3.ZERO : shot.velocity);
            // The motion packet goes straight to the run's player, so their client stops or
            // resumes moving the arrow.
            run.player.connection.send(new ClientboundSetEntityMotionPacket(shot.visual));
        }
    }

    public void clear(){ shots.forEach(s -> s.visual.discard()); shots.clear(); }
}
