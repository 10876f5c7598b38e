/*
 * Builds the `debug` branch of the `/dusk` command tree. Most subcommands go through `perform`,
 * which checks for singleplayer, a run the caller owns, debug being enabled and the run not having
 * ended. It then marks the run as debugged, applies a change to the active `Run` and calls
 * `debugRefresh`. The `profile` and `diamonds` nodes skip `perform`, because they edit per-player
 * test profiles held by the game manager while no run is active. Loops over the weapon, stat and
 * reward enums create the per-item subcommands, so new enum constants get commands automatically.
 */
package dev.telsaro;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Singleplayer debug commands for testing arena runs and test profiles.
 */
public final class DebugCommands {
    private DebugCommands() {}

    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        // The bare `/dusk debug` only prints help text, with no singleplayer or run checks, and
        // always returns 1.
        var root = literal("debug").executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "Start a run, then /dusk debug on. Tools: god, all, weapon, stat, evolve, xp, time, "
                            + "elite, spiders, chest, pot, bonus food/haste/speed, boss 1/2/3, stagebosshealth, "
                            + "horde, metrics, clear, heal, kill, finale, bosshealth, visit rise/terrace/well/crossing/ridge, "
                    + "meta, status, off. Outside a run: profile blank/full/off; diamonds <amount> (test wallet only). Use Tab to see names."), false);
            return 1;
        });
        // Passing `false` for `enabledRequired` is what lets `on` work while debug is off; it
        // still needs singleplayer and an owned run that has not ended.
        root.then(literal("on").executes(ctx -> perform(ctx, false, run -> {
            run.debugEnabled = true;
            message(run, "Debug enabled for this run. /dusk debug — command list. "
                + "God mode protects against all enemies, including the Wither.");
        })));
        // Turning debug off also clears god mode, so it is not left active while the debug tools
        // are disabled.
        root.then(literal("off").executes(ctx -> perform(ctx, false, run -> {
            run.debugEnabled = false;
            run.debugGod = false;
            message(run, "Debug disabled.");
        })));
        var visits = literal("visit");
        // Names are paired by index with `ArenaTerrain.LANDMARKS`, so that array must hold at
        // least five entries in this order, or building the tree throws an index error.
        String[] names = {"rise", "terrace", "well", "crossing", "ridge"};
        for (int index = 0; index < names.length; index++) {
            // The landmark is copied into a per-iteration local because the lambda below cannot
            // capture the changing loop index.
            var place = ArenaTerrain.LANDMARKS[index];
            visits.then(literal(names[index]).executes(ctx -> perform(ctx, true, run -> {
                // Travel is allowed only while running or in the finale; any other state that has
                // not ended gets the resume message.
                if (run.state != Run.State.RUNNING && run.state != Run.State.FINALE) {
                    message(run, "Resume the run before travelling.");
                    return;
                }
                // Adding 0.5 centres the player on the block, and the height comes from the
                // terrain at that column. The empty flag set makes all coordinates absolute, and
                // the current yaw and pitch are kept.
                run.player.teleportTo(run.level, place.x() + 0.5,
                        ArenaTerrain.height(place.x(), place.z()), place.z() + 0.5,
                        Set.of(), run.player.getYRot(), run.player.getXRot(), true);
                message(run, place.name());
            })));
        }
        root.then(visits);
        root.then(literal("god").executes(ctx -> perform(ctx, true, run -> {
            run.debugGod = !run.debugGod;
            message(run, "God mode: " + (run.debugGod ? "ON" : "OFF"));
        })));
        // Overwrites every weapon with the maximum level and every stat with its cap, replacing
        // whatever ranks the run had.
        root.then(literal("all").executes(ctx -> perform(ctx, true, run -> {
            for (var weapon : Content.Weapon.values()) {
                run.build.weapons.put(weapon, Build.MAX_WEAPON_LEVEL);
            }
            for (var stat : Content.Stat.values()) {
                run.build.stats.put(stat, stat.cap());
            }
            message(run, "All nine weapons and enchantments maxed (debug slot override). "
                    + "Chests evolve a random ready weapon.");
        })));
        root.then(literal("xp").then(argument("amount", integer(1, 100000))
                .executes(ctx -> perform(ctx, true, run -> {
                    // The level is sampled before and after gaining XP so metrics record the
                    // levels gained; going from level 3 to 5 records 2.
                    int before = run.build.level;
                    run.build.gainXp(getInteger(ctx, "amount"));
                    run.metrics.levelUp(run.build.level - before);
                }))));
        root.then(literal("time").then(argument("seconds", integer(0, 3600))
                .executes(ctx -> perform(ctx, true, run -> {
                    // Time can only be moved before the finale starts; once `run.finale` is set
                    // the command only explains why it refused.
                    if (run.finale == null) {
                        run.seekTime(getInteger(ctx, "seconds"));
                    } else {
                        message(run, "The finale has already begun. Start a new run to rewind.");
                    }
                }))));
        root.then(literal("elite").executes(ctx -> perform(ctx, true, run -> run.combat.spawn(true))));
        root.then(literal("chest").executes(ctx -> perform(ctx, true,
                run -> run.dropChest(run.player.position()))));
        root.then(literal("clear").executes(ctx -> perform(ctx, true, run -> run.combat.clearOrdinaryEnemies())));
        // Each report line is both sent to the player and written to the log.
        root.then(literal("metrics").executes(ctx -> perform(ctx, true, run -> run.metrics.report().forEach(line -> {
            message(run, line);
            Telsaro.LOGGER.info("[Run metrics] {}", line);
        }))));
        root.then(literal("horde").then(argument("count", integer(1, 600))
                .executes(ctx -> perform(ctx, true, run -> {
                    // Ordinary enemies are cleared first, so the count is the number of ordinary
                    // enemies present afterwards, apart from bosses.
                    run.combat.clearOrdinaryEnemies();
                    int count = getInteger(ctx, "count");
                    for (int index = 0; index < count; index++) {
                        // Each enemy turns by a fixed angle step and moves outward with the square
                        // root of its share of the count, spreading the horde between radius 9 and
                        // 33. With a count of 4, index 0 sits at 9 + 24·√0.125 ≈ 17.5 and index 3
                        // at 9 + 24·√0.875 ≈ 31.4.
                        double angle = index * 2.3999632297;
                        double radius = 9.0 + 24.0 * Math.sqrt((index + 0.5) / count);
                        run.combat.spawnAt(false, Arena.surface(
                                Math.cos(angle) * radius, Math.sin(angle) * radius, 0.0));
                    }
                    message(run, "Spawned " + count + " enemies. "
                            + "/dusk debug metrics — combat timings. God mode is separate.");
                }))));
        // Heals by the full maximum health, which refills the player from any health value.
        root.then(literal("heal").executes(ctx -> perform(ctx, true, run -> run.build.heal(run.build.maxHealth()))));
        // The pot target is three blocks ahead along the aim direction for the current yaw. That
        // point is snapped to the ground and then to a block position.
        root.then(literal("pot").executes(ctx -> perform(ctx, true, run -> run.supplies.place(
                BlockPos.containing(Arena.ground(run.player.position()
                        .add(Combat.aimDirection(run.player.getYRot()).scale(3)))))
        )));
        root.then(literal("boss").then(argument("stage", integer(1, 3))
                .executes(ctx -> perform(ctx, true, run -> {
                    // Clears the boss system and drops dead enemies from the list before starting.
                    // The 1-based argument becomes a 0-based stage, so `boss 1` starts stage 0.
                    run.bosses.clear();
                    run.combat.enemies.removeIf(enemy -> !enemy.alive());
                    run.bosses.start(getInteger(ctx, "stage") - 1);
                }))));
        root.then(literal("stagebosshealth").then(argument("health", integer(1, 5000))
                .executes(ctx -> perform(ctx, true, run -> {
                    // Does nothing when no stage boss is active; a value above the boss's
                    // `maxHealth` is lowered to it.
                    if (run.bosses.active != null) {
                        run.bosses.active.health = Math.min(run.bosses.active.maxHealth,
                                getInteger(ctx, "health"));
                    }
                }))));
        var bonuses = literal("bonus");
        // One `bonus` subcommand per supply reward, named by the reward's lower-case enum name.
        for (var reward : SupplySystem.Reward.values()) {
            bonuses.then(literal(reward.name().toLowerCase(Locale.ROOT)).executes(
                    ctx -> perform(ctx, true, run -> run.supplies.grant(reward))));
        }
        root.then(bonuses);
        root.then(literal("kill").executes(ctx -> perform(ctx, true, run -> {
            // Health is zeroed before `finish(false)`, so the run ends as a loss with the player
            // at zero health.
            run.build.health = 0;
            run.finish(false);
        })));
        root.then(literal("finale").executes(ctx -> perform(ctx, true, Run::beginFinale)));
        // The upper bound is `WitherFinale.HEALTH` cast to int, and the minimum of 1 keeps this
        // command from killing the Wither outright.
        root.then(literal("bosshealth").then(argument("health", integer(1, (int) WitherFinale.HEALTH))
                .executes(ctx -> perform(ctx, true, run -> {
                    if (run.finale == null) {
                        message(run, "Spawn the Wither with /dusk debug finale first.");
                        return;
                    }
                    // The health value is written to the tracked enemy, then to the Wither entity,
                    // then shown on the bar, keeping all three in step.
                    run.finale.enemy.health = getInteger(ctx, "health");
                    run.finale.wither.setHealth((float) run.finale.enemy.health);
                    run.finale.updateBar();
                }))));
        root.then(literal("status").executes(ctx -> perform(ctx, true, run -> message(run,
                "State " + run.state + "; time " + Run.time(run.ticks / 20) + "; enemies " + run.combat.enemies.size()
                        + "; level " + run.build.level + "; pickup radius "
                        + String.format(Locale.ROOT, "%.1f", run.build.magnet())
                        + "; god " + run.debugGod))));

        var weapons = literal("weapon");
        var evolutions = literal("evolve");
        for (var weapon : Content.Weapon.values()) {
            String id = weapon.name().toLowerCase(Locale.ROOT);
            // `weapon <id>` alone sets the maximum level. With a rank it sets that level and also
            // drops the weapon from `evolved`, so lowering a weapon this way undoes its evolution.
            weapons.then(literal(id).executes(ctx -> perform(ctx, true, run -> run.build.weapons.put(weapon, Build.MAX_WEAPON_LEVEL)))
                    .then(argument("rank", integer(1, Build.MAX_WEAPON_LEVEL)).executes(ctx -> perform(ctx, true, run -> {
                        run.build.weapons.put(weapon, getInteger(ctx, "rank"));
                        run.build.evolved.remove(weapon);
                    }))));
            // Evolving first maxes the weapon and gives its partner stat rank 1 only if that stat
            // is absent; an existing rank is kept by `putIfAbsent`. Then it calls `evolve`.
            evolutions.then(literal(id).executes(ctx -> perform(ctx, true, run -> {
                run.build.weapons.put(weapon, Build.MAX_WEAPON_LEVEL);
                run.build.stats.putIfAbsent(weapon.partner(), 1);
                run.build.evolve(weapon);
            })));
        }
        root.then(weapons);
        root.then(evolutions);
        var passives = literal("passive");
        // These alias names map by index onto `mapped`, so the two arrays must stay the same
        // length and order.
        String[] old = {"dew", "lens", "thread", "seal"};
        Content.Stat[] mapped = {
                Content.Stat.REGEN, Content.Stat.HASTE, Content.Stat.AMOUNT, Content.Stat.AREA
        };
        for (int index = 0; index < old.length; index++) {
            passives.then(statNode(old[index], mapped[index]));
        }
        root.then(passives);
        var stats = literal("stat");
        for (var stat : Content.Stat.values()) {
            // Each stat gets two `stat` subcommands, one under its `id()` and one under its
            // lower-case enum name.
            stats.then(statNode(stat.id(), stat));
            stats.then(statNode(stat.name().toLowerCase(Locale.ROOT), stat));
        }
        root.then(literal("meta").then(argument("rank", integer(0, 2))
                .executes(ctx -> perform(ctx, true, run -> {
                    // Every permanent rank is replaced by the chosen rank, capped per stat; a rank
                    // of 2 with a stat whose `permanentCap()` is 1 stores 1.
                    run.build.permanent.clear();
                    int rank = getInteger(ctx, "rank");
                    for (var stat : Content.Stat.values()) {
                        run.build.permanent.put(stat, Math.min(rank, stat.permanentCap()));
                    }
                }))));
        var profile = literal("profile");
        for (String mode : new String[] {"blank", "full", "off"}) {
            // Profile modes bypass `perform` so they work outside a run; in multiplayer they
            // return 0 without sending any message.
            profile.then(literal(mode).executes(ctx -> {
                var player = ctx.getSource().getPlayerOrException();
                if (!ctx.getSource().getServer().isSingleplayer()) {
                    return 0;
                }
                var manager = Telsaro.manager(player.level().getServer());
                // Test profiles cannot change while the player owns the active run.
                if (manager.owns(player)) {
                    message(manager.active, "End the run before changing test profiles.");
                    return 0;
                }
                if (mode.equals("off")) {
                    manager.testProfiles.remove(player.getUUID());
                } else {
                    // `blank` stores a default `Profile`. `full` sets 100 diamonds and every stat
                    // at its permanent cap. `off` removes the test profile, and each of the three
                    // modes then reopens the shop.
                    var profileData = new ProfileStore.Profile();
                    if (mode.equals("full")) {
                        profileData.diamonds = 100;
                        for (var stat : Content.Stat.values()) {
                            profileData.ranks.put(stat, stat.permanentCap());
                        }
                    }
                    manager.testProfiles.put(player.getUUID(), profileData);
                }
                Menus.shop(manager, player);
                return 1;
            }));
        }
        root.then(profile);
        // Changes only the diamonds of an existing test profile, never the stored real profile.
        // The shop is reopened only when the player is not in a run.
        root.then(literal("diamonds").then(argument("amount", integer(0, 10000)).executes(ctx -> {
            var player = ctx.getSource().getPlayerOrException();
            if (!ctx.getSource().getServer().isSingleplayer()) {
                return 0;
            }
            var manager = Telsaro.manager(player.level().getServer());
            var profileData = manager.testProfiles.get(player.getUUID());
            if (profileData == null) {
                player.sendSystemMessage(Component.literal(
                        "Use /dusk debug profile blank first. Real diamonds are never edited."));
                return 0;
            }
            profileData.diamonds = getInteger(ctx, "amount");
            if (!manager.owns(player)) {
                Menus.shop(manager, player);
            }
            return 1;
        })));
        // Spawns a fixed group of 8 spiders.
        root.then(literal("spiders").executes(ctx -> perform(ctx, true, run -> run.combat.spawnSpiders(8))));
        // The `stat` node is attached last, and `then` returns the root builder that the caller
        // registers.
        return root.then(stats);
    }

    /**
     * Creates one stat command. With no argument it sets the stat to its cap; with a rank it sets
     * that exact value, limited to the range 0 to the cap.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> statNode(
            String name, Content.Stat stat
    ) {
        return literal(name).executes(ctx -> perform(ctx, true, run ->
                        run.build.stats.put(stat, stat.cap())))
                .then(argument("rank", integer(0, stat.cap())).executes(ctx -> perform(ctx, true,
                        run -> run.build.stats.put(stat, getInteger(ctx, "rank")))));
    }

    /**
     * Runs the checks in a fixed order, and the first failing check returns 0 without running the
     * action. That order is: singleplayer, an owned run, debug enabled when required, and the run
     * not won or lost.
     */
    private static int perform(CommandContext<CommandSourceStack> ctx,
            boolean enabledRequired, Consumer<Run> action) throws CommandSyntaxException {
        var player = ctx.getSource().getPlayerOrException();
        if (!ctx.getSource().getServer().isSingleplayer()) {
            player.sendSystemMessage(Component.literal(
                    "Wither Survivors debug tools are available in singleplayer only."));
            return 0;
        }
        var manager = Telsaro.manager(player.level().getServer());
        if (!manager.owns(player)) {
            player.sendSystemMessage(Component.literal("Start an arena run with /dusk first."));
            return 0;
        }
        var run = manager.active;
        if (enabledRequired && !run.debugEnabled) {
            message(run, "Debug is off. Enable it with /dusk debug on.");
            return 0;
        }
        if (run.state == Run.State.WON || run.state == Run.State.LOST) {
            message(run, "This run has ended. Start a new run first.");
            return 0;
        }
        String input = ctx.getInput();
        // Matching on the input suffix keeps `metrics` and `status`, which only read the run, from
        // calling `markDebug`.
        if (enabledRequired && !input.endsWith(" metrics") && !input.endsWith(" status")) {
            run.markDebug();
        }
        action.accept(run);
        // `debugRefresh` runs after every accepted action, even ones that only sent a message.
        run.debugRefresh();
        return 1;
    }

    private static void message(Run run, String text) {
        // Every debug message goes to the run's player with a fixed prefix, not to the command
        // source.
        run.player.sendSystemMessage(Component.literal("[Wither Survivors debug] " + text));
    }
}
