/*
 * Settings screen with three cycling buttons, for damage-number mode, effect level and camera
 * distance, plus a Done button that returns to the screen it was opened from. Each press changes
 * shared TelsaroClient state, saves it and rebuilds the widgets so their captions show the new
 * values. A failed save leaves an error line above Done until a later save succeeds.
 */
package dev.telsaro.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ModeSettingsScreen extends Screen {
    private final Screen parent;
    /**
     * Null after a successful save or before any change; otherwise the message drawn near the
     * bottom.
     */
    private String error;

    public ModeSettingsScreen(Screen parent) {
        super(Component.literal("Wither Survivors settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres a column up to 240 wide that keeps 14 px on each side on narrow windows; e.g.
        // width 200 gives w 172 and x 14.
        int x = width / 2 - Math.min(240, width - 28) / 2;
        int w = Math.min(240, width - 28);
        addRenderableWidget(new MenuTheme.ActionButton(x, 63, w, 22, numbers(), false,
                () -> { TelsaroClient.settings.damageNumbers = (TelsaroClient.settings.damageNumbers + 1) % 3; BattleEffects.clearLabels(); changed(); }));
        addRenderableWidget(new MenuTheme.ActionButton(x, 102, w, 22, effects(), false,
                () -> { TelsaroClient.settings.effects = (TelsaroClient.settings.effects + 1) % 3; changed(); }));
        addRenderableWidget(new MenuTheme.ActionButton(x, 141, w, 22,
                "Camera distance: " + (int) TelsaroClient.cameraDistance, false,
                () -> { TelsaroClient.cameraDistance = TelsaroClient.cameraDistance >= 10 ? 3 : TelsaroClient.cameraDistance + 1; changed(); }));
        addRenderableWidget(new MenuTheme.ActionButton(width / 2 - 60, height - 31, 120, 21, "Done", true, this::onClose));
    }

    private static String numbers() {
        // Indexes by damageNumbers, which the modulo cycle keeps in 0 to 2; a value outside that
        // range would throw here.
        return "Damage numbers: " + new String[]{"All", "Compact", "Off"}[TelsaroClient.settings.damageNumbers];
    }

    private static String effects() {
        return "Effects: " + new String[]{"Minimal", "Reduced", "Full"}[TelsaroClient.settings.effects];
    }

    private void changed() {
        // rebuildWidgets runs init again, which is how the captions pick up the changed values.
        error = TelsaroClient.saveSettings() ? null : "Could not save settings. Check free disk space.";
        rebuildWidgets();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MenuTheme.background(graphics, width, height);
        MenuTheme.heading(graphics, font, "Combat settings", "Saved for every world", width);
        // Each hint sits 4 px below its button (buttons at 63, 102 and 141, 22 tall), so these y
        // values move with the button positions.
        graphics.centeredText(font, "Compact: merge hits, prioritize bosses and kills", width / 2, 89, MenuTheme.MUTED);
        graphics.centeredText(font, "Attack warnings and weapon range stay visible", width / 2, 128, MenuTheme.MUTED);
        graphics.centeredText(font, "Also adjustable in combat with [ and ]", width / 2, 167, MenuTheme.MUTED);
        if (error != null) {
            graphics.centeredText(font, MenuTheme.fit(font, error, width - 28), width / 2, height - 44, 0xFFFFAA88);
        }
        // Called last so the widgets are drawn over the background and text.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
