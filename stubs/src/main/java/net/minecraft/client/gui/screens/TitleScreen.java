// Stand-in for Minecraft's TitleScreen (not the real code).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        // Only a Singleplayer button here; the game's title screen also offers multiplayer,
        // options and quit.
        addRenderableWidget(new Button(width / 2 - 100, height / 4 + 48, 200, 20, Component.literal("Singleplayer"),
                b -> minecraft.gui.setScreen(new SelectWorldScreen(this)), Button.DEFAULT_NARRATION));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.centeredText(font, "MINECRAFT", width / 2, 30, -1);
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public void onClose() {
    }
}
