// Stand-in for Minecraft's LivingEntity (not the real code).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float yHeadRot;
    public float yBodyRot;
    public int hurtTime, deathTime;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Gives every entity every attribute in Attributes.ALL, so getAttribute finds them all
        // here, whereas Minecraft returns null for attributes an entity lacks.
        for (Attribute a : Attributes.ALL) attributes.put(a, new AttributeInstance(a));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.get(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * getScale();
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float rot) {
        yHeadRot = rot;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * Subtracts the full amount once the Fabric ALLOW_DAMAGE check passes, with no armour
     * reduction or invulnerability frames as Minecraft applies.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() || !isAlive() || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount))
            return false;
        setHealth(health - amount);
        hurtTime = 10;
        return true;
    }

    protected void pushEntities() {
        double height = getBbHeight();
        for (Entity e : level.getAllEntities())
            if (e != this && e instanceof LivingEntity && !(e instanceof Player) && Math.abs(e.getY() - getY()) < height) {
                double dx = e.getX() - getX(), dz = e.getZ() - getZ(), d = Math.sqrt(dx * dx + dz * dz);
                if (d > 1.0E-3 && d < .6) e.setDeltaMovement(e.getDeltaMovement().add(dx * .05 / d, 0, dz * .05 / d));
            }
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (health > 0) pushEntities();
        else if (!(this instanceof Player) && ++deathTime >= 20) discard();
    }
}
