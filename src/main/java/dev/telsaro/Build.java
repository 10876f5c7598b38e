/*
 * Holds one player's run progression: owned weapon levels, run stat ranks, clamped permanent
 * bonuses, evolutions, health and experience. Each stat is worked out from these on every call,
 * not stored. upgradePool asks each Upgrade whether it is available, and weighted draws pick from
 * that pool without repeats. Upgrade.apply changes a Build, and preview runs apply on a copy, so
 * an offer can show before and after values without touching the live build. Derived values such
 * as maxHealth move with ranks, so read them again after each apply.
 */
package dev.telsaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import dev.telsaro.Content.Hero;
import dev.telsaro.Content.Stat;
import dev.telsaro.Content.Weapon;

/**
 * Pure progression rules, independent of Minecraft classes.
 */
public final class Build {
    /**
     * Weapons stop being offered at this level; canEvolve also needs exactly this level.
     */
    public static final int MAX_WEAPON_LEVEL = 5;
    /**
     * At most this many distinct weapons; an unowned weapon is offered only while fewer are held.
     */
    public static final int WEAPON_SLOTS = 3;
    /**
     * At most this many distinct stats with a nonzero run rank; raising an existing rank uses no
     * new slot.
     */
    public static final int ENCHANTMENT_SLOTS = 5;

    public enum Kind { WEAPON, STAT, HEAL, DIAMONDS, BOOST }

    /**
     * WEAPON and STAT carry an index into their enum's values(); the other kinds ignore it and are
     * built with 0.
     */
    public record Upgrade(Kind kind, int index) {
        public static Upgrade weapon(Weapon w) { return new Upgrade(Kind.WEAPON, w.ordinal()); }
        public static Upgrade stat(Stat s) { return new Upgrade(Kind.STAT, s.ordinal()); }

        /**
         * Shows the level the upgrade would reach: an owned Whip at level 2 reads "Whip 3/5", an
         * unowned one "New • Whip 1/5"; a stat at rank 0 reads "New • Sharpness I".
         */
        public String title(Build b) { return switch (kind) {
            case WEAPON -> (b.weapons.containsKey(Weapon.values()[index]) ? "" : "New • ") + Weapon.values()[index].title + " " + (b.weapons.getOrDefault(Weapon.values()[index], 0) + 1) + "/" + MAX_WEAPON_LEVEL;
            case STAT -> (b.rank(Stat.values()[index]) == 0 ? "New • " : "") + Stat.values()[index].title + " " + roman(b.rank(Stat.values()[index]) + 1);
            case HEAL -> "Healing";
            case DIAMONDS -> "Diamonds";
            case BOOST -> "Quick Charge • 15s";
        }; }

        public String description() { return switch (kind) {
            case WEAPON -> Weapon.values()[index].description;
            case STAT -> Stat.values()[index].description;
            case HEAL -> "Restores 30 HP";
            case DIAMONDS -> "Permanent currency for the shop";
            case BOOST -> "+50% attack speed for 15 seconds";
        }; }

        /** Describes how applying this upgrade would change the build. */
        public List<String> preview(Build before) {
            // Works on a copy, so the live build is untouched; if the upgrade is unavailable,
            // apply changes nothing and before and after match.
            Build after = before.copy(); apply(after);
            List<String> lines = new ArrayList<>();
            if (kind == Kind.WEAPON) {
                Weapon w = Weapon.values()[index];
                WeaponTuning a = WeaponTuning.of(before, w), b = WeaponTuning.of(after, w);
                lines.add(w.description);
                if (w != Weapon.SHIELD) lines.add(change("Damage", a.damage(), b.damage(), ""));
                // Cooldowns are in ticks; dividing by 20 gives seconds, so 30 ticks shows as
                // 1.50s.
                lines.add(change(w == Weapon.SHIELD || w == Weapon.CRYSTAL ? "Recharge" : "Interval",
                    a.cooldown() / 20.0, b.cooldown() / 20.0, "s"));
                if (w.durationScaling()) lines.add(change(w == Weapon.CRYSTAL ? "Active time" : "Cloud duration",
                    WeaponTuning.durationTicks(before, w) / 20.0, WeaponTuning.durationTicks(after, w) / 20.0, "s"));
                if (w.areaScaling()) lines.add(change(w == Weapon.AXE ? "Half-width" : "Radius",
                    a.radius(), b.radius(), " blocks"));
                if (w.projectiles()) lines.add(change(w == Weapon.STORM ? "Strikes" : "Projectiles", a.amount(), b.amount(), ""));
                // Pierce is listed only for an already owned weapon whose pierce actually changes.
                if (a.pierce() != b.pierce() && before.weapons.containsKey(w))
                    lines.add(change("Pierce", a.pierce(), b.pierce(), " targets"));
                // The whip's arc line appears only on the step from level 2 to 3.
                if (w == Weapon.WHIP && before.weapons.getOrDefault(w, 0) == 2)
                    lines.add("Arc: 120 → 180 degrees");
                // Reads the after state, so taking level 5 with the partner stat already ranked
                // reports evolution ready.
                lines.add(after.canEvolve(w) ? "Evolution ready — find a chest"
                    : "Evolution: V + " + w.partner().title + " I + chest");
                lines.add("Weapon slots: " + before.weapons.size() + "/" + WEAPON_SLOTS + " → "
                    + after.weapons.size() + "/" + WEAPON_SLOTS);
            } else if (kind == Kind.STAT) {
                Stat s = Stat.values()[index];
                // A stat that no owned weapon supports gets a note instead of a value change.
                if (!before.active(s)) {
                    lines.add("No effect yet — future weapon");
                    lines.add("Inactive until a compatible weapon is found.");
                } else lines.add(change(s.title, before.statValue(s), after.statValue(s),
                    s == Stat.MAGNET ? " blocks" : s == Stat.REGEN ? " HP/s" : ""));
                lines.add(s.description);
                if (s == Stat.AMOUNT || s == Stat.AREA || s == Stat.DURATION)
                    lines.add("Works with: " + String.join(", ", Arrays.stream(Weapon.values())
                        .filter(s::supports).map(w -> w.title).toList()));
                lines.add("Enchantment slots: " + before.enchantmentCount() + "/" + ENCHANTMENT_SLOTS
                    + " → " + after.enchantmentCount() + "/" + ENCHANTMENT_SLOTS);
                // For each owned, unevolved weapon keyed to this stat, tells whether this purchase
                // meets its evolution condition.
                for (Weapon w : before.weapons.keySet())
                    if (w.partner() == s && !before.evolved.contains(w))
                        lines.add(after.canEvolve(w) ? w.title + ": evolution ready!"
                            : "Evolution key: " + w.title + " V");
            } else if (kind == Kind.HEAL) lines.add(change("Health", before.health, after.health, " HP"));
            else lines.add(kind == Kind.BOOST ? description() : "Saved after defeat; spend before your next run.");
            return lines;
        }

        /**
         * Formats "Label: old → new" plus the unit; Locale.ROOT keeps the decimal separator a dot.
         */
        private static String change(String label, double a, double b, String unit) {
            return String.format(java.util.Locale.ROOT, "%s: %s → %s%s", label, number(a), number(b), unit);
        }
        private static String number(double value) {
            // Whole values print without decimals (2.0 → "2"); others get two places (1.5 →
            // "1.50").
            return value == (long) value ? Long.toString((long) value)
                : String.format(java.util.Locale.ROOT, "%.2f", value);
        }

        /**
         * A weapon is offered below level 5 if owned or a slot is free; a stat below its cap if
         * canInvest allows it and it is already ranked or an enchantment slot is free; healing
         * only when hurt.
         */
        public boolean available(Build b) { return switch (kind) {
            case WEAPON -> { Weapon w = Weapon.values()[index];
                yield b.weapons.getOrDefault(w, 0) < MAX_WEAPON_LEVEL
                    && (b.weapons.containsKey(w) || b.weapons.size() < WEAPON_SLOTS); }
            case STAT -> b.rank(Stat.values()[index]) < Stat.values()[index].cap()
                && b.canInvest(Stat.values()[index])
                && (b.rank(Stat.values()[index]) > 0 || b.enchantmentCount() < ENCHANTMENT_SLOTS);
            case HEAL -> b.health < b.maxHealth();
            case DIAMONDS, BOOST -> true;
        }; }

        public boolean apply(Build b) {
            // An unavailable upgrade changes nothing and returns false.
            if (!available(b)) return false;
            switch (kind) {
                case WEAPON -> b.weapons.merge(Weapon.values()[index], 1, Integer::sum);
                // Heals by however much max health grew, so a HEALTH rank also fills its added HP:
                // 120 base HP from rank 0 to 1 raises the cap to 144 and heals 24; other stats
                // heal 0.
                case STAT -> { double hp = b.maxHealth(); b.stats.merge(Stat.values()[index], 1, Integer::sum); b.heal(b.maxHealth() - hp); }
                case HEAL -> { b.heal(30); b.healingPickups++; }
                case DIAMONDS -> b.diamondPickups++;
                // BOOST changes no build state here.
                default -> {}
            }
            return true;
        }
    }

    /**
     * Ranks 1 to 5 become numerals; any other rank, 0 included, prints as decimal digits.
     */
    public static String roman(int rank) { return switch (rank) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V"; default -> Integer.toString(rank); }; }

    public final Hero hero;
    /**
     * Weapon to level, in the order weapons were gained, starting with the hero's weapon.
     */
    public final java.util.Map<Weapon, Integer> weapons = new java.util.LinkedHashMap<>();
    /**
     * Run ranks, where a missing key means 0; permanent holds the clamped bonus ranks given at
     * construction.
     */
    public final java.util.EnumMap<Stat, Integer> stats = new java.util.EnumMap<>(Stat.class);
    public final java.util.EnumMap<Stat, Integer> permanent = new java.util.EnumMap<>(Stat.class);
    public final java.util.EnumSet<Weapon> evolved = java.util.EnumSet.noneOf(Weapon.class);

    public double health;
    public double experience;
    public int level = 1;
    public int pendingLevels;
    public int kills;
    public int healingPickups;
    public int diamondPickups;
    public boolean supplyHaste;
    public boolean supplySpeed;

    public Build(Hero hero) { this(hero, java.util.Map.of()); }
    public Build(Hero hero, java.util.Map<Stat, Integer> bonuses) {
        this.hero = hero;
        // Each bonus is clamped to 0..permanentCap, so a stored AMOUNT rank of 3 becomes 1.
        bonuses.forEach((s, rank) -> permanent.put(s, Math.clamp(rank, 0, s.permanentCap())));
        weapons.put(hero.weapon, 1);
        // Set after the bonuses so a HEALTH bonus starts the run at the raised maximum.
        health = maxHealth();
    }

    /**
     * Ranks add to a multiplier: 120 HP with run rank 2 and one permanent rank (step 0.1) gives
     * 120 × 1.5 = 180.
     */
    public double maxHealth() { return hero.hp * (1 + rank(Stat.HEALTH) * 0.2 + permanentBonus(Stat.HEALTH)); }
    public double duration() { return 1 + rank(Stat.DURATION) * 0.25 + permanentBonus(Stat.DURATION); }
    public int enchantmentCount() { return (int) stats.values().stream().filter(rank -> rank > 0).count(); }
    public int rank(Stat s) { return stats.getOrDefault(s, 0); }
    public double permanentBonus(Stat s) { return permanent.getOrDefault(s, 0) * s.permanentStep; }
    public double damage() { return hero.damage + rank(Stat.DAMAGE) * 0.15 + permanentBonus(Stat.DAMAGE); }
    public double speed() { return hero.speed + rank(Stat.SPEED) * 0.07 + permanentBonus(Stat.SPEED) + (supplySpeed ? 0.25 : 0); }
    public double armor() { return hero.armor + rank(Stat.ARMOR) * 2 + permanentBonus(Stat.ARMOR); }
    public double regen() { return hero.regen + rank(Stat.REGEN) * 0.3 + permanentBonus(Stat.REGEN); }
    public double haste() { return 1 + rank(Stat.HASTE) * 0.15 + permanentBonus(Stat.HASTE) + (supplyHaste ? 0.5 : 0); }
    /**
     * AMOUNT's permanent step and cap are both 1, so the cast adds 0 or 1; SCOUT adds one more.
     */
    public int amount() { return 1 + rank(Stat.AMOUNT) + (hero == Hero.SCOUT ? 1 : 0) + (int) permanentBonus(Stat.AMOUNT); }
    /**
     * SMITH gains 0.05 per two full levels, capped at 0.4: level 9 gives 4 × 0.05 = 0.2, and level
     * 16 reaches the cap.
     */
    public double area() { return 1 + rank(Stat.AREA) * 0.15 + permanentBonus(Stat.AREA) + (hero == Hero.SMITH ? Math.min(0.4, (level / 2) * 0.05) : 0); }
    public double magnet() { return (hero == Hero.WATCHER ? 2.4 : 1.6) + rank(Stat.MAGNET) * 0.5 + permanentBonus(Stat.MAGNET); }

    /**
     * Quadratic in n = level − 1: level 1 needs 14, level 5 needs 14 + 20 + (int) 14.4 = 48.
     */
    public int xpRequired() { int n = level - 1; return 14 + 5 * n + (int) (0.9 * n * n); }
    public boolean active(Stat stat) { return weapons.keySet().stream().anyMatch(stat::supports); }
    /**
     * A stat can be bought while an owned weapon uses it, or while a slot is free and an unowned
     * weapon it supports exists; && binds before ||.
     */
    public boolean canInvest(Stat stat) { return active(stat) || weapons.size() < WEAPON_SLOTS
        && Arrays.stream(Weapon.values()).anyMatch(w -> !weapons.containsKey(w) && stat.supports(w)); }
    /**
     * The constructor adds the starting weapon, so weapons is cleared first to keep this build's
     * order; health overwrites the constructor's full value.
     */
    public Build copy() { Build b = new Build(hero, permanent); b.weapons.clear(); b.weapons.putAll(weapons); b.stats.putAll(stats);
        b.evolved.addAll(evolved); b.health = health; b.experience = experience; b.level = level; b.pendingLevels = pendingLevels;
        b.kills = kills; b.healingPickups = healingPickups; b.diamondPickups = diamondPickups;
        b.supplyHaste = supplyHaste; b.supplySpeed = supplySpeed; return b; }

    public double statValue(Stat stat) { return switch (stat) {
        case DAMAGE -> damage(); case SPEED -> speed(); case ARMOR -> armor();
        case REGEN -> regen(); case HASTE -> haste(); case AMOUNT -> amount();
        case AREA -> area(); case MAGNET -> magnet(); case HEALTH -> maxHealth();
        case DURATION -> duration();
    }; }

    /**
     * Ignores non-finite and non-positive gains; WATCHER gains 1.2×. The current level's
     * requirement is subtracted before level rises, so one large gain can grant several levels,
     * each queued in pendingLevels and healing 3.
     */
    public void gainXp(double amount) { if (Double.isFinite(amount) && amount > 0) { experience += amount * (hero == Hero.WATCHER ? 1.2 : 1); while (experience >= xpRequired()) { experience -= xpRequired(); level++; pendingLevels++; heal(3); } } }
    public void heal(double amount) { health = Math.min(maxHealth(), health + amount); }
    /**
     * Armor is subtracted flat but a hit costs at least 1: 5 raw damage against 6 armor still
     * removes 1 HP; health stops at 0.
     */
    public void hurt(double rawDamage) { health = Math.max(0, health - Math.max(1, rawDamage - armor())); }

    /** Counts a kill; the warden heals 2 HP on every fifth kill. */
    public void recordKill() {
        kills++;
        if (hero == Hero.WARDEN && kills % 5 == 0) heal(2);
    }

    /**
     * Needs weapon level 5, a run rank in the partner stat (permanent bonus does not count) and no
     * earlier evolution.
     */
    public boolean canEvolve(Weapon w) { return weapons.getOrDefault(w, 0) == MAX_WEAPON_LEVEL && rank(w.partner()) > 0 && !evolved.contains(w); }
    /**
     * evolved.add runs only after canEvolve passes, so true means this call evolved the weapon.
     */
    public boolean evolve(Weapon w) { return canEvolve(w) && evolved.add(w); }

    public List<Weapon> evolutions() { return Arrays.stream(Weapon.values()).filter(this::canEvolve).toList(); }

    /**
     * Weapons in enum order, then stats; gift pools keep only owned weapons and stats that are
     * ranked and active.
     */
    public List<Upgrade> upgradePool(boolean giftsOnly) {
        List<Upgrade> pool = new ArrayList<>();
        for (Weapon w : Weapon.values()) if (Upgrade.weapon(w).available(this) && (!giftsOnly || weapons.containsKey(w))) pool.add(Upgrade.weapon(w));
        for (Stat s : Stat.values()) if (Upgrade.stat(s).available(this) && (!giftsOnly || (rank(s) > 0 && active(s)))) pool.add(Upgrade.stat(s));
        return pool;
    }

    public List<Upgrade> rollUpgrades(Random random) {
        return rollUpgrades(random, 2, 1, 1);
    }

    /** Weighted level-up choices: draws up to three distinct upgrades. */
    public List<Upgrade> rollUpgrades(Random random, int ownedWeight, int newWeight, int statWeight) {
        // draw removes each pick from the pool, so the up to three choices are distinct.
        List<Upgrade> pool = upgradePool(false);
        List<Upgrade> choices = new ArrayList<>();
        while (!pool.isEmpty() && choices.size() < 3) choices.add(draw(pool, random, ownedWeight, newWeight, statWeight));
        // With nothing left to offer, fall back to healing and diamonds.
        if (choices.isEmpty()) { if (health < maxHealth()) choices.add(new Upgrade(Kind.HEAL, 0)); choices.add(new Upgrade(Kind.DIAMONDS, 0)); }
        return List.copyOf(choices);
    }

    /** Gift drawn only from owned weapons and invested, active stats. */
    public Upgrade rollGift(Random random, int ownedWeight, int statWeight) {
        List<Upgrade> pool = upgradePool(true);
        // newWeight is never used here, since the gift pool holds only owned weapons.
        return pool.isEmpty() ? new Upgrade(Kind.DIAMONDS, 0) : draw(pool, random, ownedWeight, 1, statWeight);
    }

    private Upgrade draw(List<Upgrade> pool, Random random, int ownedWeight, int newWeight, int statWeight) {
        // Every weight is at least 1, so a non-empty pool has a positive total and roll lies in
        // 0..total−1.
        int total = pool.stream().mapToInt(u -> weight(u, ownedWeight, newWeight, statWeight)).sum(), roll = random.nextInt(total);
        // Subtracts weights in order until roll goes negative: weights 2, 1, 1 with roll 2 leave 0
        // after the first, then −1 at the second, which is removed and returned.
        for (int i = 0; i < pool.size(); i++) if ((roll -= weight(pool.get(i), ownedWeight, newWeight, statWeight)) < 0) return pool.remove(i);
        throw new IllegalStateException("Invalid reward weights");
    }

    private int weight(Upgrade u, int ownedWeight, int newWeight, int statWeight) {
        // Owned weapons use ownedWeight, unowned ones newWeight, stats statWeight; the floor of 1
        // keeps zero or negative weights drawable.
        return Math.max(1, u.kind == Kind.WEAPON ? (weapons.containsKey(Weapon.values()[u.index]) ? ownedWeight : newWeight) : statWeight);
    }
}
