// Stand-in for Minecraft's ServerPlayer (not the real code).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;
    public float hurtDir;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        inventoryMenu.setSynchronizer(items -> send(new ClientboundContainerSetContentPacket(0, items)));
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    private void send(Packet<?> packet) {
        if (connection != null) connection.send(packet);
    }

    public GameType gameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        getAbilities().mayfly = getAbilities().instabuild = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().invulnerable = getAbilities().mayfly;
        getAbilities().mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void sendSystemMessage(Component message) {
        send(new ClientboundSystemChatPacket(message, false));
    }

    public void sendOverlayMessage(Component message) {
        send(new ClientboundSystemChatPacket(message, true));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), this);
    }

    public void chat(String message) {
        MinecraftServer server = level().getServer();
        if (message.startsWith("/")) server.getCommands().performPrefixedCommand(createCommandSourceStack(), message);
        else for (ServerPlayer p : server.getPlayerList().getPlayers())
            p.sendSystemMessage(Component.literal("<" + getScoreboardName() + "> " + message));
    }

    /**
     * The relatives set and resetCamera are ignored, so every coordinate is absolute.
     */
    public void teleportTo(ServerLevel target, double x, double y, double z, Set<?> relatives, float yaw, float pitch, boolean resetCamera) {
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addFreshEntity(this);
        }
        snapTo(x, y, z, yaw, pitch);
        setDeltaMovement(Vec3.ZERO);
    }

    public void indicateDamage(double dx, double dz) {
        hurtDir = (float) (Math.toDegrees(Math.atan2(dz, dx)) - getYRot());
    }

    public boolean hasDisconnected() {
        return connection == null || connection.isDisconnected();
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        menu.setSynchronizer(items -> send(new ClientboundContainerSetContentPacket(menu.containerId, items)));
        menu.broadcastFullState();
        return OptionalInt.of(menu.containerId);
    }

    public void closeContainer() {
        send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void look(float yaw, float pitch) {
        setYRot(yaw);
        setXRot(pitch);
        setYHeadRot(yaw);
    }

    public void walk(double dx, double dz) {
        double x = getX() + dx, z = getZ() + dz;
        int top = (int) Math.floor(getY()) + 1;
        for (int y = top; y > top - 64; y--)
            if (!level.getBlockState(BlockPos.containing(x, y - 1, z)).isAir()) {
                if (y == top && !level.getBlockState(BlockPos.containing(x, y, z)).isAir()) return;
                setPos(x, y, z);
                return;
            }
        setPos(x, getY(), z);
    }

    /**
     * Damage is the raw attack damage attribute, with no critical hits, enchantments or attack
     * cooldown as in Minecraft.
     */
    public InteractionResult attackEntity(Entity target) {
        InteractionResult r = AttackEntityCallback.EVENT.invoker().interact(this, level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (r != InteractionResult.PASS || isSpectator()) return r;
        return target instanceof LivingEntity e && e.hurtServer(level(), new DamageSource("player", this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE)) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /**
     * A block is removed at once in any mode that may build, with no break time, tool check or
     * drops, unlike survival mining in Minecraft.
     */
    public InteractionResult attackBlock(BlockPos pos, Direction face) {
        InteractionResult r = AttackBlockCallback.EVENT.invoker().interact(this, level, InteractionHand.MAIN_HAND, pos, face);
        if (r != InteractionResult.PASS || !getAbilities().mayBuild || level.getBlockState(pos).isAir()) return r;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useBlock(BlockPos pos, Direction face) {
        return UseBlockCallback.EVENT.invoker().interact(this, level, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    public InteractionResult useItem() {
        return UseItemCallback.EVENT.invoker().interact(this, level, InteractionHand.MAIN_HAND);
    }
}
