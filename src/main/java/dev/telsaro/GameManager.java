/*
 * Runs at most one arena run on the server at a time, held in active, and sends shop, buy and
 * refund requests either to the on-disk ProfileStore or to an in-memory test profile for that
 * UUID. Each server tick first runs the actions queued through defer, then ticks the active run.
 * start checks the player, difficulty and arena dimension, restores any leftover return ticket,
 * writes a fresh one, and only then prepares the arena and builds the Run. leave clears active
 * before closing the run and releasing the arena, and shutdown uses the same path.
 */
package dev.telsaro;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

public final class GameManager
{
    public final MinecraftServer server;
    public final RunConfig config;
    public final Arena arena = new Arena();
    public final ProfileStore profiles;
    /**
     * Per-UUID profiles kept only in memory. When one exists, profile, buy and refund use it
     * instead of the ProfileStore, and start marks the run as debug.
     */
    public final Map<UUID, ProfileStore.Profile> testProfiles = new HashMap<>();
    private final Queue<Runnable> deferred = new ArrayDeque<>();
    /**
     * The single running run, or null when the arena is free; owns compares the UUID of its
     * player.
     */
    public Run active;

    public GameManager(MinecraftServer server, RunConfig config)
    {
        this.server = server;
        this.config = config;
        profiles = new ProfileStore(server.getWorldPath(LevelResource.ROOT).resolve("telsaro-profiles"));
    }

    /**
     * A test profile is handed out as a copy, so the caller's changes do not reach the held one.
     * Otherwise the profile is read from disk, which yields an empty profile when no file exists.
     */
    public ProfileStore.Profile profile(ServerPlayer player)throws IOException
    {
        ProfileStore.Profile test = testProfiles.get(player.getUUID());
        return test == null ? profiles.read(player.getUUID()) : test.copy();
    }

    /**
     * Does nothing while the player is inside the active run. The test branch applies the same
     * checks as ProfileStore.buy: a menu click whose expectedRank no longer matches the current
     * rank does nothing. For example, at rank 2 with expectedRank 2, below the cap and with enough
     * diamonds, price(2) is deducted and the rank becomes 3. The shop is then reopened to show the
     * result; on IOException nothing is applied.
     */
    public void buy(ServerPlayer player, Content.Stat stat, int expectedRank)
    {
        if (owns(player))return;
        try
        {
            ProfileStore.Profile test = testProfiles.get(player.getUUID());
            if (test != null)
            {
                int rank = test.rank(stat);
                if (rank == expectedRank && rank < stat.permanentCap() && test.diamonds >= stat.price(rank))
                {
                    test.diamonds -= stat.price(rank);
                    test.ranks.put(stat, rank + 1);
                }
            } else profiles.buy(player.getUUID(), stat, expectedRank);
            Menus.shop(this, player);
        } catch (IOException e) { profileError(player, e); }
    }

    /**
     * The refund returns price(rank - 1), the amount paid to reach the current rank. Dropping the
     * entry at rank 1 keeps zero ranks out of the map, the same as ProfileStore.refund.
     */
    public void refund(ServerPlayer player, Content.Stat stat, int expectedRank)
    {
        if (owns(player))return;
        try
        {
            ProfileStore.Profile test = testProfiles.get(player.getUUID());
            if (test != null)
            {
                int rank = test.rank(stat);
                if (rank > 0 && rank == expectedRank)
                {
                    test.diamonds += stat.price(rank - 1);
                    if (rank == 1)test.ranks.remove(stat);
                    else test.ranks.put(stat, rank - 1);
                }
            } else profiles.refund(player.getUUID(), stat, expectedRank);
            Menus.shop(this, player);
        } catch (IOException e) { profileError(player, e); }
    }

    public void profileError(ServerPlayer player, IOException error)
    {
        Telsaro.LOGGER.error("Cannot save/read Telsaro profile", error);
        player.sendSystemMessage(Component.literal("Could not access your saved diamonds. No purchase was applied. Check disk space and latest.log, then reopen /dusk."));
    }

    /**
     * Opening the shop while owning the run ends that run first.
     */
    public void shop(ServerPlayer player)
    {
        if (owns(player))leave(player);
        Menus.shop(this, player);
    }

    public boolean owns(Player player){ return active != null && active.player.getUUID().equals(player.getUUID()); }
    public void defer(Runnable action){ deferred.add(action); }

    public void tick()
    {
        // Only run actions queued before this tick; anything deferred while running waits for the next tick.
        for (int remaining = deferred.size(); remaining > 0; remaining--)
        {
            Runnable action = deferred.poll();
            if (action != null)action.run();
        }
        // The run ticks after the queued actions, so it sees their effects within the same tick.
        if (active != null)active.tick();
    }

    public void menu(ServerPlayer player)
    {
        if (owns(player))active.openMenu();
        else Menus.shop(this, player);
    }

    public void start(ServerPlayer player, Content.Hero hero)
    {
        // Only the player instance that the player list currently holds for this UUID may start a
        // run.
        if (server.getPlayerList().getPlayer(player.getUUID()) != player)return;
        if (active != null)
        {
            player.sendSystemMessage(Component.literal("The arena is occupied. This version supports one active run at a time."));
            return;
        }
        if (!player.isAlive())return;
        if (server.getWorldData().getDifficulty() == Difficulty.PEACEFUL)
        {
            player.sendSystemMessage(Component.literal("Set your world difficulty to Easy, Normal or Hard to start a run."));
            return;
        }
        ServerLevel world = server.getLevel(Arena.KEY);
        if (world == null)
        {
            player.sendSystemMessage(Component.literal("The arena dimension is not loaded. Restart the world with the mod installed."));
            return;
        }
        // A ticket left over from an earlier run is restored first. If it cannot be restored and
        // removed, the start is aborted so the old ticket is not overwritten.
        if (!PlayerSnapshot.recover(player))return;
        player.closeContainer();
        PlayerSnapshot snapshot;
        try
        {
            // The return ticket is on disk before the player is moved. A failure here aborts with
            // the player untouched.
            snapshot = PlayerSnapshot.capture(player);
            snapshot.save(player);
        }
        catch (IOException | RuntimeException e)
        {
            Telsaro.LOGGER.error("Cannot create return ticket", e);
            player.sendSystemMessage(Component.literal("Could not save your return ticket. Check free disk space and logs/latest.log."));
            return;
        }
        try
        {
            // XOR-ing the configured seed with nanoTime gives each run a different layout even
            // when the configured seed is unchanged.
            arena.prepare(world, config.arenaSeed ^ System.nanoTime());
            ProfileStore.Profile saved = profile(player);
            active = new Run(this, player, world, hero, snapshot, saved);
            if (testProfiles.containsKey(player.getUUID()))active.markDebug();
            active.begin();
        }
        catch (IOException | RuntimeException e)
        {
            // If the Run was already built, its close handles the teardown; otherwise the snapshot
            // is restored directly. Either way active is cleared and the arena released.
            Telsaro.LOGGER.error("Could not start arena", e);
            if (active != null) active.close();
            else snapshot.restore(player);
            active = null;
            arena.release(world);
            player.sendSystemMessage(Component.literal("Could not start the arena. See logs/latest.log for details."));
        }
    }

    public void leave(ServerPlayer player)
    {
        if (!owns(player))
        {
            player.closeContainer();
            return;
        }
        Run finished = active;
        // Clearing active before close means owns already returns false while the run tears down.
        active = null;
        finished.close();
        arena.release(finished.level);
    }

    public void restart(ServerPlayer player)
    {
        leave(player);
        Menus.heroes(this, player);
    }

    public void shutdown()
    {
        // Queued actions are dropped, not run, before the run is ended.
        deferred.clear();
        if (active != null)leave(active.player);
    }
}
