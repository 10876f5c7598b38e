// Stand-in for Minecraft's ClientPacketListener (not the real code): shows the server's packets to the player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * Each packet is printed as a text line through Minecraft.output instead of being drawn on the
 * screen as in Minecraft, and packets that arrive before ready() are queued and replayed then.
 */
public class ClientPacketListener implements Consumer<Object> {
    private final Minecraft minecraft;
    private final List<Object> pending = new ArrayList<>();
    private final Map<UUID, String> bossBars = new HashMap<>();
    private ServerPlayer serverPlayer;
    private String shownMenu, overlay;
    private int overlayTick;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void ready(ServerPlayer player) {
        serverPlayer = player;
        List.copyOf(pending).forEach(this::accept);
        pending.clear();
    }

    @Override
    public void accept(Object packet) {
        if (serverPlayer == null) {
            pending.add(packet);
            return;
        }
        minecraft.syncLevel();
        switch (packet) {
            case ClientboundSystemChatPacket p -> {
                if (!p.overlay()) show(p.content().getString());
                else if (!p.content().getString().equals(overlay) || minecraft.ticks - overlayTick > 60)
                    show("[action bar] " + (overlay = p.content().getString()));
                if (p.overlay()) overlayTick = minecraft.ticks;
            }
            case ClientboundSetTitleTextPacket p -> show("[title] " + p.text().getString());
            case ClientboundSetSubtitleTextPacket p -> show("[subtitle] " + p.text().getString());
            case ClientboundBossEventPacket p -> bossEvent(p);
            case ClientboundOpenScreenPacket p -> {
                int rows = p.type() == MenuType.GENERIC_9x6 ? 6 : 3;
                var menu = new ChestMenu(p.type(), p.containerId(), minecraft.player.getInventory(),
                        new SimpleContainer(rows * 9), rows);
                shownMenu = null;
                minecraft.gui.setScreen(new ContainerScreen(menu, minecraft.player.getInventory(), p.title()));
            }
            case ClientboundContainerSetContentPacket p -> {
                if (!(minecraft.gui.screen() instanceof AbstractContainerScreen<?> s)
                        || s.getMenu().containerId != p.containerId()) return;
                for (int i = 0; i < p.items().size() && i < s.getMenu().slots.size(); i++)
                    s.getMenu().getSlot(i).set(p.items().get(i).copy());
                if (s.getClass() == ContainerScreen.class) showMenu((ContainerScreen) s);
            }
            case ClientboundContainerClosePacket p -> {
                if (minecraft.gui.screen() instanceof AbstractContainerScreen<?>) minecraft.gui.setScreen(null);
            }
            case ClientboundCustomPayloadPacket p -> ClientPlayNetworking.receive(p.id(), p.data());
            default -> {
            }
        }
    }

    private void show(String line) {
        Minecraft.output.accept(line);
    }

    private void bossEvent(ClientboundBossEventPacket p) {
        String name = p.name() == null ? null : p.name().getString();
        if (p.operation() == ClientboundBossEventPacket.Operation.REMOVE) bossBars.remove(p.id());
        else if (name != null && !name.equals(bossBars.put(p.id(), name))) show("[boss bar] " + name);
    }

    private void showMenu(ContainerScreen screen) {
        StringBuilder text = new StringBuilder("[menu] " + screen.getTitle().getString());
        ChestMenu menu = screen.getMenu();
        for (int i = 0; i < menu.getRowCount() * 9; i++) {
            ItemStack item = menu.getSlot(i).getItem();
            String name = item.getHoverName().getString();
            if (!item.isEmpty() && !name.isBlank()) text.append("\n  slot ").append(i).append(": ").append(name);
        }
        if (!text.toString().equals(shownMenu)) show(shownMenu = text.toString());
    }

    public void send(Packet<?> packet) {
        serverPlayer.connection.handle(packet);
    }

    public void sendToServer(Identifier id, byte[] data) {
        ServerPlayNetworking.receive(serverPlayer, id, data);
    }

    public void closeContainer(int containerId) {
        if (serverPlayer.containerMenu.containerId == containerId) serverPlayer.doCloseContainer();
    }

    public void clickContainer(int containerId, int slot, int button, ContainerInput input) {
        var menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slot, button, input, serverPlayer);
        menu.broadcastChanges();
    }
}
