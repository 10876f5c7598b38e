// Stand-in for Minecraft's MinecraftServer (not the real code).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("server");
    private static final Pattern DIMENSION = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
    private final Path worldDir;
    private final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private List<Runnable> tasks = new ArrayList<>();

    private MinecraftServer(Path worldDir, WorldData worldData) {
        this.worldDir = worldDir;
        this.worldData = worldData;
    }

    public static MinecraftServer start(Path worldDir) {
        try {
            return load(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * level.dat is read as JSON text here, unlike Minecraft, which stores it as compressed NBT,
     * and the overworld is always a fixed four-layer flat floor.
     */
    private static MinecraftServer load(Path worldDir) throws IOException {
        Path dat = worldDir.resolve("level.dat");
        JsonObject o = Files.exists(dat) ? JsonParser.parseString(Files.readString(dat)).getAsJsonObject() : new JsonObject();
        MinecraftServer server = new MinecraftServer(worldDir, new WorldData(
                GameType.byName(o.has("gameType") ? o.get("gameType").getAsString() : "", GameType.SURVIVAL),
                o.has("difficulty") ? Difficulty.byName(o.get("difficulty").getAsString()) : Difficulty.NORMAL));
        server.levels.put(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD,
                flat("minecraft:bedrock", "minecraft:dirt", "minecraft:dirt", "minecraft:grass_block")));
        for (String entry : server.resources()) {
            Matcher m = DIMENSION.matcher(entry);
            if (!m.matches()) continue;
            JsonObject dim;
            try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(entry)) {
                dim = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(m.group(1), m.group(2)));
            server.levels.put(key, new ServerLevel(server, key, layers(dim)));
        }
        CommandRegistrationCallback.EVENT.invoker().register(server.commands.getDispatcher(),
                CommandBuildContext.simple(RegistryAccess.BUILTIN), Commands.CommandSelection.INTEGRATED);
        return server;
    }

    private static List<BlockState> flat(String... blocks) {
        return Stream.of(blocks).map(b -> Block.byName(b).defaultBlockState()).toList();
    }

    private static List<BlockState> layers(JsonObject dimension) {
        List<BlockState> out = new ArrayList<>();
        JsonObject generator = dimension.getAsJsonObject("generator");
        if (generator == null || !generator.has("settings") || !generator.getAsJsonObject("settings").has("layers")) return out;
        for (JsonElement e : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
            BlockState s = Block.byName(e.getAsJsonObject().get("block").getAsString()).defaultBlockState();
            for (int i = 0; i < e.getAsJsonObject().get("height").getAsInt(); i++) out.add(s);
        }
        return out;
    }

    private List<String> resources() throws IOException {
        List<String> out = new ArrayList<>();
        Set<Path> roots = new LinkedHashSet<>();
        for (String part : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) roots.add(Path.of(part));
        if (MinecraftServer.class.getClassLoader() instanceof java.net.URLClassLoader loader)
            for (java.net.URL url : loader.getURLs()) roots.add(Path.of(java.net.URI.create(url.toString())));
        for (Path p : roots) {
            String part = p.toString();
            if (Files.isDirectory(p)) {
                try (Stream<Path> walk = Files.walk(p)) {
                    walk.forEach(f -> out.add(p.relativize(f).toString().replace('\\', '/')));
                }
            } else if (Files.isRegularFile(p) && part.endsWith(".jar")) {
                try (ZipFile zip = new ZipFile(p.toFile())) {
                    zip.stream().forEach(z -> out.add(z.getName()));
                }
            }
        }
        return out;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /**
     * Always true in this stub, unlike Minecraft, where only an integrated server is singleplayer.
     */
    public boolean isSingleplayer() {
        return true;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        List<Runnable> due = tasks;
        tasks = new ArrayList<>();
        due.forEach(Runnable::run);
        // END_SERVER_TICK fires before the levels tick their entities here, whereas in Minecraft
        // it fires at the end of the tick, after the levels have ticked.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerLevel level : levels.values()) level.tickEntities();
    }

    public ServerPlayer placeNewPlayer(String name, UUID uuid, Consumer<Object> client, Set<Identifier> clientChannels) {
        ServerLevel spawn = overworld();
        ServerPlayer player = new ServerPlayer(spawn, new GameProfile(uuid, name));
        player.setGameMode(worldData.getGameType());
        player.snapTo(.5, spawn.getFloorTop(), .5, 0, 0);
        try {
            playerList.load(player);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load saved data of {}", name, e);
        }
        player.connection = new ServerGamePacketListenerImpl(player, client, clientChannels);
        player.level().addFreshEntity(player);
        playerList.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), this);
        return player;
    }

    /**
     * Only player data is saved, and no worlds are saved.
     */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.saveAll();
    }
}
