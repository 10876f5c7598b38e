/*
 * Tests ProfileStore, which keeps one JSON profile per player id in a directory. A profile holds a
 * diamond balance, permanent stat ranks, paid receipts, discovered evolutions, cleared heroes and
 * best records. buy and refund name the rank the caller expects, so a repeated click on an old
 * rank returns STALE instead of acting twice. Each test gets a fresh temporary directory and a
 * random player id.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.*;

import dev.telsaro.Content.*;
import dev.telsaro.ProfileStore.*;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ProfileStoreTest {
    @TempDir Path dir;
    private final UUID id = UUID.randomUUID();

    /**
     * Seeds the balance through a receipt named "seed" and asserts that it was paid.
     */
    private ProfileStore funded(int diamonds) throws IOException {
        ProfileStore store = new ProfileStore(dir);
        assertTrue(store.credit(id, "seed", diamonds));
        return store;
    }

    @Test
    void buyChargesThePriceAndRejectsStaleMaxedAndUnaffordable() throws IOException {
        // The balance covers damage ranks 0 and 1 plus one, so exactly 1 diamond remains after
        // both purchases.
        ProfileStore store = funded(Stat.DAMAGE.price(0) + Stat.DAMAGE.price(1) + 1);
        assertEquals(Purchase.BOUGHT, store.buy(id, Stat.DAMAGE, 0));
        assertEquals(Purchase.STALE, store.buy(id, Stat.DAMAGE, 0), "a second click on the old rank");
        assertEquals(Purchase.BOUGHT, store.buy(id, Stat.DAMAGE, 1));
        // Two purchases reach the damage permanent cap, so the cap is 2.
        assertEquals(Stat.DAMAGE.permanentCap(), store.read(id).rank(Stat.DAMAGE));
        assertEquals(1, store.read(id).diamonds);
        assertEquals(Purchase.MAXED, store.buy(id, Stat.DAMAGE, Stat.DAMAGE.permanentCap()));
        assertEquals(Purchase.INSUFFICIENT, store.buy(id, Stat.SPEED, 0));
        // Both the MAXED and the INSUFFICIENT result leave the balance at 1.
        assertEquals(1, store.read(id).diamonds, "failed purchases charge nothing");
        assertEquals(0, store.read(id).rank(Stat.SPEED));
    }

    @Test
    void refundReturnsWhatTheLastRankCost() throws IOException {
        ProfileStore store = funded(50);
        store.buy(id, Stat.HASTE, 0);
        store.buy(id, Stat.HASTE, 1);
        // The rank is 2, so a refund that expects 1 is stale.
        assertEquals(Refund.STALE, store.refund(id, Stat.HASTE, 1));
        assertEquals(Refund.REFUNDED, store.refund(id, Stat.HASTE, 2));
        // Refunding rank 2 returns price(1), which leaves 50 minus price(0).
        assertEquals(50 - Stat.HASTE.price(0), store.read(id).diamonds);
        assertEquals(Refund.REFUNDED, store.refund(id, Stat.HASTE, 1));
        assertEquals(50, store.read(id).diamonds, "buying and refunding is free");
        // Dropping back to rank 0 removes the key instead of storing 0.
        assertFalse(store.read(id).ranks.containsKey(Stat.HASTE));
        // With no rank left, the refund reports EMPTY.
        assertEquals(Refund.EMPTY, store.refund(id, Stat.HASTE, 0));
    }

    @Test
    void creditPaysEachReceiptOnceAndCapsTheBalance() throws IOException {
        ProfileStore store = funded(5);
        // The "seed" receipt was already paid, so it pays nothing a second time.
        assertFalse(store.credit(id, "seed", 5), "a repeated receipt");
        assertFalse(store.credit(id, "zero", 0));
        assertEquals(5, store.read(id).diamonds);
        // The zero amount was refused without recording "zero", so the receipt still pays 2
        // afterwards.
        assertTrue(store.credit(id, "zero", 2), "a rejected amount does not use up its receipt");
        for (int i = 0; i < 3; i++) store.credit(id, "big" + i, Integer.MAX_VALUE);
        // Three credits of Integer.MAX_VALUE, about 6.4 billion together, leave the balance at the
        // cap of 1,000,000,000.
        assertEquals(1_000_000_000L, store.read(id).diamonds);
        assertEquals(Purchase.BOUGHT, store.buy(id, Stat.ARMOR, 0), "a capped balance reads back");
    }

    @Test
    void recordReportsOnlyNewDiscoveriesAndBetterRecords() throws IOException {
        ProfileStore store = new ProfileStore(dir);
        List<String> first = store.record(id, Set.of(Weapon.WHIP), Hero.WARDEN, 40, 600);
        // A first record reports four lines, including a Wither time of 600 ticks shown as 00:30
        // at 20 ticks per second.
        assertEquals(4, first.size(), first.toString());
        assertTrue(first.contains("New Wither survival: 00:30"));
        assertEquals(List.of(), store.record(id, Set.of(Weapon.WHIP), Hero.WARDEN, 40, 600));
        // Only the kill count improved: the empty set and null hero add nothing, and 10 Wither
        // ticks do not beat 600.
        assertEquals(List.of("New kill record: 41"), store.record(id, Set.of(), null, 41, 10));
        ProfileStore.Profile p = store.read(id);
        assertTrue(p.evolutions.equals(Set.of("WHIP")) && p.clears.equals(Set.of("WARDEN")));
        assertTrue(p.bestKills == 41 && p.bestWitherTicks == 600);
    }

    @Test
    void aCorruptProfileIsRefusedAndLeftInPlace() throws IOException {
        ProfileStore store = new ProfileStore(dir);
        Path file = dir.resolve(id + ".json");
        String rest = ",\"receipts\":[],\"evolutions\":[],\"clears\":[]}";
        // Each form is refused: broken JSON, null, the unknown version 3, a negative balance, and
        // a damage rank of 3, which is above the cap of 2.
        for (String bad : List.of("{ not json", "null", "{\"version\":3,\"ranks\":{}" + rest,
                "{\"version\":2,\"diamonds\":-1,\"ranks\":{}" + rest, "{\"version\":2,\"ranks\":{\"DAMAGE\":3}" + rest)) {
            Files.writeString(file, bad);
            assertThrows(IOException.class, () -> store.read(id), bad);
            // buy also refuses, so no write can replace the corrupt file.
            assertThrows(IOException.class, () -> store.buy(id, Stat.SPEED, 0), bad);
            assertEquals(bad, Files.readString(file), "the original file is preserved");
        }
        // A version 1 profile without a diamonds field still loads.
        Files.writeString(file, "{\"version\":1,\"ranks\":{\"DAMAGE\":2}" + rest);
        assertEquals(2, store.read(id).rank(Stat.DAMAGE), "version 1 profiles still load");
    }
}
