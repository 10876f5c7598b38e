/*
 * Runs the server side of combat in an arena run: it spawns enemies, moves them, makes them
 * attack, fires the player's weapons and applies damage. The spawned mobs have no AI, no gravity
 * and cannot be hurt by vanilla damage, so this code owns their positions and health. tick()
 * rebuilds the spatial grid and walks each ordinary enemy through special, elite or normal
 * movement and contact damage. It then rebuilds the grid, fires each weapon whose clock is due,
 * advances projectiles, relics and queued bolts, and prunes dead enemies. All damage goes through
 * hit(), which queues killed mobs for discard once feedback has been flushed.
 */
package dev.telsaro;

import com.mojang.math.Transformation;

import dev.telsaro.Content.Weapon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Enemy AI and weapon damage. The server is the only authority. */
public final class Combat {
    private final Run run;
    /**
     * Built with this instance; tick() ticks it after projectiles, and resetClocks() resets its
     * clocks.
     */
    public final RelicCombat relics;

    /**
     * Picks the entity type in spawnKind and the behaviour in specialAttack. Creepers fuse and
     * explode, skeletons shoot and keep their distance, and spiders always walk straight at the
     * player.
     */
    public enum Kind { ZOMBIE, SKELETON, SPIDER, CREEPER }

    /**
     * Per-mob combat state. health here is authoritative and is copied onto the mob by hit(). The
     * *Until and next* fields are absolute run tick values compared against run.ticks.
     */
    public static final class Enemy {
        public final Mob mob;
        public final boolean elite;
        public boolean finalBoss;
        public boolean stageBoss;
        public final double speed;
        public final double damage;
        public double maxHealth;
        public Kind kind = Kind.ZOMBIE;
        /**
         * Can go below zero, because hit() subtracts the full damage; alive() treats anything at
         * or below zero as dead.
         */
        public double health;
        /**
         * Movement runs at 75% speed while run.ticks is below this value; evolved aura hits set it
         * 20 ticks ahead.
         */
        public int slowedUntil;
        /**
         * Zero means no windup is running; otherwise it is the tick on which the creeper blast or
         * elite slam resolves.
         */
        public int windupUntil;
        public int recoveryUntil;
        /**
         * Tick of the skeleton's next arrow; crit particles warn from 12 ticks before it.
         */
        public int nextShot;
        public boolean spider;
        public boolean veteran;
        /**
         * Elite position captured when the windup starts, so the slam lands there even if the
         * player moves away.
         */
        public Vec3 strikePoint;
        /**
         * Added to every walking step, then decayed to 62% each tick in tick().
         */
        Vec3 knockback = Vec3.ZERO;
        /**
         * Limits the hurt flash to at most once every 6 ticks.
         */
        int nextFlash;
        Enemy(Mob mob, boolean elite, double speed, double damage, double health) {
            this.mob = mob;
            this.elite = elite;
            this.speed = speed;
            this.damage = damage;
            this.health = this.maxHealth = health;
        }
        public boolean alive() {
            return health > 0 && !mob.isRemoved();
        }
        /**
         * Aim, visibility and distance point: 0.8 above the feet, or 0.6 for the final boss.
         */
        public Vec3 center() {
            return mob.position().add(0, finalBoss ? .6 : .8, 0);
        }
    }

    /**
     * Moved only by tickProjectiles; the visual entity just follows pos. hit holds the UUIDs
     * already damaged, so a piercing shot hurts each enemy once. pierce counts the hits left.
     */
    private static final class Projectile {
        final Weapon weapon;
        final boolean evolved;
        final double damage;
        final double radius;
        final Entity visual;
        /**
         * Locked aim point; the storm trident strikes here when it passes within 1 block of it.
         */
        Vec3 target;
        /**
         * Path length so far; arrows end once it reaches 24.
         */
        double travelled;

        final Set<UUID> hit = new HashSet<>();
        Vec3 pos;
        Vec3 velocity;
        int age;
        int pierce;

        Projectile(Weapon weapon, boolean evolved, double damage, double radius, Vec3 pos,
        Vec3 velocity, int pierce, Entity visual) {
            this.weapon = weapon;
            this.evolved = evolved;
            this.damage = damage;
            this.radius = radius;
            this.pos = pos;
            this.velocity = velocity;
            this.pierce = pierce;
            this.visual = visual;
        }
    }

    /**
     * Also holds bosses and dead entries; dead ones are removed at the end of tick().
     */
    public final List<Enemy> enemies = new ArrayList<>();
    private final List<Projectile> projectiles = new ArrayList<>();
    /**
     * Tick on which each weapon may next fire; a weapon seen for the first time gets run.ticks +
     * 4.
     */
    private final EnumMap<Weapon, Integer> nextAttack = new EnumMap<>(Weapon.class);
    /**
     * Indexed by x/z only. Queries see positions as of the last rebuild, which is why tick()
     * rebuilds twice.
     */
    private final SpatialGrid<Enemy> grid = new SpatialGrid<>(e -> e.mob.getX(), e -> e.mob.getZ());
    /**
     * Reused buffer filled by queryInto. Each call overwrites it, castStorm's scoring included.
     */
    private final List<Enemy> neighbors = new ArrayList<>(40);
    /**
     * Count of enemy checks made this tick, passed to metrics together with the tick time.
     */
    private long candidates;
    /**
     * Weapons whose pre-fire network notice has been sent for the current cooldown; an entry is
     * removed when the weapon fires.
     */
    private final EnumSet<Weapon> prepared = EnumSet.noneOf(Weapon.class);
    /**
     * A delayed lightning strike, run by tick() on or after tick due.
     */
    private record Bolt(Vec3 point, double damage, double radius, boolean chains, int due) {}
    private final List<Bolt> bolts = new ArrayList<>();
    private int nextThunder;
    /**
     * Start tick of the 20-tick window in which whip healing is capped at 2 and aura healing at 1.
     */
    private int healWindow;
    public int auraPulse;
    // Killed mobs are discarded at the end of the tick, after feedback has been flushed.
    private final List<Mob> deadVisuals = new ArrayList<>();
    private double whipHealing;
    private double auraHealing;
    public int lightningStrikes, arrowsFired, tridentsFired;

    Combat(Run run) {
        this.run = run;
        relics = new RelicCombat(run, this);
    }
    List<Enemy> nearby(Vec3 point, double radius) { return grid.query(point.x, point.z, radius); }

    /**
     * Tries up to 40 random points around the player and returns the first one inside the ±46
     * square, snapped to the ground, or null. With a sector, the angle is sector ±0.25 rad. In the
     * first 240 ticks it is yaw + π/2 ±0.65 rad, which matches aimDirection's facing, so points
     * land 9–15 blocks in front. Later, points land 18–28 blocks away at any angle.
     */
    Vec3 spawnPoint(Double sector) {
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = sector != null ? sector + (run.random.nextDouble() - .5) * .5
            : run.ticks < 240 ? Math.toRadians(run.player.getYRot()) + Math.PI / 2 + (run.random.nextDouble() - .5) * 1.3
            : run.random.nextDouble() * Math.PI * 2;
            double radius = run.ticks < 240 ? 9 + run.random.nextDouble() * 6 : 18 + run.random.nextDouble() * 10;
            Vec3 point = run.player.position().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            if (Math.abs(point.x) < 46 && Math.abs(point.z) < 46) return Arena.ground(point);
        }
        return null;
    }

    public Enemy spawn(boolean elite) {
        Vec3 point = spawnPoint(null);
        // Returns null without spawning when no point fits in the arena.
        return point == null ? null : spawnAt(elite, false, point);
    }

    /**
     * Spawns at most `available` spiders, all from one random sector so they arrive as a pack.
     * Example: density 100, maxEnemies 150, eliteCap 5, 80 enemies, 6 live spiders gives
     * ordinaryLimit min(100, 144) = 100 and available min(20, 15 − 6) = 9. A zero or negative
     * result spawns none.
     */
    public void spawnSpiders(int count) {
        long existing = enemies.stream().filter(e -> e.spider && e.alive()).count();
        int ordinaryLimit = Math.min(run.manager.config.density(run.ticks),
            run.manager.config.maxEnemies - run.manager.config.eliteCap(run.ticks) - 1);
        int available = Math.min(ordinaryLimit - enemies.size(),
            (int) (run.manager.config.density(run.ticks) * .15) - (int) existing);
        double sector = run.random.nextDouble() * Math.PI * 2;
        for (int i = 0; i < Math.min(count, available); i++) {
            Vec3 point = spawnPoint(sector);
            if (point != null) spawnAt(false, true, point);
        }
    }

    Enemy spawnAt(boolean elite, Vec3 point) { return spawnAt(elite, false, point); }
    /**
     * Only ordinary non-spider spawns after tick 1200 roll a kind. Below .12 gives a skeleton
     * while fewer than 36 non-boss skeletons exist. .12 to .20 gives a creeper from tick 2400. A
     * roll below .12 with the skeleton cap reached stays a zombie.
     */
    Enemy spawnAt(boolean elite, boolean spider, Vec3 point) {
        Kind kind = spider ? Kind.SPIDER : Kind.ZOMBIE;
        if (!elite && !spider && run.ticks >= 1200) {
            double roll = run.random.nextDouble();
            if (roll < .12 && enemies.stream().filter(e -> e.kind == Kind.SKELETON && !e.stageBoss).count() < 36)
                kind = Kind.SKELETON;
            else if (roll < .20 && roll >= .12 && run.ticks >= 2400) kind = Kind.CREEPER;
        }
        return spawnKind(elite, kind, point);
    }

    /**
     * The mob is set up with no AI, no gravity, silent and invulnerable, so vanilla movement and
     * damage never act on it. This class drives it from then on. Returns null, tracking nothing,
     * if creation or adding to the level fails.
     */
    Enemy spawnKind(boolean elite, Kind kind, Vec3 point) {
        int minute = run.ticks / 1200;
        boolean spider = kind == Kind.SPIDER;
        EntityType<? extends Mob> type = switch (kind) {
            case ZOMBIE -> EntityTypes.ZOMBIE; case SKELETON -> EntityTypes.SKELETON;
            case SPIDER -> EntityTypes.SPIDER; case CREEPER -> EntityTypes.CREEPER;
        };
        Mob mob = type.create(run.level, EntitySpawnReason.EVENT);
        if (mob == null) return null;
        mob.snapTo(point.x, ArenaTerrain.height(point.x, point.z), point.z, 0, 0);
        mob.addTag(Arena.ENTITY_TAG);
        mob.setNoAi(true);
        mob.setSilent(true);
        mob.setNoGravity(true);
        mob.setInvulnerable(true);
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        mob.setBaby(false);
        // Only ordinary zombies can become veterans.
        boolean veteran = !elite && kind == Kind.ZOMBIE && run.random.nextDouble() < run.manager.config.veteranChance(run.ticks);
        // Health multipliers are checked in order: spider .65, then veteran 2.5, then skeleton
        // .75. Example: a base of 20 gives a veteran 50 and a spider 13.
        double hp = run.manager.config.enemyHealth(run.ticks, elite) * (spider ? .65 : veteran ? 2.5 : kind == Kind.SKELETON ? .75 : 1);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(hp);
        mob.setHealth((float) hp);
        if (veteran) {
            mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(minute >= 5 ? Items.IRON_CHESTPLATE : Items.CHAINMAIL_CHESTPLATE));
        }
        if (kind == Kind.SKELETON) mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        if (elite) {
            // The scale attribute may be missing, so it is checked before use.
            if (mob.getAttribute(Attributes.SCALE) != null) mob.getAttribute(Attributes.SCALE).setBaseValue(1.35);
            mob.setGlowingTag(true);
            // This fixed name is replaced by a health readout the first time hit() damages the
            // elite.
            mob.setCustomName(Component.literal("Armored Zombie"));
            mob.setCustomNameVisible(true);
            if (kind == Kind.ZOMBIE) {
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            }
        }
        if (!run.level.addFreshEntity(mob)) return null;
        // Speed is ×1.65 for spiders and ×.92 for veterans; damage is ×1.5 for veterans.
        Enemy enemy = new Enemy(mob, elite, run.manager.config.enemySpeed(run.ticks, elite) * (spider ? 1.65 : veteran ? .92 : 1),
            run.manager.config.enemyDamage(run.ticks, elite) * (veteran ? 1.5 : 1), hp);
        enemy.spider = spider;
        enemy.veteran = veteran;
        enemy.kind = kind;
        // A skeleton's first shot comes 45–84 ticks after it spawns.
        enemy.nextShot = run.ticks + 45 + run.random.nextInt(40);
        enemies.add(enemy);
        return enemy;
    }
    /**
     * Returns true when it has handled the enemy this tick; tick() then skips normal walking and
     * contact damage.
     */
    private boolean specialAttack(Enemy e, Vec3 toward) {
        if (e.kind == Kind.CREEPER) {
            // Primes within 2.8 blocks horizontally (7.84 = 2.8²) and 2 vertically, with a 28-tick
            // fuse. While primed, the creeper stands still and the fuse cannot be cancelled.
            if (e.windupUntil == 0 && toward.lengthSqr() < 7.84 && Math.abs(e.mob.getY() - run.player.getY()) < 2) {
                e.windupUntil = run.ticks + 28;
                run.sound(SoundEvents.CREEPER_PRIMED, .25F, 1);
            }
            if (e.windupUntil > 0) {
                // Every 4 ticks, a smoke ring of radius 3.4 marks the blast area.
                if (run.ticks % 4 == 0) for (int i = 0; i < 8; i++)
                    run.criticalParticles(ParticleTypes.SMOKE, Arena.ground(e.mob.position().add(
                        Math.cos(i * Math.PI / 4) * 3.4, 0, Math.sin(i * Math.PI / 4) * 3.4)).add(0, .15, 0), 1, 0);
                if (run.ticks >= e.windupUntil) {
                    // Damages the player for 1.7× if within 3.4 blocks and in sight. The creeper
                    // then removes itself without going through hit(), so it drops no rewards.
                    if (e.center().distanceToSqr(run.player.position().add(0, .8, 0)) < 3.4 * 3.4
                    && Arena.visible(e.center(), run.player.position().add(0, .8, 0)))
                        run.damagePlayer("Creeper blast", e.damage * 1.7, e.mob.position());
                    run.particles(ParticleTypes.EXPLOSION, e.center(), 1, 0);
                    e.health = 0; e.mob.discard();
                }
                return true;
            }
        }
        // Applies only within 18 blocks (324 = 18²) and with line of sight; otherwise the skeleton
        // walks normally. After a shot, the next one comes 100–129 ticks later.
        if (e.kind == Kind.SKELETON && toward.lengthSqr() < 324 && Arena.visible(e.center(), run.player.position().add(0, .8, 0))) {
            if (run.ticks >= e.nextShot - 12 && run.ticks % 4 == 0)
                run.criticalParticles(ParticleTypes.CRIT, e.center(), 2, .15);
            if (run.ticks >= e.nextShot) {
                run.hostileShots.fan(e.center(), run.player.position().add(0, .8, 0).subtract(e.center()).normalize(),
                    1, 0, .38, e.damage * .8, "Skeleton arrow", false);
                e.nextShot = run.ticks + 100 + run.random.nextInt(30);
            }
            // Beyond 12 blocks it walks in; between 7 and 12 it holds still; inside 7 it backs
            // away at 60% speed.
            if (toward.lengthSqr() > 144) return false;
            if (toward.lengthSqr() >= 49) { e.mob.setDeltaMovement(Vec3.ZERO); return true; }
            Vec3 next = e.mob.position().subtract(toward.normalize().scale(e.speed * .6));
            move(e, next.subtract(e.mob.position()));
            return true;
        }
        return false;
    }
    /**
     * Three phases. The windup starts when the player is within 2.4 blocks horizontally (5.76) and
     * 1.2 vertically. During the 16-tick windup the elite stands still and shows a flame ring. The
     * slam then lands at strikePoint with radius 2.5, followed by 30 recovery ticks. Returning
     * true in recovery also skips contact damage and knockback decay.
     */
    private boolean eliteAttack(Enemy e, double distanceSquared) {
        if (!e.elite) return false;
        if (e.windupUntil > 0) {
            if (run.ticks % 3 == 0) for (int i = 0; i < 12; i++) {
                double angle = i * Math.PI / 6;
                run.criticalParticles(ParticleTypes.FLAME, Arena.ground(e.strikePoint.add(
                    Math.cos(angle) * 2.5, 0, Math.sin(angle) * 2.5)).add(0, .12, 0), 1, 0);
            }
            if (run.ticks >= e.windupUntil) {
                if (Arena.groundHit(run.player.position(), e.strikePoint, 2.5))
                    run.damagePlayer("Elite slam", run.manager.config.eliteSlamDamage(run.ticks), e.strikePoint);
                run.sound(SoundEvents.PLAYER_ATTACK_STRONG, .25F, .65F);
                e.windupUntil = 0;
                e.recoveryUntil = run.ticks + 30;
            }
            e.mob.setDeltaMovement(Vec3.ZERO);
            return true;
        }
        if (run.ticks < e.recoveryUntil) return true;
        if (distanceSquared < 5.76 && Math.abs(run.player.getY() - e.mob.getY()) < 1.2) {
            e.strikePoint = e.mob.position();
            e.windupUntil = run.ticks + 16;
            return true;
        }
        return false;
    }
    public void tick() {
        // Start time for the metrics sample taken near the end of the tick.
        long started = System.nanoTime();
        candidates = 0;
        // Terrain is updated for the player's position before route() asks it for the next cell.
        run.terrain.update(run.player.getX(), run.player.getZ(), run.ticks);
        try {
            // Rebuilt first so neighbour queries during movement see this tick's positions.
            grid.rebuild(enemies);
            for (Enemy e : enemies) {
                // Final and stage bosses get no movement or contact damage from this loop.
                if (!e.alive() || e.finalBoss || e.stageBoss) continue;
                Vec3 toward = horizontal(run.player.position().subtract(e.mob.position()));
                // Once the player's health is gone the tick stops here. The finally block still
                // flushes feedback and discards dead mobs, but weapons, projectiles and pruning
                // are skipped.
                if (specialAttack(e, toward)) { if (run.build.health <= 0) return; continue; }
                if (eliteAttack(e, toward.lengthSqr())) { if (run.build.health <= 0) return; continue; }
                // An enemy within about 0.45 blocks of the player doesn't walk, but its knockback
                // still decays and it can still deal contact damage.
                if (toward.lengthSqr() > .2) {
                    Vec3 step = route(e).scale(e.speed * (run.ticks < e.slowedUntil ? .75 : 1));
                    grid.queryInto(e.mob.getX(), e.mob.getZ(), 1.4, 36, neighbors);
                    double sx = 0, sz = 0;
                    for (Enemy other : neighbors) { if (other == e || !other.alive() || other.finalBoss) continue; candidates++;
                        double dx = e.mob.getX() - other.mob.getX(), dz = e.mob.getZ() - other.mob.getZ(), d2 = dx * dx + dz * dz;
                        // Spacing is 1.25 if either enemy is elite, else .82. Pairs more than 1.5
                        // apart vertically are ignored.
                        double spacing = e.elite || other.elite ? 1.25 : .82;
                        if (d2 >= spacing * spacing || Math.abs(e.mob.getY() - other.mob.getY()) > 1.5) continue;
                        // Coincident enemies are split along an angle made from the smaller mob id
                        // and the golden angle. The pair gets opposite signs, so they push apart
                        // in opposite directions.
                        if (d2 < .0001) {
                            double angle = Math.min(e.mob.getId(), other.mob.getId()) * 2.399963 % (Math.PI * 2);
                            double sign = e.mob.getId() < other.mob.getId() ? 1 : -1;
                            dx = Math.cos(angle) * .01 * sign; dz = Math.sin(angle) * .01 * sign; d2 = .0001;
                        }
                        // dx·force comes to .12 × overlap along the separation direction. Example:
                        // spacing .82 at distance .42 pushes .048.
                        double distance = Math.sqrt(d2), force = (spacing - distance) * .12 / distance;
                        sx += dx * force; sz += dz * force; }
                    double separationLength = Math.sqrt(sx * sx + sz * sz);
                    // The summed separation is capped at .1 per tick so crowds can't fling an
                    // enemy.
                    if (separationLength > .1) { sx *= .1 / separationLength; sz *= .1 / separationLength; }
                    step = step.add(sx, 0, sz).add(e.knockback);
                    move(e, step);
                    // atan2(−x, z) matches aimDirection's yaw convention, so the mob faces where
                    // it moves.
                    float yaw = (float) Math.toDegrees(Math.atan2(-step.x, step.z));
                    e.mob.setYRot(yaw);
                    e.mob.setYHeadRot(yaw);
                    e.mob.yBodyRot = yaw;
                }
                // Example: .3 knockback decays to .186, then .115.
                e.knockback = e.knockback.scale(.62);
                e.mob.setDeltaMovement(Vec3.ZERO);
                e.mob.clearFire();
                // Contact reach is √3.5 ≈ 1.87 for elites and √1.7 ≈ 1.3 otherwise. It also needs
                // under 1.05 vertical and line of sight. A hit that lands pushes the enemy .3 away
                // from the player.
                if (toward.lengthSqr() < (e.elite ? 3.5 : 1.7)
                && Math.abs(run.player.getY() - e.mob.getY()) < 1.05
                && Arena.visible(e.center(), run.player.position().add(0, .8, 0))) {
                    if (run.damagePlayer(e.elite ? "Elite contact" : e.veteran ? "Armored zombie" : "Mob contact",
                    e.damage, e.mob.position())) e.knockback = toward.normalize().scale(-.3);
                    if (run.build.health <= 0) return;
                }
            }
            // Rebuilt after movement so weapon targeting uses the new positions.
            grid.rebuild(enemies);
            aimGuide();
            // Resets the heal caps every 20 ticks.
            if (run.ticks - healWindow >= 20) { healWindow = run.ticks; whipHealing = 0; auraHealing = 0; }
            for (Weapon w : run.build.weapons.keySet()) {
                // The shield never fires from here.
                if (w == Weapon.SHIELD) continue;
                int due = nextAttack.computeIfAbsent(w, ignored -> run.ticks + 4);
                // A weapon fires only with an enemy or a supply within its range.
                boolean targetAvailable = nearest(run.player.position(), Set.of(), range(w)) != null
                || run.supplies.nearest(run.player.position(), range(w)) != null;
                // Sends one network notice per cooldown, 4 ticks before the weapon is due.
                if (run.ticks >= due - 4 && !prepared.contains(w) && targetAvailable) {
                    prepared.add(w); RunNetwork.weapon(run, w);
                }
                // If attack() returns false (for example, no projectile room), the clock stays and
                // it retries next tick. The crystal adds its duration. Example: cooldown 40 and
                // duration 100 set the next attack 140 ticks ahead.
                if (run.ticks >= due && targetAvailable && attack(w)) {
                    nextAttack.put(w, run.ticks + WeaponTuning.of(run.build, w).cooldown()
                    + (w == Weapon.CRYSTAL ? WeaponTuning.durationTicks(run.build, w) : 0));
                    prepared.remove(w);
                }
            }
            // Runs after the weapons, so new projectiles move on the tick they are fired.
            tickProjectiles();
            relics.tick();
            Iterator<Bolt> pending = bolts.iterator();
            while (pending.hasNext()) { Bolt bolt = pending.next();
                if (run.ticks >= bolt.due) { strike(bolt.point, bolt.damage, bolt.radius, bolt.chains); pending.remove(); } }
            enemies.removeIf(e -> !e.alive());
            run.metrics.sample(System.nanoTime() - started, candidates);
        } finally {
            // Runs even after an early return; the flag tells feedback whether anything died this
            // tick.
            run.feedback.flush(!deadVisuals.isEmpty());
            deadVisuals.forEach(Entity::discard); deadVisuals.clear();
        }
    }

    /**
     * Spiders go straight at the player. Others do too when within √2 horizontally, within 1
     * vertically and in sight. Otherwise they head for the centre (+.5) of the next terrain cell
     * toward the player.
     */
    public Vec3 route(Enemy e) {
        Vec3 direct = horizontal(run.player.position().subtract(e.mob.position()));
        if (e.spider || (direct.lengthSqr() < 2 && Math.abs(e.mob.getY() - run.player.getY()) <= 1
        && Arena.visible(e.center(), run.player.position().add(0, .8, 0)))) return direct.normalize();
        int[] cell = run.terrain.next(e.mob.getX(), e.mob.getZ(), run.player.getX(), run.player.getZ());
        return new Vec3(cell[0] + .5 - e.mob.getX(), 0, cell[1] + .5 - e.mob.getZ()).normalize();
    }

    /**
     * Splits the step into slices of at most .35 so each slice checks the ground. Example: a .8
     * step uses 3 slices of about .27. A rise over 1.05 stops the move; a spider instead climbs up
     * to .25 in place. Higher ground is stepped onto at once, while a drop is at most .35 across
     * the call (.35/slices per slice).
     */
    public void move(Enemy e, Vec3 step) {
        int slices = Math.max(1, (int) Math.ceil(horizontal(step).length() / .35));
        for (int i = 0; i < slices; i++) {
            double nx = Math.clamp(e.mob.getX() + step.x / slices, -ArenaTerrain.EDGE, ArenaTerrain.EDGE), nz = Math.clamp(e.mob.getZ() + step.z / slices, -ArenaTerrain.EDGE, ArenaTerrain.EDGE);
            double ground = ArenaTerrain.height(nx, nz), y = e.mob.getY();
            if (ground > y + 1.05) {
                if (e.spider) e.mob.setPos(e.mob.getX(), Math.min(ground, y + .25), e.mob.getZ());
                return;
            }
            e.mob.setPos(nx, ground >= y ? ground : Math.max(ground, y - .35 / slices), nz);
        }
    }

    private void aimGuide() {
        if (run.ticks % 5 != 0 || (!run.build.weapons.containsKey(Weapon.BOW) && !run.build.weapons.containsKey(Weapon.WHIP))) return;
        Vec3 facing = aimDirection(run.player.getYRot());
        for (int i = 2; i <= 4; i++)
            run.particles(ParticleTypes.CRIT, Arena.ground(run.player.position().add(facing.scale(i))).add(0, .12, 0), 1, 0);
    }

    public static Vec3 horizontal(Vec3 v) { return new Vec3(v.x, 0, v.z); }

    /**
     * Yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0).
     */
    public static Vec3 aimDirection(float yaw) {
        double radians = Math.toRadians(yaw);
        return new Vec3(-Math.sin(radians), 0, Math.cos(radians));
    }

    /**
     * Bow and storm reach 24, axe 16, wand 18, all others 32.
     */
    private double range(Weapon w) { return switch (w) { case BOW, STORM -> 24; case AXE -> 16; case WAND -> 18; default -> 32; }; }

    private Enemy nearest(Vec3 from, Set<UUID> excluded) {
        return nearest(from, excluded, 32);
    }

    /**
     * Expanding search from radius 4, doubling up to maximum (for 18: 4, 8, 16, 18). It returns
     * only once the best lies inside the searched radius, since an enemy outside it might lose to
     * one not yet scanned. Anything at or beyond maximum is never picked. Enemies in excluded are
     * skipped.
     */
    private Enemy nearest(Vec3 from, Set<UUID> excluded, double maximum) {
        Enemy best = null;
        double distance = maximum * maximum, radius = 4;
        while (true) {
            radius = Math.min(radius, maximum);
            for (Enemy e : grid.query(from.x, from.z, radius)) {
                if (!e.alive() || excluded.contains(e.mob.getUUID())) continue; candidates++;
                double candidate = e.center().distanceToSqr(from);
                if (candidate < distance) { distance = candidate; best = e; }
            }
            if ((best != null && distance < radius * radius) || radius >= maximum) return best;
            radius = Math.min(maximum, radius * 2);
        }
    }
    /**
     * Muzzle point from the weapon's index in build.weapons order. index % 3 − 1 gives −1, 0, 1
     * times .75 sideways, then .35 forward, at height 1.05, or .25 for the aura.
     */
    public Vec3 source(Weapon weapon) {
        int slot = new ArrayList<>(run.build.weapons.keySet()).indexOf(weapon);
        Vec3 forward = aimDirection(run.player.getYRot()), right = new Vec3(forward.z, 0, -forward.x);
        return run.player.position().add(right.scale((slot % 3 - 1) * .75)).add(forward.scale(.35))
            .add(0, weapon == Weapon.AURA ? .25 : 1.05, 0);
    }

    /**
     * Live projectiles are capped at 90 overall. Each projectile weapon's share is 90 divided by
     * the number of projectile weapons, but at least 7. Example: 4 weapons get 22 each.
     * Math.max(1, …) avoids dividing by zero.
     */
    private boolean hasProjectileSpace(Weapon w, int amount) {
        long weapons = run.build.weapons.keySet().stream().filter(Weapon::projectiles).count();
        int share = Math.max(7, 90 / (int) Math.max(1, weapons));
        return projectiles.size() + amount <= 90 && projectiles.stream().filter(p -> p.weapon == w).count() + amount <= share;
    }

    /**
     * Aims at the nearest-ahead visible enemy within 0.9 of the facing line and less than 24
     * ahead. With none, it aims at a chest-height point 24 ahead. The direction starts at origin,
     * so it includes a vertical part.
     */
    private Vec3 bowDirection(Vec3 origin, Vec3 facing) {
        double distance = 24;
        Vec3 aim = run.player.position().add(0, .8, 0).add(facing.scale(distance));
        for (Enemy enemy : grid.query(run.player.getX(), run.player.getZ(), distance)) {
            if (!enemy.alive()) continue;
            Vec3 offset = horizontal(enemy.center().subtract(run.player.position()));
            double ahead = offset.dot(facing);
            if (ahead <= 0 || ahead >= distance || offset.lengthSqr() - ahead * ahead >= .81
            || !Arena.visible(origin, enemy.center())) continue;
            distance = ahead; aim = enemy.center();
        }
        return aim.subtract(origin).normalize();
    }

    /**
     * Returns false when nothing was fired, so tick() retries next tick.
     */
    private boolean attack(Weapon weapon) {
        int level = run.build.weapons.get(weapon); boolean evolved = run.build.evolved.contains(weapon);
        WeaponTuning tuning = WeaponTuning.of(run.build, weapon); Vec3 origin = source(weapon), facing = aimDirection(run.player.getYRot());
        if (weapon == Weapon.CRYSTAL) return relics.activateCrystals();
        if (weapon == Weapon.POTION) return relics.throwPotions();
        if (weapon == Weapon.AURA) { pulseAura(tuning.damage(), level, evolved); return true; }
        if (weapon == Weapon.STORM) return castStorm(tuning, evolved);
        if (weapon == Weapon.WHIP) {
            Vec3 center = run.player.position().add(0, .8, 0);
            // Half-angle of the whip arc: 60°, then 90° from level 3, and 180° (a full circle)
            // when evolved. The −.0001 admits enemies right on the edge despite rounding.
            double arc = evolved ? Math.PI : level >= 3 ? Math.PI / 2 : Math.PI / 3;
            int hits = 0; run.supplies.arc(center, facing, tuning.radius(), Math.cos(arc));
            for (Enemy e : grid.query(center.x, center.z, tuning.radius())) {
                if (!e.alive()) continue;
                Vec3 direction = horizontal(e.center().subtract(center));
                if (Math.abs(e.center().y - center.y) <= 1.5 && Arena.visible(center, e.center())
                && direction.lengthSqr() <= tuning.radius() * tuning.radius()
                && (evolved || facing.dot(direction.normalize()) >= Math.cos(arc) - .0001)) {
                    hit(weapon, e, tuning.damage(), direction.normalize().scale(.6)); hits++;
                }
            }
            // Heals .5 per enemy hit, capped at 2 per window. Example: with 1.2 already healed, 3
            // hits give min(.8, 1.5) = .8.
            if (evolved && hits > 0) { double heal = Math.min(2 - whipHealing, hits * .5); whipHealing += heal; run.build.heal(heal); }
            double centerAngle = Math.atan2(facing.z, facing.x);
            // Draws 17 particles along the arc at the whip's radius.
            for (int i = 0; i <= 16; i++) {
                double angle = centerAngle - arc + 2 * arc * i / 16;
                run.particles(evolved ? ParticleTypes.ENCHANTED_HIT : ParticleTypes.CRIT,
                    center.add(Math.cos(angle) * tuning.radius(), 0, Math.sin(angle) * tuning.radius()),
                    1, 0);
            }
            run.sound(SoundEvents.PLAYER_ATTACK_SWEEP, .22F, evolved ? 1.2F : .85F);
            return true;
        }
        if (!hasProjectileSpace(weapon, tuning.amount())) return false;
        // Each shot prefers an enemy no earlier shot in this volley took, then falls back to the
        // plain nearest, then the nearest supply, then facing. The bow always uses bowDirection
        // but still locks a target.
        Set<UUID> assigned = new HashSet<>();
        for (int i = 0; i < tuning.amount(); i++) {
            Enemy target = nearest(origin, assigned, range(weapon));
            if (target == null) target = nearest(origin, Set.of(), range(weapon));
            if (target != null) assigned.add(target.mob.getUUID());
            Vec3 pot = target == null ? run.supplies.nearest(origin, range(weapon)) : null;
            Vec3 direction = weapon == Weapon.BOW ? bowDirection(origin, facing)
            : target == null ? pot == null ? facing : pot.subtract(origin).normalize() : target.center().subtract(origin).normalize();
            // Fan offsets by index: 0, +1, −1, +2, −2 steps of .035 rad for bows or .1 otherwise,
            // rotated about the vertical axis.
            double angle = i == 0 ? 0 : Math.ceil(i / 2.0) * (i % 2 == 0 ? -1 : 1) * (weapon == Weapon.BOW ? .035 : .1);
            direction = new Vec3(direction.x * Math.cos(angle) - direction.z * Math.sin(angle), direction.y,
                direction.x * Math.sin(angle) + direction.z * Math.cos(angle));
            // Speed is 1.5 for bows, .6 for wands and .65 otherwise. The axe gets .04 upward to
            // arc against its .004 per tick drop.
            Vec3 velocity = direction.scale(weapon == Weapon.BOW ? 1.5 : weapon == Weapon.WAND ? .6 : .65);
            if (weapon == Weapon.AXE) velocity = velocity.add(0, .04, 0);
            Projectile p = projectile(weapon, evolved, tuning, origin, velocity);
            if (target != null) p.target = target.center();
        }
        if (weapon == Weapon.BOW) run.sound(evolved ? SoundEvents.CROSSBOW_SHOOT : SoundEvents.ARROW_SHOOT, .22F, 1);
        if (weapon == Weapon.AXE) run.sound(SoundEvents.TRIDENT_THROW.value(), .18F, .8F);
        if (weapon == Weapon.WAND) run.sound(SoundEvents.AMETHYST_BLOCK_CHIME, .12F, 1.5F);
        return true;
    }

    /**
     * Arrows and tridents are subclasses that only run baseTick and are not saved, so vanilla
     * motion and collision never move them. Other weapons use item displays with 1-tick
     * interpolation, shrunk to .25 for the wand. Storm uses a fixed .65 collision radius.
     */
    private Projectile projectile(Weapon weapon, boolean evolved, WeaponTuning tuning, Vec3 origin, Vec3 velocity) {
        Entity created;
        if (weapon == Weapon.BOW) {
            Arrow arrow = new Arrow(EntityTypes.ARROW, run.level) {
                @Override public void tick() { baseTick(); }
                @Override public boolean shouldBeSaved() { return false; }
            };
            arrow.setNoPhysics(true); arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            created = arrow; arrowsFired++;
        } else if (weapon == Weapon.STORM) {
            ThrownTrident trident = new ThrownTrident(run.level, origin.x, origin.y, origin.z,
                WeaponVisuals.projectile(weapon, true)) {
                @Override public void tick() { baseTick(); }
                @Override public boolean shouldBeSaved() { return false; }
            };
            trident.setNoPhysics(true); trident.pickup = AbstractArrow.Pickup.DISALLOWED;
            created = trident; tridentsFired++;
        } else {
            Display.ItemDisplay display = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, run.level);
            display.setItemStack(WeaponVisuals.projectile(weapon, evolved));
            display.setPosRotInterpolationDuration(1);
            if (weapon == Weapon.WAND) display.setTransformation(new Transformation(null, null, new Vector3f(.25F), null));
            created = display;
        }
        created.setPos(origin); created.addTag(Arena.ENTITY_TAG); created.setNoGravity(true);
        created.setSilent(true);
        // Arrows get motion and rotation from the velocity so clients draw them flying the right
        // way.
        if (created instanceof AbstractArrow) {
            created.setDeltaMovement(velocity);
            created.setYRot((float) Math.toDegrees(Math.atan2(velocity.x, velocity.z)));
            created.setXRot((float) Math.toDegrees(Math.atan2(velocity.y, horizontal(velocity).length())));
        }
        run.level.addFreshEntity(created);
        Projectile p = new Projectile(weapon, evolved, tuning.damage(), weapon == Weapon.STORM ? .65 : tuning.radius(), origin,
            velocity, tuning.pierce(), created); projectiles.add(p); return p;
    }

    /**
     * Zeroes each arrow's client-visible motion while paused and restores it afterwards, sending
     * the update to the run's player.
     */
    public void setPaused(boolean paused) {
        for (Projectile p : projectiles) if (p.visual instanceof AbstractArrow) {
            p.visual.setDeltaMovement(paused ? Vec3.ZERO : p.velocity);
            run.player.connection.send(new ClientboundSetEntityMotionPacket(p.visual));
        }
    }

    private void tickProjectiles() {
        Iterator<Projectile> iterator = projectiles.iterator();
        while (iterator.hasNext()) {
            Projectile p = iterator.next(); p.age++;
            // The wand turns 60% old heading plus .3 toward the nearest unhit enemy within 18,
            // renormalized to .65. With no enemy, it homes on the nearest supply.
            if (p.weapon == Weapon.WAND) {
                Enemy target = nearest(p.pos, p.hit, 18);
                if (target != null) {
                    p.velocity = p.velocity.scale(.6).add(target.center().subtract(p.pos).normalize().scale(.3)).normalize().scale(.65);
                } else { Vec3 pot = run.supplies.nearest(p.pos, 18); if (pot != null) p.velocity = pot.subtract(p.pos).normalize().scale(.65); }
            }
            if (p.weapon == Weapon.BOW) p.velocity = p.velocity.add(0, -.001, 0);
            // An evolved axe flies back to its source at .9 after 20 ticks. Otherwise it curves
            // .014 rad and drops .004 each tick.
            if (p.weapon == Weapon.AXE) {
                if (p.evolved && p.age > 20) p.velocity = source(Weapon.AXE).subtract(p.pos).normalize().scale(.9);
                else { double angle = .014; p.velocity = new Vec3(p.velocity.x * Math.cos(angle) - p.velocity.z * Math.sin(angle),
                    p.velocity.y - .004, p.velocity.x * Math.sin(angle) + p.velocity.z * Math.cos(angle)); }
            }
            Vec3 previous = p.pos; Vec3 intended = p.pos.add(p.velocity);
            p.pos = Arena.clip(previous, intended);
            // Counts as a terrain hit when the clip shortened the move by more than about .003
            // (1e-5 squared).
            boolean terrainHit = p.pos.distanceToSqr(intended) > 1.0E-5;
            p.travelled += previous.distanceTo(p.pos); run.supplies.segment(previous, p.pos, p.radius);
            p.visual.setPos(p.pos);
            if (p.visual instanceof AbstractArrow) p.visual.setDeltaMovement(p.velocity);
            if (p.weapon == Weapon.AXE) p.visual.setXRot(p.age * 32);
            if (p.weapon == Weapon.WAND && p.age % 2 == 0)
                run.particles(p.evolved ? ParticleTypes.END_ROD : ParticleTypes.SOUL_FIRE_FLAME, p.pos, 1, .02);
            Vec3 middle = previous.lerp(p.pos, .5);
            // Searching around the midpoint with half the segment length added covers any enemy
            // near the whole path. The exact test is the segment distance against the radius.
            double searchRadius = p.radius + previous.distanceTo(p.pos) * .5;
            boolean stormHit = false;
            for (Enemy e : grid.query(middle.x, middle.z, searchRadius)) {
                if (!e.alive() || p.hit.contains(e.mob.getUUID())) continue; candidates++;
                if (segmentDistanceSquared(e.center(), previous, p.pos) <= p.radius * p.radius) {
                    // A storm trident stops at the first enemy it touches; the strike below deals
                    // its damage.
                    if (p.weapon == Weapon.STORM) { p.pos = e.center(); stormHit = true; break; }
                    p.hit.add(e.mob.getUUID()); hit(p.weapon, e, p.damage, horizontal(p.velocity).normalize().scale(.25));
                    if (--p.pierce <= 0) break;
                }
            }
            // Lifetime is 55 ticks for an evolved axe, 26 for an axe, 40 for a wand and 18 for
            // others. A shot also ends when its pierce runs out, on a terrain hit, or beyond ±51.
            boolean end = p.age >= (p.weapon == Weapon.AXE && p.evolved ? 55 : p.weapon == Weapon.AXE ? 26
                : p.weapon == Weapon.WAND ? 40 : 18) || p.pierce <= 0 || terrainHit
                || Math.abs(p.pos.x) > 51 || Math.abs(p.pos.z) > 51;
            // Strikes on touching an enemy, on passing within 1 of its target, or on ending for
            // any reason. It hits the enemy or terrain point, else the target, else its position,
            // and chains.
            if (p.weapon == Weapon.STORM && (stormHit || (p.target != null
            && segmentDistanceSquared(p.target, previous, p.pos) < 1) || end)) {
                strike(terrainHit || stormHit ? p.pos : p.target == null ? p.pos : p.target, p.damage,
                    WeaponTuning.of(run.build, Weapon.STORM).radius(), true);
                end = true;
            }
            if (p.weapon == Weapon.BOW && p.travelled >= 24) end = true;
            // The returning axe is caught within about .84 (√.7) of its source.
            if (p.evolved && p.weapon == Weapon.AXE && p.age > 20 && p.pos.distanceToSqr(source(Weapon.AXE)) < .7) end = true;
            if (end) { p.visual.discard(); iterator.remove(); }
        }
    }

    /**
     * Clamps the projection onto a→b to t in [0, 1]; a zero-length segment uses a. Example: a =
     * (0,0,0), b = (2,0,0), point (3,1,0) gives t = 1 and 1² + 1² = 2.
     */
    static double segmentDistanceSquared(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double t = ab.lengthSqr() < 1.0E-9 ? 0
        : Math.clamp(point.subtract(a).dot(ab) / ab.lengthSqr(), 0.0, 1.0);
        return point.distanceToSqr(a.add(ab.scale(t)));
    }

    double auraRadius() { return WeaponTuning.of(run.build, Weapon.AURA).radius(); }

    /**
     * Hits enemies within the radius horizontally and 1.5 vertically that are visible from .6
     * above the player's feet. The outward push of .09 applies only from level 3. Evolved hits
     * slow for 20 ticks and heal .25 each, up to 1 per window.
     */
    private void pulseAura(double damage, int level, boolean evolved) {
        double radius = auraRadius();
        auraPulse++;
        run.supplies.blast(run.player.position(), radius);
        int hits = 0;
        for (Enemy enemy : grid.query(run.player.getX(), run.player.getZ(), radius)) {
            if (!enemy.alive()) continue;
            Vec3 offset = horizontal(enemy.mob.position().subtract(run.player.position()));
            if (offset.lengthSqr() > radius * radius
            || Math.abs(enemy.mob.getY() - run.player.getY()) > 1.5
            || !Arena.visible(run.player.position().add(0, .6, 0), enemy.center())) continue;
            hit(Weapon.AURA, enemy, damage, offset.normalize().scale(level >= 3 ? .09 : 0));
            if (evolved) enemy.slowedUntil = run.ticks + 20;
            hits++;
        }
        if (evolved && hits > 0) {
            double heal = Math.min(1 - auraHealing, hits * .25);
            auraHealing += heal;
            run.build.heal(heal);
        }
    }
    /**
     * Candidates lie within 24 of the player's feet (576 = 24²). With none, it strikes the nearest
     * supply or returns false. Otherwise up to 20 random candidates are scored by neighbours
     * within the bolt radius, densest first. Ties keep their shuffled order because List.sort is
     * stable.
     */
    private boolean castStorm(WeaponTuning tuning, boolean evolved) {
        if (evolved && !hasProjectileSpace(Weapon.STORM, tuning.amount())) return false;
        List<Enemy> candidates = new ArrayList<>(grid.query(run.player.getX(), run.player.getZ(), 24)
            .stream().filter(e -> e.alive() && e.center().distanceToSqr(run.player.position()) < 576).toList());
        if (candidates.isEmpty()) { Vec3 pot = run.supplies.nearest(run.player.position(), 24); if (pot == null) return false;
            if (evolved) { Projectile p = projectile(Weapon.STORM, true, tuning,
                    source(Weapon.STORM), pot.subtract(source(Weapon.STORM)).normalize().scale(1.1)); p.target = pot; }
            else bolts.add(new Bolt(pot, tuning.damage(), tuning.radius(), false, run.ticks + 4));
            return true; }
        Collections.shuffle(candidates, run.random);
        if (candidates.size() > 20) candidates.subList(20, candidates.size()).clear();
        Map<Enemy, Integer> scores = new IdentityHashMap<>();
        for (Enemy e : candidates) { grid.queryInto(e.mob.getX(), e.mob.getZ(), tuning.radius(), 48, neighbors); scores.put(e, neighbors.size()); }
        candidates.sort(Comparator.comparingInt((Enemy e) -> scores.get(e)).reversed());
        List<Vec3> selected = new ArrayList<>();
        for (int i = 0; i < tuning.amount(); i++) {
            Vec3 target = null;
            // Skips centres within 2 radii horizontally (4r² = (2r)²) of already-chosen points, so
            // blasts don't overlap. If every candidate is too close, it cycles by index.
            for (Enemy e : candidates) if (selected.stream().noneMatch(s -> horizontal(s.subtract(e.center())).lengthSqr()
            < 4 * tuning.radius() * tuning.radius())) { target = e.center(); break; }
            if (target == null) target = candidates.get(i % candidates.size()).center();
            selected.add(target);
            // Evolved throws a chaining trident at 1.5. Otherwise it queues a non-chaining bolt 4
            // ticks out, with a spark warning.
            if (evolved) { Vec3 origin = source(Weapon.STORM); Projectile p = projectile(Weapon.STORM, true, tuning, origin,
                    target.subtract(origin).normalize().scale(1.5)); p.target = target; }
            else { bolts.add(new Bolt(target, tuning.damage(), tuning.radius(), false, run.ticks + 4));
                run.particles(ParticleTypes.ELECTRIC_SPARK, target.add(0, -.6, 0), 3, .15); }
        }
        if (evolved) run.sound(SoundEvents.TRIDENT_THROW.value(), .2F, 1.1F);
        return true;
    }

    /**
     * Damages every living, visible enemy whose centre is within the radius. A chaining strike
     * then jumps up to twice, each time to the nearest unstruck enemy within 5 of the last point,
     * for 60% damage. Thunder sounds at most once per 12 ticks.
     */
    private void strike(Vec3 center, double damage, double radius, boolean chains) {
        run.supplies.blast(center, radius); RunNetwork.lightning(run, center); lightningStrikes++;
        Set<UUID> struck = new HashSet<>();
        for (Enemy enemy : grid.query(center.x, center.z, radius)) {
            if (enemy.alive() && enemy.center().distanceToSqr(center) <= radius * radius
            && Arena.visible(center, enemy.center())) {
                struck.add(enemy.mob.getUUID());
                hit(Weapon.STORM, enemy, damage, Vec3.ZERO);
            }
        }
        if (chains) {
            Vec3 previous = center;
            for (int jump = 0; jump < 2; jump++) {
                Enemy enemy = nearest(previous, struck, 5);
                if (enemy == null) break;
                Vec3 destination = enemy.center(); struck.add(enemy.mob.getUUID());
                for (int i = 1; i <= 8; i++) run.particles(ParticleTypes.ELECTRIC_SPARK, previous.lerp(destination, i / 8.0), 1, .02);
                hit(Weapon.STORM, enemy, damage * .6, Vec3.ZERO);
                previous = destination;
            }
        }
        if (run.ticks >= nextThunder) { nextThunder = run.ticks + 12; run.sound(SoundEvents.LIGHTNING_BOLT_THUNDER, .12F, 1.5F); }
    }

    void hit(Enemy e, double damage, Vec3 push) { hit(null, e, damage, push); }

    /**
     * Stage bosses take ×1.35 while exposed. Metrics and feedback get damage capped at the
     * remaining health. Example: 10 damage on 7 health reports 7 and leaves −3.
     */
    void hit(Weapon weapon, Enemy e, double damage, Vec3 push) {
        if (!e.alive()) return;
        boolean boosted = e.stageBoss && run.bosses.exposed();
        if (boosted) damage *= 1.35;
        double effective = Math.min(e.health, damage);
        e.health -= damage; run.metrics.hit(weapon, effective, e.health <= 0); run.feedback.hit(e, effective, boosted);
        if (e.health <= 0) {
            // The mob is only queued here; tick()'s finally discards it after the feedback flush.
            Vec3 location = e.mob.position(); deadVisuals.add(e.mob); run.build.recordKill();
            if (e.stageBoss) run.bosses.defeated(e);
            else if (!e.finalBoss) {
                // XP is 30 for elites and 4 for spiders; others get 3 + ticks/2400, doubled for
                // veterans. Example: a veteran at tick 6000 drops (3 + 2) × 2 = 10.
                run.dropXp(location, e.elite ? 30 : e.spider ? 4 : (3 + run.ticks / 2400) * (e.veteran ? 2 : 1));
                if (!e.elite && run.random.nextDouble() < run.manager.config.diamondDropChance)
                    run.dropDiamond(location, 1);
                if (e.elite && run.eliteChest()) run.dropChest(location);
            }
            if (!RunNetwork.supported(run)) run.particles(ParticleTypes.POOF, location.add(0, .6, 0), 3, .3);
        } else {
            e.mob.setHealth((float) e.health);
            // Flashes and sends the hurt entity event at most once per 6 ticks.
            if (run.ticks >= e.nextFlash) {
                e.nextFlash = run.ticks + 6; e.mob.hurtTime = 8;
                run.level.broadcastEntityEvent(e.mob, (byte) 2);
                run.particles(ParticleTypes.DAMAGE_INDICATOR, e.center(), 1, .2);
            }
            // Bosses take no knockback. Others scale the push by .15 if elite, .25 if veteran,
            // else .4; a whip's .6 push adds .24 to an ordinary enemy.
            if (!e.finalBoss && !e.stageBoss) e.knockback = e.knockback.add(push.scale(e.elite ? .15 : e.veteran ? .25 : .4));
            if (e.elite && !e.finalBoss && !e.stageBoss) e.mob.setCustomName(Component.literal("Elite • " + (int) e.health + "/" + (int) e.maxHealth));
        }
    }

    /**
     * Discards every enemy mob, projectile visual and queued dead mob, clears feedback, and resets
     * all clocks.
     */
    public void clear() {
        deadVisuals.forEach(Entity::discard); deadVisuals.clear(); run.feedback.clear();
        enemies.forEach(e -> e.mob.discard());
        enemies.clear();
        projectiles.forEach(p -> p.visual.discard());
        projectiles.clear();
        resetClocks();
    }

    /**
     * Weapons re-seed with a 4-tick delay on their next tick, and queued bolts are dropped without
     * striking.
     */
    public void resetClocks() {
        nextAttack.clear(); prepared.clear(); bolts.clear(); relics.resetClocks();
    }

    /**
     * Same as clear(), except final-boss entries and their mobs are kept; stage bosses are
     * removed.
     */
    public void clearOrdinaryEnemies() {
        deadVisuals.forEach(Entity::discard); deadVisuals.clear(); run.feedback.clear();
        enemies.removeIf(e -> { if (e.finalBoss) return false; e.mob.discard(); return true; });
        projectiles.forEach(p -> p.visual.discard());
        projectiles.clear();
        resetClocks();
    }
}
