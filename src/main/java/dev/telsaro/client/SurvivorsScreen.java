/*
 * Shows the entry menu for a game mode and opens or creates its single-player world. On init,
 * ModeSaves.choose picks a world folder using a preference file under the game directory, and a
 * failure there disables Play. playWorld opens the folder if it exists, or otherwise creates a new
 * flat Survival world with a fixed seed. Static pending and readyTicks fields link this screen to
 * the static tick: once a load has been started and the player is in the world with no screen
 * open, tick calls TelsaroClient.openSurvivors. While in the arena, tick also writes the current
 * world's folder name back to the preference file.
 */
package dev.telsaro.client;

import dev.telsaro.Telsaro;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelResource;

/** Entry screen that opens or creates the Wither Survivors mode world. */
public final class SurvivorsScreen extends Screen {
    private final Screen parent;
    private String worldName;
    private String error;
    private boolean help;
    private int helpScroll;
    private int maxHelpScroll;
    /**
     * These fields are static because the static tick reads them while no instance of this screen
     * is shown. pending means a world load was started from here.
     */
    private static boolean pending;
    private static int readyTicks;
    /**
     * Last folder name passed to ModeSaves.remember, so the preference file is written once per
     * world change rather than on every tick.
     */
    private static String remembered;

    public SurvivorsScreen(Screen parent) { super(Component.literal("Wither Survivors")); this.parent = parent; }
    /**
     * The preference file sits at config/wither-survivors-world.txt relative to the game
     * directory.
     */
    private static Path preference(Minecraft mc) { return mc.gameDirectory.toPath().resolve("config/wither-survivors-world.txt"); }

    @Override protected void init() {
        // If reading the saves throws, worldName stays null, which disables Play below and makes
        // the error line replace the world name.
        try { worldName = ModeSaves.choose(minecraft.getLevelSource().getBaseDir(), preference(minecraft)); }
        catch (Exception e) { worldName = null; error = "Could not read saves. Use Choose world."; Telsaro.LOGGER.error("Cannot select mode world", e); }
        // The button block starts at three fifths of the height but never above 138: height 300
        // gives 180, and height 200 gives 120, which becomes 138. extractRenderState repeats this
        // formula, so both must change together.
        int x = width / 2 - 104, y = Math.max(138, height * 3 / 5);
        var play = addRenderableWidget(new MenuTheme.ActionButton(x, y, 208, 24, "Play", true, this::play));
        play.active = worldName != null;
        addRenderableWidget(new MenuTheme.ActionButton(x, y + 29, 101, 20, "How to play", false, () -> { help = !help; helpScroll = 0; }));
        // Arms pending before leaving for the vanilla world list, so tick can react once the
        // chosen world has loaded.
        addRenderableWidget(new MenuTheme.ActionButton(x + 107, y + 29, 101, 20, "Choose world", false, () -> { pending = true; readyTicks = 0; minecraft.gui.setScreen(new SelectWorldScreen(this)); }));
        addRenderableWidget(new MenuTheme.ActionButton(14, height - 31, 68, 21, "Back", false, this::onClose));
        addRenderableWidget(new MenuTheme.ActionButton(width - 96, 12, 82, 21, "Settings", false, () -> minecraft.gui.setScreen(new ModeSettingsScreen(this))));
    }

    public void play() {
        if (worldName != null) playWorld(worldName);
    }

    public void playWorld(String name) {
        // Validation runs before any field changes, so an invalid name leaves the screen's state
        // untouched.
        if (!ModeSaves.valid(name)) throw new IllegalArgumentException("Invalid world folder");
        worldName = name;
        error = null;
        // Armed before opening so tick can fire once the player exists. The catch below and the
        // openWorld callback both disarm it.
        pending = true;
        readyTicks = 0;
        try {
            var flows = minecraft.createWorldOpenFlows();
            if (minecraft.getLevelSource().levelExists(worldName)) {
                flows.openWorld(worldName, () -> {
                    pending = false;
                    minecraft.gui.setScreen(this);
                });
            } else flows.createFreshLevel(worldName, new LevelSettings("Wither Survivors", GameType.SURVIVAL,
                            new LevelSettings.DifficultySettings(Difficulty.NORMAL, false, false), false, WorldDataConfiguration.DEFAULT),
                    new WorldOptions(764219L, false, false),
                    registries -> registries.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.FLAT).value()
                            .createWorldDimensions(), this);
        } catch (Exception e) {
            // Disarms pending so tick does not act on a load that never happened, then comes back
            // here to show the error.
            pending = false;
            error = "Could not open world. See latest.log.";
            Telsaro.LOGGER.error("Mode world load failed", e);
            minecraft.gui.setScreen(this);
        }
    }

    public static void tick(Minecraft mc) {
        // Reaching the title screen or this screen cancels any pending load, for example after
        // backing out of the world list.
        if (mc.gui.screen() instanceof TitleScreen || mc.gui.screen() instanceof SurvivorsScreen) { pending = false; readyTicks = 0; }
        // Because of short-circuit evaluation, readyTicks only grows on ticks where the player and
        // level exist and no screen is open. The tenth such tick fires, and those ticks need not
        // be consecutive.
        if (pending && mc.player != null && mc.level != null && mc.gui.screen() == null && ++readyTicks >= 10) {
            pending = false;
            TelsaroClient.openSurvivors();
        }
        if (TelsaroClient.inArena() && mc.getSingleplayerServer() != null) {
            // Both paths are made absolute and normalized so the parent comparison below matches
            // even when one of them was given in relative form.
            var root = mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            var saves = mc.getLevelSource().getBaseDir().toAbsolutePath().normalize();
            String name = root.getFileName().toString();
            // Only worlds that sit directly inside the saves folder are remembered. remembered is
            // also set after a failed write, so the failure is logged once and not retried every
            // tick.
            if (root.getParent().equals(saves) && !name.equals(remembered)) try { ModeSaves.remember(preference(mc), name); remembered = name; } catch (Exception e) { Telsaro.LOGGER.warn("Could not remember mode world", e); remembered = name; }
        }
    }

    /**
     * Left empty so the default screen background is not drawn; MenuTheme.background paints it in
     * extractRenderState instead.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int x, int y, float d) {}
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        MenuTheme.background(g, width, height);
        int center = width / 2, buttonsY = Math.max(138, height * 3 / 5);
        if (!help) {
            MenuTheme.emblem(g, center, Math.max(8, buttonsY - 142), 1.5f);
            // Scales the title so "SURVIVORS" fits the width minus 30, capped at 3. If the width
            // is 200 and the text measures 60, the scale is min(3, 170/60), about 2.83.
            float scale = Math.min(3f, (width - 30f) / font.width("SURVIVORS"));
            g.pose().pushMatrix(); g.pose().translate(center, buttonsY - 100); g.pose().scale(scale);
            g.centeredText(font, "WITHER", 0, 0, MenuTheme.SOUL); g.centeredText(font, "SURVIVORS", 0, 13, MenuTheme.TEXT);
            g.pose().popMatrix();
            g.centeredText(font, "Build. Evolve. Face the Wither.", center, buttonsY - 25, MenuTheme.GOLD);
        }
        else {
            int x = Math.max(14, center - 208), w = Math.min(416, width - 28);
            MenuTheme.panel(g, x, 14, w, buttonsY - 29, false);
            g.text(font, "SURVIVE THE PLAINS", x + 12, 24, MenuTheme.GOLD);
            // Clips the help paragraphs to the panel's inner area, so scrolled text does not draw
            // over the heading or the buttons.
            g.enableScissor(x + 10, 40, x + w - 10, buttonsY - 23);
            // Scrolling shifts where the text starts, moving it up past the clip edge.
            int y = 41 - helpScroll;
            for (String s : new String[]{"WASD move • Mouse aim • All equipped weapons fire automatically",
                    "Collect XP. Pick upgrades. Carry three weapons and five enchantments. One free reroll per run.",
                    "Weapon V + matching enchantment I + chest = evolution.", "G pause / build • E inventory • [ ] camera zoom",
                    "R near the bell: optional ambush for a chest. Space: jump; slime pads launch you.",
                    "Survive eight minutes, then test your build against the Wither.",
                    "Keep diamonds after defeat. Spend or refund in the shop. Discover recipes in Collection."})
                y = MenuTheme.paragraph(g, font, s, x + 12, y, w - 24, MenuTheme.TEXT) + 3;
            g.disableScissor();
            // The overflow is the unscrolled content bottom minus the clip bottom. Content ending
            // at 260 with buttonsY 180 gives 260 - 157 = 103. Because this is computed while
            // drawing, mouseScrolled clamps against the value from the last frame.
            maxHelpScroll = Math.max(0, y + helpScroll - (buttonsY - 23));
            // The "v" hint appears only while the help text overflows its panel.
            if (maxHelpScroll > 0) g.text(font, "v", x + w - 18, 24, MenuTheme.SOUL);
        }
        String save = error != null ? error : "World: " + worldName;
        g.centeredText(font, MenuTheme.fit(font, save, width - 30), center, buttonsY + 57, error != null ? 0xFFE69983 : MenuTheme.MUTED);
        g.text(font, "DEMO 0.10", width - 69, height - 23, MenuTheme.MUTED);
        super.extractRenderState(g, mx, my, delta);
    }

    /**
     * Leaving through Back or Escape also cancels any pending load, so tick will not act on it.
     */
    @Override public void onClose() { pending = false; minecraft.gui.setScreen(parent); }
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Each wheel notch moves the text by 22 pixels, clamped between the top and the overflow
        // measured in the last frame. While help is shown the event is consumed, so nothing
        // underneath scrolls.
        if (help) { helpScroll = Math.clamp(helpScroll - (int) (vertical * 22), 0, maxHelpScroll); return true; }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }
}
