/*
 * Turns a build's rank in a weapon into its combat numbers. Each stat comes from a five-entry
 * per-rank table or a rank threshold, is adjusted for evolution, and is then scaled by the build's
 * damage, haste, amount, area and duration multipliers. Rank 0 means the weapon isn't owned and
 * yields zeros.
 */
package dev.telsaro;

/** Per-rank weapon tuning read from fixed tables, then scaled by evolution and the build's stats. */
public record WeaponTuning(double damage, int cooldown, int amount, double radius, int pierce) {
    /**
     * Rank 1 reads the first entry. The index is clamped to 0–4, so rank 0 also reads the first
     * value and rank 7 reads the fifth.
     */
    private static double at(int rank, double... values) {
        return values[Math.clamp(rank - 1, 0, 4)];
    }

    /**
     * Base ticks grow with rank, e.g. CRYSTAL at rank 3 gives 60 + 24 = 84 and any other weapon
     * gives 50 + 30 = 80; the build's duration multiplier then scales and rounds it. Unowned or
     * non-scaling weapons get 0.
     */
    public static int durationTicks(Build build, Content.Weapon weapon) {
        int rank = build.weapons.getOrDefault(weapon, 0);
        if (rank == 0 || !weapon.durationScaling()) return 0;
        int base = weapon == Content.Weapon.CRYSTAL ? 60 + rank * 8 : 50 + rank * 10;
        return (int) Math.round(base * build.duration());
    }

    public static WeaponTuning of(Build build, Content.Weapon weapon) {
        int rank = build.weapons.getOrDefault(weapon, 0);
        if (rank == 0) return new WeaponTuning(0, 0, 0, 0, 0);
        boolean evolved = build.evolved.contains(weapon);
        double damage = switch (weapon) {
            case WHIP -> at(rank, 8, 12, 12, 16, 22);
            case WAND -> at(rank, 6, 8, 8, 11, 14);
            case BOW -> at(rank, 8, 12, 12, 16, 22);
            case AXE -> at(rank, 12, 17, 17, 23, 30);
            case AURA -> at(rank, 2, 3, 3, 4, 5);
            case STORM -> at(rank, 22, 28, 28, 35, 42);
            case CRYSTAL -> at(rank, 5, 7, 7, 10, 13);
            case POTION -> at(rank, 3, 4, 4, 6, 8);
            case SHIELD -> 0.0;
        };
        double seconds = switch (weapon) {
            case WHIP -> rank >= 4 ? 1.35 : 1.6;
            case WAND -> at(rank, 1.4, 1.25, 1.25, 1.25, 1.1);
            case BOW -> evolved ? 0.70 : at(rank, 1.2, 1.2, 1.2, 1.0, 0.9);
            case AXE -> rank == 5 ? 1.8 : 2.1;
            case AURA -> rank >= 4 ? 0.85 : 1.0;
            case STORM -> at(rank, 3.5, 3.2, 3.2, 3.2, 2.8);
            case CRYSTAL -> rank >= 4 ? 2.3 : 3.0;
            case POTION -> at(rank, 3.8, 3.5, 3.5, 3.1, 2.8);
            case SHIELD -> at(rank, 8, 7, 6, 5, 4);
        };
        // The evolution bonus multiplies the table damage before the build's damage multiplier is
        // applied in the return.
        if (evolved) damage *= switch (weapon) {
            case WHIP -> 1.3;
            case WAND -> 1.2;
            case BOW, AXE -> 1.25;
            default -> 1.0;
        };
        double radius = switch (weapon) {
            case WHIP -> at(rank, 3.5, 3.5, 4.0, 4.0, 4.5);
            case WAND, BOW -> 0.65;
            case AXE -> 0.7;
            case AURA -> at(rank, 2.0, 2.0, 2.7, 2.7, 3.0) + (evolved ? 0.7 : 0.0);
            case STORM -> rank >= 4 ? 1.9 : 1.5;
            case CRYSTAL -> at(rank, 2.4, 2.4, 2.8, 2.8, 3.2);
            case POTION -> at(rank, 1.7, 1.7, 2.0, 2.3, 2.6);
            case SHIELD -> at(rank, 2.5, 2.8, 3.1, 3.4, 3.8);
        };
        int pierce = switch (weapon) {
            case WAND -> evolved ? 4 : 1;
            case BOW -> evolved ? 6 : 1;
            case AXE -> rank >= 4 ? 10 : 6;
            default -> 1;
        };
        // Cooldown is seconds × 20 ticks divided by haste, with a floor of 5 ticks; e.g. a rank 1
        // WAND at haste 1.0 gives 28 ticks. Projectile count adds 1 from rank 3 and 1 more for
        // CRYSTAL, capped at 7. Radius is scaled by area only for area-scaling weapons.
        return new WeaponTuning(damage * build.damage(),
                Math.max(5, (int) Math.round(seconds * 20.0 / build.haste())),
                weapon.projectiles()
                        ? Math.min(7, build.amount() + (rank >= 3 ? 1 : 0) + (weapon == Content.Weapon.CRYSTAL ? 1 : 0))
                        : 1,
                radius * (weapon.areaScaling() ? build.area() : 1.0), pierce);
    }
}
