/*
 * Client entry point: it loads presentation settings, registers payload receivers, key mappings
 * and HUD layers, and runs a tick loop that reacts to entering and leaving the arena dimension.
 * Static fields hold what receivers, the tick loop and screens share: the latest Hud payload, the
 * hit-flash countdown, the camera distance and the settings. Key presses become small action codes
 * sent to the server, and plain chest screens with known titles are swapped for themed screens.
 */
package dev.telsaro.client;

import com.mojang.blaze3d.platform.InputConstants;
import dev.telsaro.Arena;
import dev.telsaro.Telsaro;
import dev.telsaro.PresentationSettings;
import dev.telsaro.RunNetwork;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public final class TelsaroClient implements ClientModInitializer {

    public static float cameraDistance = 6.0F;
    public static PresentationSettings settings = new PresentationSettings();
    /**
     * Latest Hud payload; null until one arrives and cleared on leaving the arena.
     */
    public static RunNetwork.Hud hud;
    /**
     * Set to 10 on a new hurt and counted down once per client tick.
     */
    public static int hitFlash;
    /**
     * Non-null exactly while the arena camera is applied; holds the mode to restore.
     */
    private CameraType previousCamera;
    private boolean inventoryOpen;
    public static KeyMapping pauseKey;
    public static KeyMapping zoomInKey;
    public static KeyMapping zoomOutKey;
    public static KeyMapping interactKey;

    private static Path settingsFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("wither-survivors-client.json");
    }

    /**
     * The float distance is truncated into the settings, sent to the server, then written to the
     * config file; an IOException is logged and reported as false.
     */
    public static boolean saveSettings() {
        settings.cameraDistance = (int) cameraDistance;
        syncSettings();
        try {
            settings.save(settingsFile());
            return true;
        } catch (IOException e) {
            Telsaro.LOGGER.warn("Could not save presentation settings", e);
            return false;
        }
    }

    private static void syncSettings() {
        // Does nothing outside the arena or when the server does not accept the payload type.
        if (inArena() && ClientPlayNetworking.canSend(RunNetwork.Preferences.TYPE)) {
            ClientPlayNetworking.send(new RunNetwork.Preferences(settings.effects));
        }
    }

    public static boolean inArena() {
        Minecraft client = Minecraft.getInstance();
        return client.level != null && client.player != null && client.level.dimension().equals(Arena.KEY);
    }

    public static boolean hasHud() {
        return inArena() && hud != null;
    }

    @Override
    public void onInitializeClient() {
        try {
            // If loading fails, the default settings and the 6.0 distance stay in place.
            settings = PresentationSettings.load(settingsFile());
            cameraDistance = settings.cameraDistance;
        } catch (IOException e) {
            Telsaro.LOGGER.warn("Could not load presentation settings; using session defaults", e);
        }
        BattleEffects.initialize();
        ClientPlayNetworking.registerGlobalReceiver(RunNetwork.Feedback.TYPE,
                (data, context) -> BattleEffects.receive(data));
        ClientPlayNetworking.registerGlobalReceiver(RunNetwork.Fields.TYPE,
                (data, context) -> WeaponEffects.receive(data));
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
            if (screen instanceof TitleScreen) {
                Screens.getWidgets(screen).add(new MenuTheme.ActionButton(width - 152, 7, 145, 21,
                        "Wither Survivors", true, () -> mc.gui.setScreen(new SurvivorsScreen(screen))));
            }
            // Only the screen actually shown is adapted.
            if (screen instanceof ContainerScreen container && mc.gui.screen() == screen) {
                adaptMenu(mc, container);
            }
        });
        KeyMapping.Category category = KeyMapping.Category
                .register(Identifier.fromNamespaceAndPath("telsaro", "controls"));
        pauseKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.telsaro.pause", InputConstants.KEY_G, category));
        zoomInKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.telsaro.zoom_in", InputConstants.KEY_LBRACKET, category));
        zoomOutKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.telsaro.zoom_out", InputConstants.KEY_RBRACKET, category));
        interactKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.telsaro.interact", InputConstants.KEY_R, category));

        ClientPlayNetworking.registerGlobalReceiver(RunNetwork.Hud.TYPE, (data, context) -> {
            // Preferences are resent on the first payload and whenever the tick count goes
            // backwards, for example 500 then 20.
            if (hud == null || data.ticks() < hud.ticks()) syncSettings();
            // Only a rise in hurt serial over the previous payload starts the flash, so the first
            // payload never does.
            if (hud != null && data.hurtSerial() > hud.hurtSerial()) hitFlash = 10;
            hud = data;
        });
        ClientPlayNetworking.registerGlobalReceiver(RunNetwork.Visual.TYPE,
                (data, context) -> WeaponEffects.receive(data));
        for (Identifier layer : new Identifier[]{
                VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP
        }) {
            // Each listed vanilla element draws only while no run HUD is active.
            HudElementRegistry.replaceElement(layer, original -> (graphics, delta) -> {
                if (!hasHud()) original.extractRenderState(graphics, delta);
            });
        }
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("telsaro", "hud"), RunHud::extract);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            SurvivorsScreen.tick(client);
            boolean arena = inArena();
            if (arena) client.gui.toastManager().clear();
            WeaponEffects.tick();
            BattleEffects.tick();
            if (hitFlash > 0) hitFlash--;
            // Entering the arena stores the player's camera and forces third-person back; leaving
            // restores it once and resets the run state.
            if (arena && previousCamera == null) {
                previousCamera = client.options.getCameraType();
                client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                syncSettings();
            } else if (!arena && previousCamera != null) {
                client.options.setCameraType(previousCamera);
                previousCamera = null;
                hud = null;
                inventoryOpen = false;
                hitFlash = 0;
            }
            while (pauseKey.consumeClick()) {
                // Presses are drained even when ignored, so one made with a screen open does not
                // fire later.
                if (client.player == null || client.gui.screen() != null) continue;
                if (arena) send(0);
                else openSurvivors();
            }
            boolean zoomChanged = false;
            // Each press moves one block within 3 to 10; several presses in a tick still save
            // once.
            while (zoomInKey.consumeClick()) if (arena) {
                cameraDistance = Math.max(3.0F, cameraDistance - 1.0F);
                zoomChanged = true;
            }
            while (zoomOutKey.consumeClick()) if (arena) {
                cameraDistance = Math.min(10.0F, cameraDistance + 1.0F);
                zoomChanged = true;
            }
            if (zoomChanged) saveSettings();
            while (interactKey.consumeClick()) if (arena && client.gui.screen() == null)
                send(4);
            // Sends 1 when the inventory opens and 2 when it closes, only on a change; on leaving
            // the arena inventoryOpen is already reset, so no close is sent.
            boolean nativeInventory = arena && client.gui.screen() instanceof InventoryScreen;
            if (nativeInventory != inventoryOpen) {
                if (arena) send(nativeInventory ? 1 : 2);
                inventoryOpen = nativeInventory;
            }
            // Also runs every tick; once replaced, the screen is no longer exactly
            // ContainerScreen, so the swap happens once.
            if (client.gui.screen() instanceof ContainerScreen screen) adaptMenu(client, screen);
        });
    }

    private static void adaptMenu(Minecraft client, ContainerScreen screen) {
        // The exact-class test skips every subclass of ContainerScreen.
        if (client.player == null || screen.getClass() != ContainerScreen.class) return;
        ChestMenu menu = screen.getMenu();
        Inventory inventory = client.player.getInventory();
        Component title = screen.getTitle();
        // Menus are matched by exact title; any other title keeps the vanilla screen, and three
        // result titles share the RESULT page.
        RunMenuScreen replacement = switch (title.getString()) {
            case "Wither Survivors • choose a character" -> new HeroScreen(menu, inventory, title);
            case "Wither Survivors • permanent upgrades" -> new ShopScreen(menu, inventory, title);
            case "Level up • choose an upgrade" -> new UpgradeScreen(menu, inventory, title);
            case "Wither Survivors • collection" -> new CollectionScreen(menu, inventory, title);
            case "Wither Survivors • bell ambush" -> new RunDetailsScreen(menu, inventory, title,
                    RunDetailsScreen.Page.BELL);
            case "Elite chest • reward" -> new RunDetailsScreen(menu, inventory, title, RunDetailsScreen.Page.CHEST);
            case "Wither Survivors • paused" -> new RunDetailsScreen(menu, inventory, title, RunDetailsScreen.Page.PAUSE);
            case "Wither Survivors • battle report" -> new RunDetailsScreen(menu, inventory, title,
                    RunDetailsScreen.Page.REPORT);
            case "Wither defeated • victory", "Waves survived • Wither challenge",
                    "Defeated • run over" -> new RunDetailsScreen(menu, inventory, title,
                    RunDetailsScreen.Page.RESULT);
            default -> null;
        };
        if (replacement != null) client.gui.setScreen(replacement);
    }

    public static void openSurvivors() {
        send(3);
    }

    // Action codes: 0 pause, 1 inventory opened, 2 inventory closed, 3 open the survivors menu, 4 interact.
    private static void send(int action) {
        // The action is dropped without notice when the server does not accept the Action payload
        // type.
        if (ClientPlayNetworking.canSend(RunNetwork.Action.TYPE)) ClientPlayNetworking.send(new RunNetwork.Action(action));
    }
}
