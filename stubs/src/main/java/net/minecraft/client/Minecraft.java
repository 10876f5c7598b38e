// Stand-in for Minecraft's Minecraft client (not the real code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a windowless client by calls for ticks, key presses and clicks, starting the integrated
 * server in-process and reporting screens and the HUD as text lines; Minecraft's client renders
 * them in a window from its own loop.
 */
public class Minecraft {
    public static Consumer<String> output = System.out::println;
    private static Minecraft instance;
    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public final Camera camera = new Camera();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public int mouseX = -1, mouseY = -1, ticks;
    private ClientPacketListener connection;
    private MinecraftServer server;
    private final LevelStorageSource levelSource;
    private final SoundManager sounds = new SoundManager();

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this, levelSource);
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return sounds;
    }

    public void joinWorld(String name) {
        disconnect();
        server = MinecraftServer.start(levelSource.getBaseDir().resolve(name));
        connection = new ClientPacketListener(this);
        // The player is always named Player with that name's offline UUID; Minecraft uses the
        // signed-in user's name.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
        ServerPlayer sp = server.placeNewPlayer("Player", id, connection, ClientPlayNetworking.registeredChannels());
        level = new ClientLevel(sp.level());
        player = new LocalPlayer(level, sp);
        gameMode = new MultiPlayerGameMode(this, connection);
        gui.setScreen(null);
        connection.ready(sp);
    }

    public void disconnect() {
        if (server == null) return;
        server.stop();
        connection.serverPlayer().connection.disconnect();
        server = null;
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        gui.setScreen(null);
    }

    public void syncLevel() {
        if (player == null) return;
        // Polls for a dimension change each tick; Minecraft's client switches level when the
        // server sends a respawn packet.
        if (level.server() != player.server().level()) {
            player.setLevel(level = new ClientLevel(player.server().level()));
            output.accept("[world] " + level.dimension().identifier() + " at " + player.server().blockPosition());
        }
        player.follow();
    }

    public void tick() {
        ticks++;
        syncLevel();
        if (level != null) level.tickEntities();
        if (gui.screen() != null) gui.screen().tick();
        else while (player != null && options.keyInventory.consumeClick()) gui.setScreen(new InventoryScreen(player));
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void pressKey(String name) {
        int key = InputConstants.byName(name);
        if (key < 0) output.accept("Unknown key " + name);
        else if (gui.screen() != null) gui.screen().keyPressed(new KeyEvent(key, 0));
        else KeyMapping.click(key);
    }

    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        Screen s = gui.screen();
        if (s == null) return;
        MouseButtonEvent e = new MouseButtonEvent(x, y, 0);
        s.mouseClicked(e, false);
        // The release reaches only the screen that took the press; Minecraft sends it to whichever
        // screen is open when the button is released.
        if (gui.screen() == s) s.mouseReleased(e);
    }

    public void clickSlot(int slot) {
        if (gameMode != null && gui.screen() instanceof AbstractContainerScreen<?> s)
            gameMode.handleContainerInput(s.getMenu().containerId, slot, 0, ContainerInput.PICKUP, player);
        else output.accept("No menu open");
    }

    public List<String> describeScreen() {
        List<String> out = new ArrayList<>();
        Screen s = gui.screen();
        if (s == null) return List.of("No screen open");
        out.add(s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        s.extractBackground(g, mouseX, mouseY, 0);
        s.extractRenderState(g, mouseX, mouseY, 0);
        for (AbstractWidget w : s.widgets())
            out.add("widget [" + w.getX() + "," + w.getY() + " " + w.width + "x" + w.height + "] \""
                    + w.getMessage().getString() + "\"" + (w.active ? "" : " (inactive)")
                    + (w == s.getFocused() ? " (focused)" : ""));
        out.addAll(g.drawn);
        g.tooltip.forEach(c -> out.add("tooltip: " + c.getString()));
        return out;
    }

    public List<String> describeHud() {
        List<String> out = new ArrayList<>();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        // Partial tick is always 0 here, while Minecraft passes each frame's real delta tracker.
        HudElementRegistry.extractAll(g, DeltaTracker.ZERO);
        out.addAll(g.drawn);
        if (level == null || player == null) return out;
        camera.setup(player, options.getCameraType());
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = camera.position();
        state.cameraRenderState.orientation = camera.rotation();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        LevelExtractionEvents.END_EXTRACTION.invoker().endExtraction(
                new LevelExtractionEvents.Context(state, DeltaTracker.ZERO, camera));
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderEvents.Context(state, collector));
        Vec3 c = camera.position();
        for (var t : collector.texts)
            out.add(String.format("label \"%s\" at %.1f %.1f %.1f", t.text(), c.x + t.pos().x, c.y + t.pos().y,
                    c.z + t.pos().z));
        if (!collector.segments.isEmpty()) out.add("lines: " + collector.segments.size() + " segments");
        for (Entity e : level.getAllEntities())
            out.add(String.format("client entity %s%s at %.1f %.1f %.1f", e.getType(),
                    e instanceof Display.ItemDisplay d ? " " + d.getItemStack().getHoverName().getString() : "",
                    e.getX(), e.getY(), e.getZ()));
        return out;
    }
}
