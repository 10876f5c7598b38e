// Stand-in for Minecraft's Gui (not the real code): holds the open screen.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    /**
     * Screens always get this fixed 427 by 240 size here, whereas the game passes the window's
     * scaled GUI size.
     */
    public static final int WIDTH = 427, HEIGHT = 240;
    private final Minecraft minecraft;
    private final ToastManager toasts = new ToastManager();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public ToastManager toastManager() {
        return toasts;
    }

    public void setScreen(Screen next) {
        if (next == null && minecraft.level == null) next = new TitleScreen();
        screen = next;
        if (next == null) return;
        next.init(minecraft, WIDTH, HEIGHT);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, next, WIDTH, HEIGHT);
        if (screen == next) Minecraft.output.accept("[screen] " + next.getTitle().getString());
    }
}
