// Stand-in for Minecraft's Screen (not the real code).
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public List<AbstractWidget> widgets() {
        return widgets;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // Rebuilds the widgets on every call; Minecraft runs init only on the first call and
        // repositions widgets on later calls.
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        focused = null;
        init();
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public static void extractMenuBackgroundTexture(GuiGraphicsExtractor g, Identifier texture, int x, int y,
            float u, float v, int w, int h) {
    }

    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        for (AbstractWidget w : List.copyOf(widgets)) w.extractRenderState(g, mx, my, delta);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(event, doubleClick)) {
                if (minecraft.gui.screen() == this && widgets.contains(w)) setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Always closes here; Minecraft first asks shouldCloseOnEsc.
        if (event.key() == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (event.key() == InputConstants.KEY_TAB) {
            // Always cycles forward through active widgets in list order; Minecraft steps backward
            // when Shift is held.
            List<AbstractWidget> usable = widgets.stream().filter(w -> w.active).toList();
            if (!usable.isEmpty()) setFocused(usable.get((usable.indexOf(focused) + 1) % usable.size()));
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }
}
