// Stand-in for Minecraft's Entity (not the real code).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps position, rotation, motion, tags and a few flags in plain fields. Ticking adds simple
 * gravity and landing, and several queries return fixed values or do nothing.
 */
public abstract class Entity {
    private static int nextId = 1;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    protected Level level;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new HashSet<>();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Component customName;
    private boolean customNameVisible, noGravity, silent, invulnerable, glowing, removed;
    public int tickCount;
    public double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partial) {
        return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial, zo + (z - zo) * partial);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 p) {
        setPos(p.x, p.y, p.z);
    }

    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 p, float yaw, float pitch) {
        snapTo(p.x, p.y, p.z, yaw, pitch);
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    /**
     * Checks the block just below the feet on every call, where Minecraft reports a flag that
     * collision sets during movement.
     */
    public boolean onGround() {
        return !level.getBlockState(BlockPos.containing(x, y - .01, z)).isAir();
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> entityTags() {
        return tags;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    /**
     * Always false here, and isSpectator below is too, while Minecraft reports the sneaking pose
     * and spectator mode.
     */
    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * This method, clearFire and both seen-by-player hooks are empty here, so riding, fire and
     * tracking have no effect.
     */
    public void stopRiding() {
    }

    public void clearFire() {
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public boolean shouldBeSaved() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /**
     * Moves the entity itself, adding 0.04 of gravity per tick, landing on the first non-air block
     * and keeping 0.6 of horizontal speed. Minecraft's Entity.tick only runs baseTick.
     */
    public void tick() {
        baseTick();
        if (deltaMovement.lengthSqr() < 1.0E-8 && (noGravity || onGround())) return;
        if (!noGravity) deltaMovement = deltaMovement.add(0, -.04, 0);
        Vec3 next = position().add(deltaMovement);
        BlockPos below = BlockPos.containing(next.x, next.y, next.z);
        if (deltaMovement.y < 0 && !level.getBlockState(below).isAir()) {
            next = new Vec3(next.x, below.getY() + 1, next.z);
            fallDistance = 0;
            deltaMovement = new Vec3(deltaMovement.x * .6, 0, deltaMovement.z * .6);
        } else if (deltaMovement.y < 0) {
            fallDistance -= deltaMovement.y;
        }
        setPos(next);
    }

    public void baseTick() {
        tickCount++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + position() + "]";
    }
}
