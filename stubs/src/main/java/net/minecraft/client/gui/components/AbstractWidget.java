// Stand-in for Minecraft's AbstractWidget (not the real code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    public int width, height;
    public boolean active = true, visible = true;
    private Component message;
    private boolean focused, hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /**
     * Plays nothing; Minecraft plays the button click sound.
     */
    public static void playButtonClickSound(SoundManager sounds) {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isHoveredOrFocused() {
        return hovered || focused;
    }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * Draws even when not visible; Minecraft skips hidden widgets.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        hovered = isMouseOver(mx, my);
        extractContents(g, mx, my, delta);
    }

    protected abstract void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta);

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Ignores visible and plays no click sound, while Minecraft needs the widget visible and
        // plays one.
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }
}
