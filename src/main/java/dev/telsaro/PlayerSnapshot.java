/*
 * Stores a player's dimension, position, view, game mode, vitals, base movement speed, abilities
 * and every inventory slot as a JSON return ticket, so the player can be put back after a run.
 * capture builds the ticket, and save writes it to telsaro-return/<uuid>.json through a temp file
 * and a move. restore applies it and deletes the file; recover restores a ticket still on disk
 * before a new run begins. Item stacks go through the item codec with registry-aware JSON ops
 * built from the player's registry access.
 */
package dev.telsaro;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

public record PlayerSnapshot(String dimension, double x, double y, double z, float yaw, float pitch, String mode,
                             float health, int food, float saturation, double speed, boolean invulnerable, boolean flying,
                             boolean mayfly, List<JsonElement> inventory, int selectedSlot)
{
    private static final Gson GSON = new Gson();

    public static PlayerSnapshot capture(ServerPlayer p)
    {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, p.registryAccess());
        List<JsonElement> inventory = new ArrayList<>();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
        {
            // OPTIONAL_CODEC also encodes empty slots, so the list holds one entry per slot and
            // its indexes match on restore. An encoding failure throws out of capture.
            inventory.add(ItemStack.OPTIONAL_CODEC.encodeStart(ops, p.getInventory().getItem(i)).getOrThrow());
        }
        return new PlayerSnapshot(p.level().dimension().identifier().toString(), p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(),
                p.gameMode().getName(), p.getHealth(), p.getFoodData().getFoodLevel(), p.getFoodData().getSaturationLevel(),
                p.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue(), p.getAbilities().invulnerable, p.getAbilities().flying,
                p.getAbilities().mayfly, inventory, p.getInventory().getSelectedSlot());
    }

    private static Path path(ServerPlayer p)
    {
        return p.level().getServer().getWorldPath(LevelResource.ROOT).resolve("telsaro-return").resolve(p.getUUID() + ".json");
    }

    public void save(ServerPlayer p)throws IOException
    {
        Path target = path(p);
        Files.createDirectories(target.getParent());
        // Writing to a sibling temp file and moving it means the ticket path holds either the old
        // file or a complete new one. Where atomic moves are unsupported, a plain replacing move
        // is used instead.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(this));
        try
        {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException e)
        {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public void restore(ServerPlayer p)
    {
        List<ItemStack> restored = null;
        // Every stack is decoded before anything is changed, so a size mismatch or an unparsable
        // stack throws with the player untouched. A ticket without an inventory restores
        // everything except items.
        if (inventory != null)
        {
            if (inventory.size() != p.getInventory().getContainerSize())throw new IllegalStateException("Inventory size mismatch in return ticket");
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, p.registryAccess());
            restored = inventory.stream().map(json -> ItemStack.OPTIONAL_CODEC.parse(ops, json).getOrThrow()).toList();
        }
        MinecraftServer server = p.level().getServer();
        ServerLevel destination = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
        // An unknown or unloaded dimension falls back to the overworld.
        if (destination == null)destination = server.overworld();
        ArenaMovement.clear(p);
        p.closeContainer();
        if (restored != null)
        {
            p.getInventory().clearContent();
            for (int i = 0; i < restored.size(); i++)p.getInventory().setItem(i, restored.get(i));
            // The selected slot is clamped to the hotbar range 0 to 8. The packet and the
            // full-state broadcast push the new slot and items to the client.
            p.getInventory().setSelectedSlot(Math.clamp(selectedSlot, 0, 8));
            p.connection.send(new ClientboundSetHeldSlotPacket(p.getInventory().getSelectedSlot()));
            p.inventoryMenu.broadcastFullState();
        }
        p.teleportTo(destination, x, y, z, Set.of(), yaw, pitch, true);
        p.setGameMode(GameType.byName(mode, GameType.SURVIVAL));
        p.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(speed);
        p.getAbilities().invulnerable = invulnerable;
        p.getAbilities().mayfly = mayfly;
        p.getAbilities().flying = flying;
        p.onUpdateAbilities();
        // Health is clamped to between 1 and max health. For example, a saved 0 becomes 1, and a
        // saved 30 with a max of 20 becomes 20.
        p.setHealth(Math.max(1F, Math.min(health, p.getMaxHealth())));
        p.getFoodData().setFoodLevel(food);
        p.getFoodData().setSaturation(saturation);
        p.resetFallDistance();
        // All players are saved before the ticket is deleted. If this player instance is no longer
        // the online one, the file is kept so recover can apply it later.
        server.getPlayerList().saveAll();
        if (server.getPlayerList().getPlayer(p.getUUID()) != p)return;
        try
        {
            Files.deleteIfExists(path(p));
        }
        catch (IOException e)
        {
            Telsaro.LOGGER.error("Could not remove return ticket", e);
        }
    }

    /**
     * Returns true when no ticket exists or the ticket was restored and deleted. Returns false
     * when the file remains or restoring fails, and tells the player where the file is.
     */
    public static boolean recover(ServerPlayer p)
    {
        Path path = path(p);
        if (!Files.exists(path))return true;
        try
        {
            PlayerSnapshot ticket = GSON.fromJson(Files.readString(path), PlayerSnapshot.class);
            if (ticket == null)throw new IllegalStateException("Empty return ticket");
            ticket.restore(p);
            // restore can finish without deleting the file, so success is judged by whether the
            // file is gone.
            return !Files.exists(path);
        }
        catch (IOException | RuntimeException e)
        {
            Telsaro.LOGGER.error("Failed to restore player return ticket {}", path, e);
            p.sendSystemMessage(Component.literal("Could not restore your return ticket. The recovery file is preserved: " + path));
            return false;
        }
    }
}
