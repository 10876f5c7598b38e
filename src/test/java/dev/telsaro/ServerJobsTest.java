/*
 * A single shared Host plays a client without the mod, sending chat commands, menu slot clicks and
 * ticks through host.type and collecting the printed output for text checks. The tests then
 * inspect the active Run, the player's dimension, inventory and game mode, and the JSON files
 * written under the world folder. All tests share one static host and world and have no fixed
 * order, so each begins with fresh() to leave any run. Tests that need a wallet, ranks or records
 * write the profile file straight to disk before opening a menu.
 */
package dev.telsaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/** Server jobs J2-J14 and the vanilla fallback of J16, played by a client without the mod. */
class ServerJobsTest {
    /**
     * The directory is static so that the config written in start() and the single world persist
     * across every test in the class.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // A short run (5 s is clamped to 60 s), soft enemies (0 is clamped to 0.1) and early elites.
        Files.createDirectories(dir.resolve("config"));
        // The config must exist before Host is constructed so the server reads it at startup.
        // Every run in the class therefore uses these clamped values.
        Files.writeString(dir.resolve("config/telsaro.json"),
                "{\"durationSeconds\": 5, \"enemyDamageMultiplier\": 0, \"eliteIntervalSeconds\": 15}");
        host = new Host(dir, true, "World");
        host.type("tick 1");
    }

    /** Ends whatever the previous test left running and closes menus. */
    private static void fresh() {
        host.type("/dusk leave", "tick 1");
    }

    /**
     * The script opens /dusk, clicks slot 49 and ticks, then clicks the hero slot and ticks again;
     * the combined output is returned for text checks. In these tests slot 19 gives the Warden, 23
     * the Scout and 25 the Smith.
     */
    private static String startRun(int heroSlot) {
        return host.type("/dusk", "slot 49", "tick 1", "slot " + heroSlot, "tick 1");
    }

    private static Run run() {
        return host.manager().active;
    }

    /** Ticks the run, taking the first card of every level-up and continuing every chest. */
    private static String advance(int ticks) {
        StringBuilder seen = new StringBuilder();
        Run run = run();
        // The state is re-read after every tick, and the loop stops as soon as the run is WON or
        // LOST, even with ticks left. The Run is captured once before the loop, so an active run
        // is required on entry.
        for (int i = 0; i < ticks && run.state != Run.State.WON && run.state != Run.State.LOST; i++) {
            seen.append(host.type("tick 1")).append('\n');
            if (run.state == Run.State.LEVEL_UP) seen.append(host.type("slot 20", "tick 1")).append('\n');
            if (run.state == Run.State.CHEST) seen.append(host.type("slot 22", "tick 1")).append('\n');
        }
        return seen.toString();
    }

    private static String name(int slot) {
        return host.player().containerMenu.getSlot(slot).getItem().getHoverName().getString();
    }

    private static String lore(int slot) {
        var lore = host.player().containerMenu.getSlot(slot).getItem().get(DataComponents.LORE);
        return String.join("\n", lore.lines().stream().map(Component::getString).toList());
    }

    /**
     * The resolved path is <world root>/<folder>/<player UUID>.json. The same layout serves both
     * the telsaro-profiles folder and the telsaro-return ticket folder.
     */
    private static Path world(String folder) {
        return host.mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).resolve(folder)
                .resolve(host.player().getUUID() + ".json");
    }

    private static JsonObject profile() throws Exception {
        return JsonParser.parseString(Files.readString(world("telsaro-profiles"))).getAsJsonObject();
    }

    private static void writeProfile(String json) throws Exception {
        Files.createDirectories(world("telsaro-profiles").getParent());
        Files.writeString(world("telsaro-profiles"), json);
    }

    /**
     * Reopening the world the Host created stops the running server and starts it again. The leave
     * test uses this as its server-stop path.
     */
    private static void rejoin() {
        host.mc.createWorldOpenFlows().openWorld("World", () -> { });
    }

    @Test
    void joinRestoresThePendingTicketLeftByADisconnect() {
        fresh();
        // The apples sit in slot 4 before the run so the test can later check that the ticket
        // gives them back.
        host.player().getInventory().setItem(4, new ItemStack(Items.APPLE, 3));
        startRun(19);
        host.player().connection.disconnect();
        host.type("tick 1");
        assertNull(run(), "the disconnect ends the run");
        assertTrue(Files.exists(world("telsaro-return")));
        rejoin();
        // Right after rejoining, the player is still in the arena where it disconnected. The
        // restore happens only on the next tick, after which the ticket file is deleted.
        assertEquals(Arena.KEY, host.player().level().dimension(), "saved where it left");
        String seen = host.type("tick 1");
        assertEquals(Level.OVERWORLD, host.player().level().dimension());
        assertEquals(3, host.player().getInventory().getItem(4).getCount());
        assertTrue(seen.contains("Wither Survivors • G — choose a character • /dusk — shop"), seen);
        assertFalse(Files.exists(world("telsaro-return")));
    }

    @Test
    void helpExplainsTheCommands() {
        assertTrue(host.type("/dusk help").contains("/dusk leave — exit."));
    }

    @Test
    void shopBuysAndRefundsRanksWithSavedDiamonds() throws Exception {
        fresh();
        // With 3 diamonds, clicking slot 10 buys the first DAMAGE rank for 2 and leaves 1. The
        // next rank costs 4, hence "Need 3 more diamonds" and no purchase on the second click.
        // Slot 28 refunds the rank, bringing the wallet back to 3 and removing the key.
        writeProfile("{\"version\": 2, \"diamonds\": 3}");
        host.type("/dusk", "slot 10", "tick 1");
        assertEquals(1, profile().get("diamonds").getAsInt());
        assertEquals(1, profile().getAsJsonObject("ranks").get("DAMAGE").getAsInt());
        assertEquals("Sharpness 1/2", name(10));
        assertTrue(lore(10).contains("Need 3 more diamonds"));
        host.type("slot 10", "tick 1");
        assertEquals(1, profile().get("diamonds").getAsInt(), "the next rank costs 4");
        host.type("slot 28", "tick 1");
        assertEquals(3, profile().get("diamonds").getAsInt());
        assertFalse(profile().getAsJsonObject("ranks").has("DAMAGE"));
        // The profile is rewritten behind the open menu, which still shows rank 0. The click
        // therefore carries a stale rank, and the 5 diamonds stay untouched.
        writeProfile("{\"version\": 2, \"diamonds\": 5, \"ranks\": {\"DAMAGE\": 1}}");
        host.type("slot 10", "tick 1");
        assertEquals(5, profile().get("diamonds").getAsInt(), "the card's rank is stale: nothing bought");
    }

    @Test
    void heroStartsARunInTheArena() throws Exception {
        fresh();
        // Hero slot 23 starts a Scout run. The checks confirm adventure mode, the bow in hotbar
        // slot 0, a return ticket naming the overworld, and the bell placed at BellTrial.POSITION.
        String seen = startRun(23);
        assertTrue(seen.contains("[menu] Wither Survivors • choose a character"), seen);
        assertEquals(Arena.KEY, host.player().level().dimension());
        assertEquals(GameType.ADVENTURE, host.player().gameMode());
        assertEquals("Bow 1/5", host.player().getInventory().getItem(0).getHoverName().getString());
        assertTrue(Files.readString(world("telsaro-return")).contains("minecraft:overworld"));
        assertTrue(host.player().level().getBlockState(BellTrial.POSITION).is(Blocks.BELL));
        assertEquals(Content.Hero.SCOUT, run().build.hero);
    }

    @Test
    void runGoesThroughWavesToTheWither() throws Exception {
        fresh();
        writeProfile("{\"version\": 2, \"diamonds\": 0}");
        startRun(19);
        // The 2000-tick budget exceeds the run length clamped to 60 s in start() (1200 ticks at 20
        // ticks per second). This leaves time for the last wave and the Wither fight, and the run
        // is expected to end LOST with wavesSurvived set.
        String seen = advance(2000);
        Run run = run();
        assertTrue(run.build.kills > 20 && run.build.level > 2, "weapons kill and gems level up");
        assertTrue(seen.contains("[menu] Level up • choose an upgrade"));
        assertTrue(seen.contains("[title] The last wave") && seen.contains("[boss bar] THE WITHER"), seen);
        assertTrue(run.wavesSurvived && run.state == Run.State.LOST);
        assertTrue(seen.contains("[menu] Waves survived • Wither challenge"));
        assertTrue(profile().get("diamonds").getAsInt() >= 2, "the waves bonus is saved");
        // The cleared hero is WARDEN because slot 19 was chosen.
        assertTrue(profile().getAsJsonArray("clears").toString().contains("WARDEN"));
    }

    @Test
    void pauseFreezesTheRunAndEndRunReturnsToTheShop() {
        fresh();
        startRun(19);
        host.type("tick 20");
        assertTrue(host.type("/dusk").contains("[menu] Wither Survivors • paused"));
        assertEquals("Stats • Warden", name(49));
        // While paused, 40 ticks must leave run().ticks unchanged. Slot 20 resumes the run, after
        // which the counter advances again.
        int ticks = run().ticks;
        host.type("tick 40");
        assertEquals(ticks, run().ticks);
        host.type("slot 20", "tick 10");
        assertTrue(run().ticks > ticks);
        // In the pause menu, slot 24 ends the run: the active run becomes null and the player is
        // back in the overworld with the shop open.
        String seen = host.type("/dusk", "slot 24", "tick 1");
        assertTrue(seen.contains("[menu] Wither Survivors • permanent upgrades"), seen);
        assertNull(run());
        assertEquals(Level.OVERWORLD, host.player().level().dimension());
    }

    @Test
    void battleReportShowsWeaponDamage() {
        fresh();
        startRun(19);
        advance(300);
        String seen = host.type("/dusk", "slot 40", "tick 1");
        assertTrue(seen.contains("[menu] Wither Survivors • battle report"), seen);
        assertEquals("Whip", name(10));
        // The regex requires a damage value starting with a digit 1 to 9, so a weapon that dealt
        // no damage fails.
        assertTrue(lore(10).matches("(?s)Damage [1-9]\\d* • kills \\d+.*"), lore(10));
        assertTrue(host.type("slot 49", "tick 1").contains("[menu] Wither Survivors • paused"));
    }

    @Test
    void collectionShowsSavedDiscoveriesAndRecords() throws Exception {
        fresh();
        // The profile holds one evolution, WHIP, and one clear, SCOUT. Slot 10 should therefore
        // show the evolved name, only one hero card should carry "Waves cleared", and the summary
        // should read 1/9 evolutions.
        writeProfile("{\"version\": 2, \"evolutions\": [\"WHIP\"], \"clears\": [\"SCOUT\"], \"bestKills\": 42}");
        String seen = host.type("/dusk", "slot 49", "tick 1", "slot 51", "tick 1");
        assertTrue(seen.contains("[menu] Wither Survivors • collection"), seen);
        assertEquals("Chain Whip", name(10));
        assertEquals("Soul Torch", name(11));
        assertTrue(lore(30).contains("Waves cleared") && !lore(28).contains("Waves cleared"));
        assertTrue(lore(4).contains("Evolutions: 1/9") && lore(4).contains("Best kills: 42"), lore(4));
        assertTrue(host.type("slot 49", "tick 1").contains("[menu] Wither Survivors • choose a character"));
    }

    @Test
    void resultMenuPlaysAgainWithTheSameHero() {
        fresh();
        startRun(25);
        Run first = run();
        // Debug mode must be on before "debug kill" ends the run with a defeat.
        String seen = host.type("/dusk debug on", "/dusk debug kill");
        assertTrue(seen.contains("[menu] Defeated • run over"), seen);
        assertEquals("You fell in battle", name(13));
        // Slot 27 on the result menu starts a new Run object (assertNotSame) that keeps the Smith
        // hero from slot 25 and is already RUNNING in the arena.
        host.type("slot 27", "tick 1");
        assertNotSame(first, run());
        assertEquals(Content.Hero.SMITH, run().build.hero);
        assertEquals(Run.State.RUNNING, run().state);
        assertEquals(Arena.KEY, host.player().level().dimension());
    }

    @Test
    void leaveAndServerStopRestoreThePlayerFromTheTicket() {
        fresh();
        host.player().getInventory().setItem(3, new ItemStack(Items.APPLE, 5));
        // Walking first moves the player off spawn, so the restored position proves the ticket
        // saved the real spot.
        host.type("walk 3 2");
        Vec3 before = host.player().position();
        // Two ways of ending a run, /dusk leave and a world reopen, go through the same start and
        // restore checks. Slot 3 is empty during the run and returns with 5 apples, survival mode
        // and no ticket left.
        for (Runnable end : List.<Runnable>of(() -> host.type("/dusk leave", "tick 1"), ServerJobsTest::rejoin)) {
            startRun(19);
            assertTrue(host.player().getInventory().getItem(3).isEmpty());
            end.run();
            assertEquals(Level.OVERWORLD, host.player().level().dimension());
            assertEquals(before, host.player().position());
            assertEquals(5, host.player().getInventory().getItem(3).getCount());
            assertEquals(GameType.SURVIVAL, host.player().gameMode());
            assertFalse(Files.exists(world("telsaro-return")));
        }
    }

    @Test
    void ringingTheBellStartsAnAmbushThatEndsWithAChest() {
        fresh();
        startRun(19);
        var p = host.player();
        // The fixed teleport puts the player near the bell so the "use" command at the bell's
        // coordinates reaches it.
        p.teleportTo(p.level(), 28.5, 72, 19.5, Set.of(), 90, 0, true);
        BlockPos bell = BellTrial.POSITION;
        String seen = host.type("use " + bell.getX() + " " + bell.getY() + " " + bell.getZ());
        assertTrue(seen.contains("[menu] Wither Survivors • bell ambush"), seen);
        seen = host.type("slot 20", "tick 1");
        assertTrue(seen.contains("[title] BELL AMBUSH") && run().bell.active, seen);
        // DURATION + 40 ticks gives the ambush time to end and the elite chest menu to open.
        seen = advance(BellTrial.DURATION + 40);
        assertTrue(seen.contains("[title] AMBUSH SURVIVED") && seen.contains("[menu] Elite chest • reward"), seen);
    }

    @Test
    void debugCommandsUseATestWalletOutsideARun() {
        fresh();
        // Outside a run, "debug on" is refused, but the profile commands still work on a test
        // wallet shown in slot 4.
        assertTrue(host.type("/dusk debug on").contains("Start an arena run with /dusk first."));
        host.type("/dusk debug profile full");
        assertEquals("TEST WALLET • 100", name(4));
        assertEquals("Sharpness 2/2", name(10));
        String seen = host.type("/dusk debug diamonds 10001");
        // The diamonds argument is bounded at 10000, so 10001 is rejected with the argument
        // parser's message and the wallet stays at 100.
        assertTrue(seen.contains("Integer must not be more than 10000, found 10001"), seen);
        host.type("/dusk debug diamonds 7");
        assertEquals("TEST WALLET • 7", name(4));
        host.type("/dusk debug profile off");
        assertTrue(name(4).startsWith("Diamonds • "), name(4));
    }

    @Test
    void runPlayerCannotAttackUseOrBeHurtButBreaksPots() {
        fresh();
        startRun(19);
        // Advancing 100 ticks gives enemies time to spawn, so the enemy list has a first entry to
        // attack.
        advance(100);
        var p = host.player();
        Mob enemy = run().combat.enemies.getFirst().mob;
        float health = enemy.getHealth();
        assertEquals(InteractionResult.FAIL, p.attackEntity(enemy));
        assertEquals(health, enemy.getHealth());
        assertEquals(InteractionResult.FAIL, p.useBlock(p.blockPosition().below(), Direction.UP));
        assertEquals(InteractionResult.FAIL, p.useItem());
        assertFalse(p.hurtServer(p.level(), DamageSource.generic(), 5));
        BlockPos pot = null;
        // The scan covers a 41 by 41 square around the origin at the terrain height of each
        // column. The last decorated pot found is the one used.
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) {
            BlockPos at = new BlockPos(x, ArenaTerrain.height(x, z), z);
            if (p.level().getBlockState(at).is(Blocks.DECORATED_POT)) pot = at;
        }
        // The player stands on top of the pot so the "hit" command is within reach. Breaking the
        // pot must turn it to air and raise supplies.broken by exactly one.
        p.teleportTo(p.level(), pot.getX() + 0.5, pot.getY() + 1, pot.getZ() + 0.5, Set.of(), 0, 0, true);
        int broken = run().supplies.broken;
        host.type("hit " + pot.getX() + " " + pot.getY() + " " + pot.getZ());
        assertTrue(p.level().getBlockState(pot).isAir());
        assertEquals(broken + 1, run().supplies.broken);
    }

    @Test
    void vanillaClientSeesBossBarsAndTheActionBar() {
        fresh();
        String seen = startRun(19);
        assertTrue(seen.contains("[boss bar] Health 120/120   Armor 2"), seen);
        assertTrue(seen.contains("[boss bar] Level 1   •   XP 0/14"), seen);
        // 40 ticks at 20 ticks per second advance the timer to 00:02.
        assertTrue(host.type("tick 40").contains("[boss bar] WITHER SURVIVORS  00:02"));
        assertTrue(host.type("/dusk", "tick 20").contains("[action bar] Combat paused • /dusk — open menu"));
    }
}
