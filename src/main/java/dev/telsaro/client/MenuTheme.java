/*
 * Shared drawing helpers and a custom button that give the mod's menus one look: colours, a
 * layered background, bordered panels, a heading block, fitted and wrapped text, scaled icons and
 * a Wither-head emblem. Each helper draws straight into the given GuiGraphicsExtractor and keeps
 * no state, and paragraph returns the next free y so callers can stack text blocks.
 */
package dev.telsaro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class MenuTheme {
    public static final int TEXT = 0xFFF0E9D6, MUTED = 0xFFABB6B1, SOUL = 0xFF82D9CD, GOLD = 0xFFE5BF73;
    private static final Identifier STONE = Identifier.withDefaultNamespace("textures/block/deepslate_tiles.png");

    private MenuTheme() {
    }

    /**
     * Layers a tiled texture, a dark translucent gradient, 2-pixel bands at top and bottom, and
     * ticks every 24 pixels from x = 14 above the bottom band.
     */
    public static void background(GuiGraphicsExtractor g, int w, int h) {
        Screen.extractMenuBackgroundTexture(g, STONE, 0, 0, 0.0F, 0.0F, w, h);
        g.fillGradient(0, 0, w, h, 0xDD101918, 0xF0090E11);
        g.fill(0, 0, w, 2, 0xFF456A65);
        g.fill(0, h - 2, w, h, 0xFF263F3D);
        for (int x = 14; x < w; x += 24) g.fill(x, h - 6, x + 2, h - 5, 0xFF294440);
    }

    /**
     * The shadow, offset by (2, 3), is filled first so the body covers all but its lower-right
     * edge; selected panels also get a SOUL outline and a 2-pixel left strip.
     */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean selected) {
        g.fill(x + 2, y + 3, x + w + 2, y + h + 3, 0x70000000);
        g.fill(x, y, x + w, y + h, selected ? 0xFF253C3B : 0xFF1A2527);
        g.outline(x, y, w, h, selected ? SOUL : 0xFF43514F);
        g.horizontalLine(x + 1, x + w - 2, y + 1, selected ? 0xFF42605C : 0xFF2F3E3D);
        if (selected) g.fill(x, y + 1, x + 2, y + h - 1, SOUL);
    }

    /**
     * The brand line is at y 10, the title at 25, the subtitle at 39 trimmed to the width less 28,
     * and a rule at 53.
     */
    public static void heading(GuiGraphicsExtractor g, Font f, String title, String subtitle, int w) {
        g.text(f, "WITHER SURVIVORS", 14, 10, SOUL);
        g.text(f, title, 14, 25, TEXT);
        if (!subtitle.isEmpty()) g.text(f, fit(f, subtitle, w - 28), 14, 39, MUTED);
        g.horizontalLine(14, w - 15, 53, 0xFF344A47);
    }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to the width left after "..." and
     * the ellipsis is appended.
     */
    public static String fit(Font f, String text, int width) {
        return f.width(text) <= width
                ? text
                : f.plainSubstrByWidth(text, Math.max(0, width - f.width("..."))) + "...";
    }

    public static int paragraph(GuiGraphicsExtractor g, Font f, String text, int x, int y, int w, int color) {
        for (FormattedCharSequence line : f.split(Component.literal(text), Math.max(20, w))) {
            g.text(f, line, x, y, color, false);
            y += 11;
        }
        return y;
    }

    /**
     * Scaling after the translate grows the item from its top-left corner, so scale 2.0 draws it
     * at 32 pixels; the pop restores the pose.
     */
    public static void icon(GuiGraphicsExtractor g, ItemStack stack, int x, int y, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale);
        g.item(stack, 0, 0);
        g.pose().popMatrix();
    }

    /** Draws three Wither head faces taken from the vanilla Wither texture. */
    public static void emblem(GuiGraphicsExtractor g, int cx, int y, float scale) {
        Identifier texture = Identifier.withDefaultNamespace("textures/entity/wither/wither.png");
        // At scale 1 the heads are 16 pixels with a 2-pixel gap, placed at cx - 26, cx - 8 and cx
        // + 10, with the side heads 4 pixels lower.
        int size = (int) (16.0F * scale);
        int gap = (int) (2.0F * scale);
        g.fill(cx - size, y + size, cx + size, y + size + 3, 0xFF4A5752);
        for (int i = -1; i <= 1; i++) {
            // Stretches the 8 by 8 region at (8, 8) of the 64 by 64 texture to size.
            g.blit(RenderPipelines.GUI_TEXTURED, texture, cx - size / 2 + i * (size + gap), y + (i == 0 ? 0 : gap * 2),
                    8.0F, 8.0F, size, size, 8, 8, 64, 64);
        }
    }

    public static final class ActionButton extends Button {
        public boolean primary;
        public ItemStack icon = ItemStack.EMPTY;

        public ActionButton(int x, int y, int w, int h, String text, boolean primary, Runnable action) {
            super(x, y, w, h, Component.literal(text), b -> action.run(), DEFAULT_NARRATION);
            this.primary = primary;
        }

        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
            int x = getX();
            int y = getY();
            boolean hover = active && isHoveredOrFocused();
            // Inactive colours win over hover or focus, which win over primary.
            int edge = !active ? 0xFF35413F : hover ? TEXT : primary ? SOUL : 0xFF6C817A;
            g.fill(x, y, x + width, y + height, !active ? 0xFF1B2325 : hover ? 0xFF416159 : primary ? 0xFF2F514B : 0xFF2D393A);
            g.outline(x, y, width, height, edge);
            g.horizontalLine(x + 1, x + width - 2, y + 1, active ? 0xFF5B736B : 0xFF2D3734);
            g.horizontalLine(x + 1, x + width - 2, y + height - 2, 0xFF111B1B);
            Font f = Minecraft.getInstance().font;
            // With an icon the label is left-aligned after it, reserving 28 pixels; otherwise it
            // is centred, reserving 10.
            if (!icon.isEmpty()) {
                g.item(icon, x + 4, y + (height - 16) / 2);
                g.text(f, MenuTheme.fit(f, getMessage().getString(), width - 28), x + 24,
                        y + (height - 8) / 2, active ? TEXT : 0xFF788781);
            } else {
                g.centeredText(f, MenuTheme.fit(f, getMessage().getString(), width - 10), x + width / 2,
                        y + (height - 8) / 2, active ? TEXT : 0xFF788781);
            }
        }
    }
}
