/*
 * Exercises Build, the hero's state during a run. It covers weapon and enchantment slots and their
 * rank caps, health with armor and healing, and experience and levels. It also covers weapon
 * evolution and the weighted rolls that offer upgrades. Upgrade.apply changes the build and
 * returns false when it refuses, while available only asks whether the upgrade could be taken.
 * Every test starts from a fresh warden build, except one that uses the watcher for its experience
 * bonus.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import dev.telsaro.Build.*;
import dev.telsaro.Content.*;
import java.util.*;
import org.junit.jupiter.api.*;

class BuildTest {
    /**
     * Fixed upgrades compared by equality against what rolls and gifts return.
     */
    private static final Upgrade HEAL = new Upgrade(Kind.HEAL, 0), DIAMONDS = new Upgrade(Kind.DIAMONDS, 0);

    /**
     * Fails the test at the first refused apply, naming the upgrade and the attempt index.
     */
    private static void give(Build b, Upgrade u, int times) {
        for (int i = 0; i < times; i++) assertTrue(u.apply(b), u + " #" + i);
    }

    @Test
    void weaponsAndStatsRespectSlotsCapsAndCompatibility() {
        Build b = new Build(Hero.WARDEN);
        give(b, Upgrade.weapon(Weapon.WHIP), 4);
        // After the four upgrades above the whip is at rank V, and a fifth apply is refused.
        assertFalse(Upgrade.weapon(Weapon.WHIP).apply(b), "rank V is the maximum");
        give(b, Upgrade.weapon(Weapon.WAND), 1);
        // While a weapon slot is still free, duration stays on offer.
        assertTrue(Upgrade.stat(Stat.DURATION).available(b), "a free slot could take a potion");
        give(b, Upgrade.weapon(Weapon.BOW), 1);
        assertFalse(Upgrade.weapon(Weapon.AXE).available(b), "three weapon slots");
        // Once three slots hold whip, wand and bow, none of which uses duration, it is no longer
        // offered.
        assertFalse(Upgrade.stat(Stat.DURATION).available(b), "no weapon can use duration any more");
        give(b, Upgrade.stat(Stat.DAMAGE), 3);
        assertFalse(Upgrade.stat(Stat.DAMAGE).apply(b), "stat cap");
        for (Stat s : List.of(Stat.SPEED, Stat.ARMOR, Stat.REGEN, Stat.HASTE)) give(b, Upgrade.stat(s), 1);
        // Damage, speed, armor, regen and haste fill all five enchantment slots, so magnet cannot
        // be added.
        assertFalse(Upgrade.stat(Stat.MAGNET).available(b), "five enchantment slots");
        assertTrue(Upgrade.stat(Stat.SPEED).apply(b), "an owned enchantment still ranks up");
        assertEquals(2, b.rank(Stat.SPEED));
    }

    @Test
    void healingHurtVitalityAndKillsKeepHealthWithinMaximum() {
        Build b = new Build(Hero.WARDEN);
        assertFalse(HEAL.available(b), "no healing at full health");
        // Armor is subtracted first, so a hit of armor + 50 costs exactly 50.
        b.hurt(b.armor() + 50);
        // A hit of 0.5 lies below armor yet still costs 1, which leaves the maximum minus 51
        // checked below.
        b.hurt(0.5);
        assertEquals(b.maxHealth() - 51, b.health, 1e-9, "armor absorbs, but every hit costs at least 1");
        assertTrue(HEAL.apply(b));
        // HEAL restores 30 here, moving from the maximum minus 51 to the maximum minus 21.
        assertEquals(b.maxHealth() - 21, b.health, 1e-9);
        double max = b.maxHealth();
        give(b, Upgrade.stat(Stat.HEALTH), 1);
        assertEquals(max * 1.2, b.maxHealth(), 1e-9);
        // Vitality raises the maximum by 20% and health by the same amount, so the 21 missing
        // points stay missing.
        assertEquals(b.maxHealth() - 21, b.health, 1e-9, "vitality restores the health it adds");
        b.heal(1000);
        b.hurt(b.armor() + 30);
        // The heal of 1000 stops at the maximum, so the following armor + 30 hit leaves exactly
        // the maximum minus 30.
        assertEquals(b.maxHealth() - 30, b.health, 1e-9, "healing stops at the maximum");
        double hurt = b.health;
        for (int i = 0; i < 4; i++) b.recordKill();
        assertEquals(hurt, b.health, 1e-9);
        b.recordKill();
        // Four kills change nothing and the fifth heals 2.
        assertEquals(hurt + 2, b.health, 1e-9, "the warden heals on every fifth kill");
    }

    @Test
    void experienceLevelsUpWithGrowingRequirementsAndHeals() {
        Build b = new Build(Hero.WARDEN);
        int first = b.xpRequired();
        b.hurt(50);
        double hurt = b.health;
        b.gainXp(first - 1);
        // One experience point short of the requirement keeps the build at level 1.
        assertEquals(1, b.level);
        b.gainXp(1);
        assertTrue(b.xpRequired() > first);
        // At level 2, the new requirement plus 3 buys exactly one more level and leaves 3 points
        // over.
        b.gainXp(b.xpRequired() + 3);
        assertEquals(3, b.level);
        // Both levels gained are still waiting to be chosen.
        assertEquals(2, b.pendingLevels);
        assertEquals(3, b.experience, 1e-9, "the remainder carries over");
        // Two levels at 3 health each give +6 over the health after the hurt.
        assertEquals(hurt + 6, b.health, 1e-9, "each level heals 3");
        b.gainXp(Double.NaN);
        b.gainXp(-5);
        // NaN and negative gains are ignored, so experience stays at 3.
        assertEquals(3, b.experience, 1e-9);
        Build watcher = new Build(Hero.WATCHER);
        watcher.gainXp(10);
        // 10 experience plus 20% gives 12.
        assertEquals(12, watcher.experience, 1e-9, "the stargazer gains 20% more");
    }

    @Test
    void evolutionNeedsRankFiveAndThePartnerStatOnce() {
        Build b = new Build(Hero.WARDEN);
        give(b, Upgrade.weapon(Weapon.WHIP), 3);
        give(b, Upgrade.stat(Weapon.WHIP.partner()), 1);
        assertFalse(b.canEvolve(Weapon.WHIP), "rank IV is not enough");
        Build noPartner = b.copy();
        // b still evolves afterwards, so clearing the copy's stats must not touch b's.
        noPartner.stats.clear();
        give(b, Upgrade.weapon(Weapon.WHIP), 1);
        give(noPartner, Upgrade.weapon(Weapon.WHIP), 1);
        // noPartner reaches rank V without the partner stat and is refused.
        assertFalse(noPartner.evolve(Weapon.WHIP));
        assertEquals(List.of(Weapon.WHIP), b.evolutions());
        assertTrue(b.evolve(Weapon.WHIP));
        assertFalse(b.evolve(Weapon.WHIP), "a weapon evolves once");
        // Once evolved, the whip drops out of the evolvable list.
        assertTrue(b.evolutions().isEmpty());
    }

    @Test
    void rollsDrawDistinctWeightedChoicesAndFallBack() {
        Build b = new Build(Hero.WARDEN);
        for (long seed = 0; seed < 50; seed++) {
            List<Upgrade> roll = b.rollUpgrades(new Random(seed));
            assertEquals(3, new HashSet<>(roll).size(), "three distinct choices");
            // Each of 50 seeds must give three distinct upgrades that the build could actually
            // take.
            assertTrue(roll.stream().allMatch(u -> u.available(b)));
        }
        int pool = b.upgradePool(false).size();
        int[] bound = new int[1];
        Random fixed = new Random() {
            // Records the bound of the first nextInt call and always draws 4.
            @Override public int nextInt(int n) { if (bound[0] == 0) bound[0] = n; return 4; }
        };
        // With the owned whip weighted 5 and listed first, any draw from 0 to 4 lands on it.
        assertEquals(Upgrade.weapon(Weapon.WHIP), b.rollUpgrades(fixed, 5, 1, 1).getFirst(), "rolls 0..4");
        // The pool holds the whip once at weight 5 plus every other entry at weight 1, so the
        // first bound is 5 + pool - 1.
        assertEquals(5 + pool - 1, bound[0], "owned weapons weigh 5, others 1");

        give(b, Upgrade.weapon(Weapon.WHIP), 4);
        give(b, Upgrade.weapon(Weapon.WAND), 5);
        give(b, Upgrade.weapon(Weapon.BOW), 5);
        for (Stat s : List.of(Stat.DAMAGE, Stat.SPEED, Stat.ARMOR, Stat.REGEN, Stat.HASTE)) give(b, Upgrade.stat(s), 3);
        // With all three weapons and five enchantments at their caps, the roll falls back to
        // DIAMONDS alone, since health is full.
        assertEquals(List.of(DIAMONDS), b.rollUpgrades(new Random(1)), "nothing left to offer");
        b.hurt(40);
        // Once hurt, HEAL joins the fallback and comes first.
        assertEquals(List.of(HEAL, DIAMONDS), b.rollUpgrades(new Random(1)));

        Build gifts = new Build(Hero.WARDEN);
        give(gifts, Upgrade.stat(Stat.DAMAGE), 1);
        give(gifts, Upgrade.stat(Stat.DURATION), 1);
        // Damage is both invested and used by the owned whip, while duration is not used by it, so
        // the gift is damage.
        assertEquals(Upgrade.stat(Stat.DAMAGE), gifts.rollGift(new Random(1), 1, 1000), "an invested stat");
        give(gifts, Upgrade.weapon(Weapon.WHIP), 4);
        give(gifts, Upgrade.stat(Stat.DAMAGE), 2);
        // With the whip at rank V and damage at its cap, nothing is left to give and the gift
        // falls back to DIAMONDS.
        assertEquals(DIAMONDS, gifts.rollGift(new Random(1), 2, 1), "gifts only from owned weapons and active stats");
    }
}
