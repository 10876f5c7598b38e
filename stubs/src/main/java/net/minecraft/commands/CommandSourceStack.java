// Stand-in for Minecraft's CommandSourceStack (not the real code).
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(MinecraftServer getServer, ServerPlayer getPlayer) {
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (getPlayer == null) throw new CommandSyntaxException("A player is required to run this command here");
        return getPlayer;
    }

    /**
     * Ignores broadcast, drops messages without a player; the game also tells operators or
     * console.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        if (getPlayer != null) getPlayer.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (getPlayer != null) getPlayer.sendSystemMessage(message);
    }
}
