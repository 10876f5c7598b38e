// Stand-in for Minecraft's SoundEvents (not the real code).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Builds each sound as a plain record in the minecraft namespace that is never put into a
 * registry, and wraps the holder-typed ones with Holder.direct. Minecraft registers every sound
 * event in its sound registry.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("amethyst_block.chime");
    public static final SoundEvent ARROW_SHOOT = of("entity.arrow.shoot");
    public static final SoundEvent BELL_BLOCK = of("block.bell.use");
    public static final SoundEvent CHEST_OPEN = of("block.chest.open");
    public static final SoundEvent CREEPER_PRIMED = of("entity.creeper.primed");
    public static final SoundEvent CROSSBOW_SHOOT = of("item.crossbow.shoot");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent PLAYER_ATTACK_STRONG = of("entity.player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_DEATH = of("entity.player.death");
    public static final SoundEvent PLAYER_HURT = of("entity.player.hurt");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent SLIME_JUMP = of("entity.slime.jump");
    public static final SoundEvent SPLASH_POTION_BREAK = of("entity.splash_potion.break");
    public static final SoundEvent SPLASH_POTION_THROW = of("entity.splash_potion.throw");
    public static final SoundEvent TOTEM_USE = of("item.totem.use");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    public static final SoundEvent WITHER_AMBIENT = of("entity.wither.ambient");
    public static final SoundEvent WITHER_SHOOT = of("entity.wither.shoot");
    public static final Holder<SoundEvent> SHIELD_BLOCK = Holder.direct(of("item.shield.block"));
    public static final Holder<SoundEvent> TRIDENT_THROW = Holder.direct(of("item.trident.throw"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));

    private static SoundEvent of(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
