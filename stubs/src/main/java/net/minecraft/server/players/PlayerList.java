// Stand-in for Minecraft's PlayerList (not the real code).
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Keeps players in a plain list and writes each one as a JSON file named by UUID in the player
 * data folder, holding only position, dimension, game mode, health, food, movement speed,
 * abilities, selected slot and inventory. Minecraft instead stores full NBT player data in .dat
 * files. A missing dimension falls back to the overworld on load.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        // Returns an unmodifiable copy, whereas Minecraft hands back its live player list.
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.level().removeEntity(player);
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private Path file(ServerPlayer p) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(p.getUUID() + ".json");
    }

    public void save(ServerPlayer p) {
        JsonObject o = new JsonObject();
        o.addProperty("dimension", p.level().dimension().identifier().toString());
        o.addProperty("x", p.getX());
        o.addProperty("y", p.getY());
        o.addProperty("z", p.getZ());
        o.addProperty("yaw", p.getYRot());
        o.addProperty("pitch", p.getXRot());
        o.addProperty("gameType", p.gameMode().getName());
        o.addProperty("health", p.getHealth());
        o.addProperty("food", p.getFoodData().getFoodLevel());
        o.addProperty("saturation", p.getFoodData().getSaturationLevel());
        o.addProperty("speed", p.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue());
        o.addProperty("invulnerable", p.getAbilities().invulnerable);
        o.addProperty("mayfly", p.getAbilities().mayfly);
        o.addProperty("flying", p.getAbilities().flying);
        o.addProperty("selected", p.getInventory().getSelectedSlot());
        JsonArray items = new JsonArray();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            items.add(ItemStack.OPTIONAL_CODEC.encodeStart(JsonOps.INSTANCE, p.getInventory().getItem(i)).getOrThrow());
        o.add("inventory", items);
        try {
            Files.createDirectories(file(p).getParent());
            Files.writeString(file(p), o.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void load(ServerPlayer p) throws IOException {
        if (!Files.exists(file(p))) return;
        JsonObject o = JsonParser.parseString(Files.readString(file(p))).getAsJsonObject();
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(o.get("dimension").getAsString())));
        p.teleportTo(level == null ? server.overworld() : level, o.get("x").getAsDouble(), o.get("y").getAsDouble(),
                o.get("z").getAsDouble(), Set.of(), o.get("yaw").getAsFloat(), o.get("pitch").getAsFloat(), true);
        p.setGameMode(GameType.byName(o.get("gameType").getAsString(), GameType.SURVIVAL));
        p.setHealth(o.get("health").getAsFloat());
        p.getFoodData().setFoodLevel(o.get("food").getAsInt());
        p.getFoodData().setSaturation(o.get("saturation").getAsFloat());
        p.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(o.get("speed").getAsDouble());
        Abilities a = p.getAbilities();
        a.invulnerable = o.get("invulnerable").getAsBoolean();
        a.mayfly = o.get("mayfly").getAsBoolean();
        a.flying = o.get("flying").getAsBoolean();
        p.getInventory().setSelectedSlot(o.get("selected").getAsInt());
        JsonArray items = o.getAsJsonArray("inventory");
        for (int i = 0; i < items.size() && i < p.getInventory().getContainerSize(); i++)
            p.getInventory().setItem(i, ItemStack.OPTIONAL_CODEC.parse(JsonOps.INSTANCE, items.get(i)).getOrThrow());
    }
}
