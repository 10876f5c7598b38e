/*
 * Defines the fixed game data (weapons, stats and heroes) as enums whose fields and small
 * predicates Build reads to compute values, offer upgrades and decide evolutions. The Weapon
 * predicates feed Stat.supports, which decides whether a stat counts as active for the weapons a
 * player owns.
 */
package dev.telsaro;

import java.util.Locale;

public final class Content {
    private Content() {}

    public enum Weapon {
        WHIP("Whip", "Chain Whip", "Sweeps a forward arc to open a path",
            "A full-circle chain sweep restores health on hits", Stat.REGEN),
        WAND("Soul Torch", "End Rod", "Blue homing bolts seek nearby enemies",
            "Homing bolts pierce four different targets", Stat.HASTE),
        BOW("Bow", "Crossbow", "Fires arrows in the direction you face",
            "Fast arrows pierce six enemies in a line", Stat.AMOUNT),
        AXE("Iron Axe", "Netherite Axe", "Spinning axes arc through groups",
            "Netherite axes return through the crowd", Stat.AREA),
        AURA("Spore Blossom", "Evolved Spore Blossom", "A close spore pulse protects your surroundings",
            "A wider aura slows enemies and heals on hits", Stat.REGEN),
        STORM("Lightning Rod", "Trident", "Calls lightning down on distant groups",
            "Thrown tridents call lightning and chain to nearby foes", Stat.HASTE),
        CRYSTAL("Amethyst Shard", "Amethyst Cluster", "Orbiting crystals cut through nearby enemies, then recharge",
            "Two counter-rotating crystal orbits guard your escape", Stat.AREA),
        POTION("Lingering Potion", "Dragon's Breath", "Lobs bottles into groups, leaving damaging ground clouds",
            "Expanding dragon clouds cover wider escape routes", Stat.DURATION),
        SHIELD("Shield", "Totem of Undying", "Automatically blocks one hit, pushes enemies away, then recharges",
            "Keeps the block and revives you once per run at half health", Stat.HEALTH);

        public final String title, evolution, description, evolvedDescription;
        /**
         * The stat whose run rank Build.canEvolve requires before this weapon can evolve.
         */
        private final Stat partner;
        Weapon(String title, String evolution, String description, String evolvedDescription, Stat partner) {
            this.title = title; this.evolution = evolution; this.description = description;
            this.evolvedDescription = evolvedDescription; this.partner = partner;
        }
        public Stat partner() { return partner; }
        /**
         * Six of the nine weapons count here, and only these take AMOUNT.
         */
        public boolean projectiles() { return this != WHIP && this != AURA && this != SHIELD; }
        /**
         * All but WAND and BOW scale with AREA; only CRYSTAL and POTION scale with DURATION.
         */
        public boolean areaScaling() { return this != WAND && this != BOW; }
        public boolean durationScaling() { return this == CRYSTAL || this == POTION; }
    }

    public enum Stat {
        DAMAGE("Sharpness", "+15% damage", 0.12), SPEED("Soul Speed", "+7% movement speed on all ground", 0.04),
        ARMOR("Protection", "+2 armor", 1), REGEN("Mending", "+0.3 HP/s; never consumes XP", 0.15),
        HASTE("Quick Charge", "+15% attack speed", 0.1),
        AMOUNT("Multishot", "+1 compatible projectile or lightning strike", 1),
        AREA("Sweeping Edge", "+15% compatible attack radius or width", 0.075),
        MAGNET("Looting", "+0.5 blocks of XP and diamond pickup range", 0.25),
        HEALTH("Vitality", "+20% maximum health; also restores the added HP", 0.1),
        DURATION("Lingering", "+25% crystal uptime and potion cloud duration", 0.1);

        /**
         * permanentStep is what one permanent rank adds through Build.permanentBonus, so two
         * DAMAGE ranks add 0.24.
         */
        public final String title, description; public final double permanentStep;
        Stat(String title, String description, double permanentStep) {
            this.title = title; this.description = description; this.permanentStep = permanentStep;
        }
        /**
         * Every stat allows three run ranks; AMOUNT allows one permanent rank, the others two.
         */
        public int cap() { return 3; }
        public int permanentCap() { return this == AMOUNT ? 1 : 2; }
        /**
         * AMOUNT costs 6 at any rank; the others cost 2 for the first rank and 4 after that.
         */
        public int price(int currentRank) { return this == AMOUNT ? 6 : currentRank == 0 ? 2 : 4; }
        /**
         * DAMAGE applies to all but SHIELD; AMOUNT, AREA and DURATION follow the weapon
         * predicates; any other stat applies to every weapon.
         */
        public boolean supports(Weapon weapon) { return switch (this) {
            case DAMAGE -> weapon != Weapon.SHIELD; case AMOUNT -> weapon.projectiles();
            case AREA -> weapon.areaScaling(); case DURATION -> weapon.durationScaling();
            default -> true;
        }; }
        /**
         * Lowercase title with spaces as underscores: "Quick Charge" becomes "quick_charge".
         */
        public String id() { return title.toLowerCase(Locale.ROOT).replace(' ', '_'); }
    }

    public enum Hero {
        WARDEN("Warden", Weapon.WHIP, 120, 1.0, 0.95, 2, 0.3,
            "120 HP; 2 armor; movement -5%", "Every fifth kill restores 2 HP"),
        WATCHER("Stargazer", Weapon.WAND, 85, 1.1, 1.0, 0, 0.1,
            "85 HP; damage +10%; pickup radius 2.4 blocks", "Gains 20% more experience"),
        SCOUT("Scout", Weapon.BOW, 95, 1.0, 1.15, 0, 0.2,
            "95 HP; movement +15%", "One extra arrow or compatible projectile"),
        SMITH("Smith", Weapon.AXE, 110, 1.2, 0.9, 1, 0.2,
            "110 HP; damage +20%; movement -10%; 1 armor", "Area +5% every two levels, up to +40%");

        public final String title, description, bonus;
        /**
         * hp is scaled by Build.maxHealth's multiplier; damage, speed, armor and regen are bases
         * that ranks add onto; weapon starts each run at level 1.
         */
        public final Weapon weapon; public final double hp, damage, speed, armor, regen;
        Hero(String title, Weapon weapon, double hp, double damage, double speed, double armor, double regen,
             String description, String bonus) {
            this.title = title; this.weapon = weapon; this.hp = hp; this.damage = damage;
            this.speed = speed; this.armor = armor; this.regen = regen; this.description = description; this.bonus = bonus;
        }
    }
}
