/*
 * WeaponTuning.of is checked against builds assembled by hand from a hero, permanent stats, one
 * weapon rank and run stats. The tests require that each rank step never lowers any tuning value,
 * that evolution raises only the evolved weapon, and that the DAMAGE, HASTE, AREA, AMOUNT and
 * DURATION stats scale the matching fields. Each test loops over every Weapon.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import dev.telsaro.Content.*;
import java.util.*;
import org.junit.jupiter.api.*;

class WeaponTuningTest {
    /**
     * The weapon rank and the run stats are written into a fresh Build after construction, so the
     * helpers can vary one input at a time.
     */
    private static Build with(Hero hero, Map<Stat, Integer> permanent, Weapon weapon, int rank, Map<Stat, Integer> stats) {
        Build b = new Build(hero, permanent);
        b.weapons.put(weapon, rank);
        b.stats.putAll(stats);
        return b;
    }

    private static Build rank(Weapon w, int rank) {
        return with(Hero.WARDEN, Map.of(), w, rank, Map.of());
    }

    private static WeaponTuning at(Weapon w, int rank) {
        return WeaponTuning.of(rank(w, rank), w);
    }

    @Test
    void ranksNeverWeakenAWeapon() {
        for (Weapon w : Weapon.values()) {
            // WHIP is the exception to the all-zero check on a fresh Warden build.
            if (w != Weapon.WHIP) assertEquals(new WeaponTuning(0, 0, 0, 0, 0), WeaponTuning.of(new Build(Hero.WARDEN), w));
            // Each rank is compared with the next, up to MAX_WEAPON_LEVEL. Every field must move
            // in its better direction, with cooldown falling and the others rising. At least one
            // field must change, and duration ticks must not drop.
            for (int rank = 1; rank < Build.MAX_WEAPON_LEVEL; rank++) {
                WeaponTuning a = at(w, rank), b = at(w, rank + 1);
                assertTrue(b.damage() >= a.damage() && b.cooldown() <= a.cooldown() && b.radius() >= a.radius()
                        && b.amount() >= a.amount() && b.pierce() >= a.pierce(), w + " at " + rank);
                assertNotEquals(a, b, "every rank improves " + w);
                assertTrue(WeaponTuning.durationTicks(rank(w, rank + 1), w) >= WeaponTuning.durationTicks(rank(w, rank), w));
            }
            // Duration ticks at rank 1 are positive exactly when the weapon reports
            // durationScaling.
            assertEquals(w.durationScaling(), WeaponTuning.durationTicks(rank(w, 1), w) > 0);
        }
    }

    @Test
    void evolutionStrengthensOnlyTheEvolvedWeapon() {
        for (Weapon w : Weapon.values()) {
            Build plain = rank(w, 5), evolved = plain.copy();
            evolved.evolved.add(w);
            WeaponTuning a = WeaponTuning.of(plain, w), b = WeaponTuning.of(evolved, w);
            assertTrue(b.damage() >= a.damage() && b.radius() >= a.radius() && b.pierce() >= a.pierce(), w.name());
        }
        Build bow = with(Hero.SCOUT, Map.of(), Weapon.BOW, 5, Map.of()), evolvedBow = bow.copy();
        evolvedBow.evolved.add(Weapon.BOW);
        // At rank 5, evolving the bow multiplies its damage by exactly 1.25, lowers its cooldown
        // and sets pierce to 6.
        assertEquals(1.25 * WeaponTuning.of(bow, Weapon.BOW).damage(), WeaponTuning.of(evolvedBow, Weapon.BOW).damage(), 1e-9);
        assertTrue(WeaponTuning.of(evolvedBow, Weapon.BOW).cooldown() < WeaponTuning.of(bow, Weapon.BOW).cooldown());
        assertEquals(6, WeaponTuning.of(evolvedBow, Weapon.BOW).pierce());
        // The same WAND rank is added to both builds, so any difference in the wand's tuning would
        // come from the bow's evolution.
        bow.weapons.put(Weapon.WAND, 3);
        evolvedBow.weapons.put(Weapon.WAND, 3);
        assertEquals(WeaponTuning.of(bow, Weapon.WAND), WeaponTuning.of(evolvedBow, Weapon.WAND), "others are untouched");
    }

    @Test
    void buildStatsScaleDamageCooldownAreaAndProjectiles() {
        Map<Stat, Integer> boosted = Map.of(Stat.DAMAGE, 2, Stat.HASTE, 3, Stat.AREA, 2, Stat.AMOUNT, 1, Stat.DURATION, 2);
        for (Weapon w : Weapon.values()) {
            Build plain = rank(w, 2), strong = with(Hero.WARDEN, Map.of(), w, 2, boosted);
            WeaponTuning a = WeaponTuning.of(plain, w), b = WeaponTuning.of(strong, w);
            // Damage scales by the ratio of the two builds' damage multipliers.
            assertEquals(a.damage() * strong.damage() / plain.damage(), b.damage(), 1e-9, w.name());
            assertTrue(b.cooldown() < a.cooldown(), w + " haste");
            assertEquals(w.areaScaling() ? a.radius() * strong.area() : a.radius(), b.radius(), 1e-9, w + " area");
            // One AMOUNT rank adds one projectile to projectile weapons. Other weapons stay at an
            // amount of 1.
            assertEquals(w.projectiles() ? a.amount() + 1 : 1, b.amount(), w + " amount");
            assertEquals(w.durationScaling(), WeaponTuning.durationTicks(strong, w) > WeaponTuning.durationTicks(plain, w), w.name());
        }
        // Permanent AMOUNT 1 plus run AMOUNT 3 on a rank 3 crystal would push past the cap, so the
        // amount must stop at seven.
        Build scout = with(Hero.SCOUT, Map.of(Stat.AMOUNT, 1), Weapon.CRYSTAL, 3, Map.of(Stat.AMOUNT, 3));
        assertEquals(7, WeaponTuning.of(scout, Weapon.CRYSTAL).amount(), "projectiles are capped at seven");
    }
}
