/*
 * Acts as the mod's entry point, registering the `/dusk` command tree, the server tick and
 * lifecycle hooks, connection handlers and interaction callbacks. Each server gets one lazily
 * created `GameManager`, which all these handlers look up through `manager`. While a player owns
 * the active run, the callbacks block attacks, item and block use and all damage to that player.
 * The exceptions are pots broken in range in the arena and a bell prompt.
 */
package dev.telsaro;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Telsaro implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("telsaro");
    /**
     * Keyed weakly by server, and also removed explicitly when the server stops.
     */
    private static final Map<MinecraftServer, GameManager> MANAGERS = new WeakHashMap<>();

    /**
     * The first call for a server loads the config from `telsaro.json` in the config directory and
     * builds the manager. Later calls reuse it, so the config is read once per server.
     */
    public static GameManager manager(MinecraftServer server) {
        return MANAGERS.computeIfAbsent(server, value -> new GameManager(value, RunConfig.load(
                FabricLoader.getInstance().getConfigDir().resolve("telsaro.json"))));
    }

    @Override
    public void onInitialize() {
        RunNetwork.initialize();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("dusk").then(DebugCommands.command())
                        .executes(ctx -> { var p = ctx.getSource().getPlayerOrException();
                            manager(p.level().getServer()).menu(p); return 1; })
                        .then(Commands.literal("leave").executes(ctx -> { var p = ctx.getSource().getPlayerOrException();
                            manager(p.level().getServer()).leave(p); return 1; }))
                        .then(Commands.literal("help").executes(ctx -> {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "/dusk — character / pause / upgrades. /dusk leave — exit. WASD — move; mouse — aim; all weapons attack automatically."
                            ), false); return 1; }))));
        // Ticks the manager at the end of every server tick, creating it if needed.
        ServerTickEvents.END_SERVER_TICK.register(server -> manager(server).tick());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Removing the entry before shutdown means a later `manager` call for this server
            // would build a fresh manager.
            var manager = MANAGERS.remove(server);
            if (manager != null) {
                manager.shutdown();
            }
        });
        // Work is deferred with `server.execute` so snapshot recovery and the greeting run on the
        // server thread.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            PlayerSnapshot.recover(handler.player);
            handler.player.sendSystemMessage(Component.literal(
                    "Wither Survivors • G — choose a character • /dusk — shop"
            ));
        }));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> server.execute(() -> {
            // Uses `get` rather than `manager` so a disconnect never creates a manager.
            var manager = MANAGERS.get(server);
            if (manager != null) {
                manager.leave(handler.player);
            }
        }));
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                player instanceof ServerPlayer sp && manager(sp.level().getServer()).owns(sp)
                        ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // Outside the arena dimension, block attacks are not affected.
            if (!level.dimension().equals(Arena.KEY)) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                var manager = manager(sp.level().getServer());
                // A run owner may break only a pot within 6 blocks, because 36 is the squared
                // distance. Every other block attack by a server player in the arena fails.
                if (manager.owns(sp)
                        && sp.position().distanceToSqr(Vec3.atCenterOf(pos)) <= 36.0
                        && manager.active.supplies.breakPot(pos)) {
                    return InteractionResult.SUCCESS;
                }
                return InteractionResult.FAIL;
            }
            // For a non-server player, attacks on a decorated pot report success and all others
            // pass.
            return level.getBlockState(pos).is(Blocks.DECORATED_POT)
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (player instanceof ServerPlayer sp && manager(sp.level().getServer()).owns(sp)) {
                // Using the bell's block prompts the bell trial, but the use itself still fails,
                // like every block use by a run owner.
                if (hit.getBlockPos().equals(BellTrial.POSITION))
                    manager(sp.level().getServer()).active.bell.prompt();
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
        UseItemCallback.EVENT.register((player, level, hand) ->
                player instanceof ServerPlayer sp && manager(sp.level().getServer()).owns(sp)
                        ? InteractionResult.FAIL : InteractionResult.PASS);
        // Returning false for a run owner cancels all incoming damage to that player.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer p
                        && manager(p.level().getServer()).owns(p)));
        LOGGER.info("Telsaro initialized. Use /dusk to start an arena run.");
    }
}
