// Stand-in for Minecraft's EntityTypes (not the real code).
package net.minecraft.world.entity;

import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

/**
 * Builds each type outside any registry with a height and no width. Trident, experience orb and
 * player have null factories, so create fails for them.
 */
public final class EntityTypes {
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("zombie", 1.95F, Mob::new);
    public static final EntityType<Mob> SKELETON = new EntityType<>("skeleton", 1.99F, Mob::new);
    public static final EntityType<Mob> SPIDER = new EntityType<>("spider", .9F, Mob::new);
    public static final EntityType<Mob> CREEPER = new EntityType<>("creeper", 1.7F, Mob::new);
    public static final EntityType<WitherBoss> WITHER = new EntityType<>("wither", 3.5F, WitherBoss::new);
    public static final EntityType<Arrow> ARROW = new EntityType<>("arrow", .5F, Arrow::new);
    public static final EntityType<ThrownTrident> TRIDENT = new EntityType<>("trident", .5F, null);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>("item_display", 0, Display.ItemDisplay::new);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt", 0, LightningBolt::new);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("experience_orb", .5F, null);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 1.8F, null);
}
