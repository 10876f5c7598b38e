/*
 * Persists each player's meta-progression as one JSON file per UUID: the diamond balance,
 * permanent stat ranks, applied credit receipts, discovered evolutions, cleared heroes, best kill
 * count and best Wither survival ticks. Every public operation is synchronized and does read,
 * change and save on a fresh read from disk, so concurrent calls on one store run one after
 * another. read validates the whole file and turns anything corrupt into an IOException without
 * touching the file. save writes a temp file, forces it to storage and moves it over the target.
 */
package dev.telsaro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class ProfileStore
{
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Balance ceiling: read rejects balances above it, and credit and refund clamp to it.
     */
    private static final long MAX_BALANCE = 1_000_000_000L;
    private final Path directory;

    public ProfileStore(Path directory){ this.directory = directory; }

    public static final class Profile
    {
        /**
         * read accepts version 1 or 2 and sets the loaded profile to 2.
         */
        public int version = 2;
        public long diamonds;
        public EnumMap<Content.Stat, Integer> ranks = new EnumMap<>(Content.Stat.class);
        /**
         * Receipt ids already credited; a repeated id is never credited twice.
         */
        public Set<String> receipts = new LinkedHashSet<>();
        public Set<String> evolutions = new LinkedHashSet<>();
        public Set<String> clears = new LinkedHashSet<>();
        public int bestKills;
        public int bestWitherTicks;
        public int rank(Content.Stat stat){ return ranks.getOrDefault(stat, 0); }
        /**
         * The copy has its own collections, so changing it leaves the original unchanged.
         */
        public Profile copy()
        {
            Profile p = new Profile();
            p.diamonds = diamonds;
            p.ranks.putAll(ranks);
            p.receipts.addAll(receipts);
            p.evolutions.addAll(evolutions);
            p.clears.addAll(clears);
            p.bestKills = bestKills;
            p.bestWitherTicks = bestWitherTicks;
            return p;
        }
    }

    public enum Purchase { BOUGHT, INSUFFICIENT, MAXED, STALE }
    public enum Refund { REFUNDED, EMPTY, STALE }

    /**
     * A missing file gives an empty profile with 0 diamonds and no ranks. Each stored rank must
     * lie between 0 and that stat's permanent cap.
     */
    public synchronized Profile read(UUID player)throws IOException
    {
        Path path = directory.resolve(player + ".json");
        if (!Files.exists(path))return new Profile();
        try
        {
            Profile p = GSON.fromJson(Files.readString(path), Profile.class);
            if (p == null || (p.version != 1 && p.version != 2) || p.ranks == null || p.receipts == null || p.diamonds < 0 || p.diamonds > MAX_BALANCE || p.evolutions == null || p.clears == null || p.bestKills < 0 || p.bestWitherTicks < 0)throw new IllegalArgumentException("Invalid profile header");
            p.ranks.forEach((s, r) ->
            {
                if (s == null || r == null || r < 0 || r > s.permanentCap())throw new IllegalArgumentException("Invalid upgrade rank");
            });
            p.version = 2;
            return p;
        }
        catch (RuntimeException e)
        {
            // Gson and validation errors become an IOException, and the bad file is left in place.
            throw new IOException("Cannot read profile " + path + "; original file preserved", e);
        }
    }

    /**
     * Merges a run's results into the profile and returns a message for each new discovery or
     * record. The file is saved only when something changed. witherTicks / 20 gives seconds, so
     * 1250 ticks shows as 62 seconds.
     */
    public synchronized List<String> record(UUID player, Set<Content.Weapon> evolved, Content.Hero clear, int kills, int witherTicks)throws IOException
    {
        Profile next = read(player);
        List<String> discoveries = new ArrayList<>();
        for (Content.Weapon weapon : evolved) if (next.evolutions.add(weapon.name()))discoveries.add("New evolution discovered: " + weapon.evolution);
        if (clear != null && next.clears.add(clear.name()))discoveries.add("First waves cleared: " + clear.title);
        if (kills > next.bestKills) { next.bestKills = kills; discoveries.add("New kill record: " + kills); }
        if (witherTicks > next.bestWitherTicks) { next.bestWitherTicks = witherTicks; discoveries.add("New Wither survival: " + RunTime.format(witherTicks / 20)); }
        if (!discoveries.isEmpty())save(player, next);
        return List.copyOf(discoveries);
    }

    /**
     * Amounts of zero or less are rejected. A repeated receipt returns false and changes nothing.
     * The balance is capped, so 999,999,990 plus 50 gives 1,000,000,000.
     */
    public synchronized boolean credit(UUID player, String receipt, int amount)throws IOException
    {
        if (amount <= 0)return false;
        Profile next = read(player);
        if (!next.receipts.add(receipt))return false;
        next.diamonds = Math.min(MAX_BALANCE, next.diamonds + amount);
        save(player, next);
        return true;
    }

    /**
     * Checks run in this order: a stale expectedRank, then the cap, then funds. Only BOUGHT saves
     * the file.
     */
    public synchronized Purchase buy(UUID player, Content.Stat stat, int expectedRank)throws IOException
    {
        Profile next = read(player);
        int rank = next.rank(stat);
        if (rank != expectedRank)return Purchase.STALE;
        if (rank >= stat.permanentCap())return Purchase.MAXED;
        int price = stat.price(rank);
        if (next.diamonds < price)return Purchase.INSUFFICIENT;
        next.diamonds -= price;
        next.ranks.put(stat, rank + 1);
        save(player, next);
        return Purchase.BOUGHT;
    }

    public synchronized Refund refund(UUID player, Content.Stat stat, int expectedRank)throws IOException
    {
        Profile next = read(player);
        int rank = next.rank(stat);
        if (rank != expectedRank)return Refund.STALE;
        if (rank == 0)return Refund.EMPTY;
        // Refunds price(rank - 1), the price paid for the current rank, capped at the balance
        // ceiling.
        next.diamonds = Math.min(MAX_BALANCE, next.diamonds + stat.price(rank - 1));
        if (rank == 1)next.ranks.remove(stat);
        else next.ranks.put(stat, rank - 1);
        save(player, next);
        return Refund.REFUNDED;
    }

    private void save(UUID player, Profile profile)throws IOException
    {
        Files.createDirectories(directory);
        Path target = directory.resolve(player + ".json");
        Path temp = directory.resolve(player + ".json.tmp");
        byte[] data = GSON.toJson(profile).getBytes(StandardCharsets.UTF_8);
        try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE))
        {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            while (buffer.hasRemaining())channel.write(buffer);
            // force(true) puts the data and metadata on storage before the move, so the target is
            // not replaced by a partly written file.
            channel.force(true);
        }
        try { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING); }
    }
}
