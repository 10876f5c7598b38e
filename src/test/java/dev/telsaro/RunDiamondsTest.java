/*
 * Tests how a Run pays diamonds during play. Each test starts a warden run in a vanilla-mode game
 * shared by the class and leaves it afterwards; saved is the stored balance at the start.
 * awardDiamonds pays each receipt once, limits loot to the config's lootDiamondLimit and writes
 * the profile. The waves milestone sits outside that limit. Dropped coins reserve budget until
 * picked up, and a debug run pays only test diamonds.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class RunDiamondsTest {
    @TempDir static Path dir;
    static Host host;
    Run run;
    int limit;
    long saved;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(dir, true, "World");
        host.type("tick 1");
    }

    @BeforeEach
    void begin() throws Exception {
        host.manager().start(host.player(), Content.Hero.WARDEN);
        run = host.manager().active;
        limit = host.manager().config.lootDiamondLimit;
        saved = stored();
    }

    @AfterEach
    void end() {
        host.manager().leave(host.player());
    }

    private long stored() throws Exception {
        return host.manager().profiles.read(host.player().getUUID()).diamonds;
    }

    private long coins() {
        // Counts live item-display entities showing a diamond, which are the coins that
        // dropDiamond places.
        return run.level.getAllEntities().stream().filter(e -> e instanceof Display.ItemDisplay d
                && !e.isRemoved() && d.getItemStack().getItem() == Items.DIAMOND).count();
    }

    private boolean award(String receipt, int amount, String source) {
        // Prefixes each receipt with runId, keeping receipts from separate runs apart in the
        // shared profile.
        return run.awardDiamonds(run.runId + ":" + receipt, amount, source);
    }

    @Test
    void receiptsPayOnceAndLootStaysWithinTheBudget() throws Exception {
        assertTrue(award("a", limit - 1, "Rare drops"));
        assertTrue(award("a", limit - 1, "Rare drops"), "a repeated receipt is accepted");
        // The repeat returns true but pays nothing, so 1 diamond of budget remains.
        assertEquals(1, run.lootRemaining(), "but paid once");
        assertTrue(award("b", 5, "Chests"));
        // Chests are cut to the last diamond, and the rare drop of 4 pays nothing yet still
        // returns true.
        assertTrue(award("c", 4, "Rare drops"));
        assertTrue(award("waves", 1000, "Waves survived"));
        // The waves award is recorded at clearDiamonds, not 1000, and leaves lootDiamonds at the
        // limit.
        assertEquals(limit, run.lootDiamonds, "the waves milestone is outside the loot budget");
        int clear = host.manager().config.clearDiamonds, earned = limit + clear;
        assertEquals(earned, run.diamondsEarned);
        assertEquals(saved + earned, run.wallet);
        assertEquals(saved + earned, stored());
        assertEquals(Map.of("Rare drops", limit - 1, "Chests", 1, "Waves survived", clear), run.diamondSources);
    }

    @Test
    void droppedDiamondsReserveTheBudgetUntilPickedUp() throws Exception {
        Vec3 at = host.player().position();
        run.dropDiamond(at, limit - 1);
        // Dropping limit - 1 reserves that much, leaving 1 unreserved.
        assertEquals(1, run.unreservedLoot());
        assertEquals(limit, run.lootRemaining(), "nothing is paid before pickup");
        run.dropDiamond(at.add(12, 0, 12), 5);
        // The second drop takes only the last free diamond and still places a coin.
        assertEquals(0, run.unreservedLoot());
        assertEquals(2, coins());
        run.dropDiamond(at.add(-12, 0, -12), 5);
        assertEquals(2, coins(), "no coin once the budget is reserved");
        // One tick collects the coin at the player's position but not the one 12 blocks away.
        host.type("tick 1");
        assertEquals(limit - 1, run.lootDiamonds, "the coin under the player was collected");
        assertEquals(saved + limit - 1, stored());
    }

    @Test
    void aFailedSaveKeepsTheRewardForARetry() throws Exception {
        Path file = dir.resolve("saves/World/telsaro-profiles/" + host.player().getUUID() + ".json");
        award("first", 1, "Chests");
        String good = Files.readString(file);
        Files.writeString(file, "{ torn");
        int seen = host.seen.size();
        // With the profile corrupt, the award fails and prints a notice, and the file stays as it
        // was.
        assertFalse(award("retry", 1, "Chests"));
        assertTrue(host.seen.subList(seen, host.seen.size()).toString().contains("Could not save diamonds"));
        assertEquals("{ torn", Files.readString(file), "the corrupt profile is left in place");
        assertEquals(1, run.lootDiamonds);
        // Only the first award is counted, so the failed receipt is still free for a retry.
        assertEquals(saved + 1, run.wallet);
        Files.writeString(file, good);
        assertTrue(award("retry", 1, "Chests"));
        // The same receipt pays once the profile is readable, bringing the stored balance to saved
        // + 2.
        assertEquals(saved + 2, stored());
    }

    @Test
    void aDebugRunPaysTestDiamondsOnly() throws Exception {
        run.markDebug();
        assertTrue(award("t", 2, "Rare drops"));
        assertEquals(2, run.testDiamonds);
        // Test diamonds use up the loot budget but change neither earned diamonds, nor the wallet,
        // nor the stored balance.
        assertEquals(2, run.lootDiamonds, "test diamonds use the same budget");
        assertEquals(0, run.diamondsEarned);
        assertEquals(saved, run.wallet);
        assertEquals(saved, stored());
    }
}
