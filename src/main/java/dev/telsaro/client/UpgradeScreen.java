/*
 * Presents a chest menu as three upgrade cards plus a reroll button. Each card reads its item and
 * name from container slots 20, 22 and 24; slot 45 holds the reroll and slot 4 supplies the
 * subtitle. A choice can come from a card button, a click anywhere on a card, or keys 1 to 3, and
 * each route ends in submit with the slot number. Reroll is offered only while the name in slot 45
 * contains "1 left". Buttons 0 to 2 are the cards and button 3 is the reroll, in the order layout
 * creates them, and updateButtons relies on that order.
 */
package dev.telsaro.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

import org.lwjgl.glfw.GLFW;

/** Slots 20, 22 and 24 hold the upgrade choices; 45 is the reroll. */
public final class UpgradeScreen extends RunMenuScreen {
    public UpgradeScreen(ChestMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }
    /**
     * The base class uses this delay value; mouseClicked below plays the click sound only once age
     * has reached it.
     */
    @Override protected int inputDelay() { return 6; }
    /**
     * Card width is a third of the width minus a 28-pixel margin, capped at 180. A width of 400
     * gives 124.
     */
    private int cw() { return Math.min(180, (width - 28) / 3); }
    /**
     * Centers the row of three cards. With width 400 and card width 124, the left edges fall at
     * 14, 138 and 262.
     */
    private int cx(int index) { return (width - cw() * 3) / 2 + index * cw(); }
    /**
     * Card height is the height minus 110, capped at 244.
     */
    private int ch() { return Math.min(244, height - 110); }
    @Override protected void layout() {
        for (int i = 0; i < 3; i++) {
            // Maps card index 0, 1, 2 to slots 20, 22, 24. Each lambda below captures its own
            // slot.
            int slot = 20 + i * 2;
            // The button sits 28 pixels above the bottom edge of its card.
            button(cx(i) + 6, 61 + ch() - 28, cw() - 18, 21, (i + 1) + " • Choose", true, () -> submit(slot));
        }
        // This label is only a placeholder; updateButtons replaces it with the slot 45 name on
        // each update.
        button(width / 2 - 78, height - 44, 156, 21, "Reroll • 1 left", false, () -> { if (name(45).contains("1 left")) submit(45); });
    }
    @Override protected void updateButtons() {
        // Card buttons are disabled while their slot is empty.
        for (int i = 0; i < 3; i++) buttons.get(i).active = present(20 + i * 2);
        buttons.get(3).setMessage(Component.literal(name(45)));
        buttons.get(3).active = name(45).contains("1 left");
    }

    @Override protected void draw(GuiGraphicsExtractor g, int mx, int my, float d) {
        MenuTheme.heading(g, font, "Choose an upgrade", name(4) + "  •  Combat is paused", width);
        for (int i = 0; i < 3; i++) {
            // The card is drawn 6 pixels narrower than its column, which leaves a gap between
            // cards.
            int slot = 20 + i * 2, x = cx(i), y = 61, w = cw() - 6, h = ch();
            if (!present(slot)) continue;
            MenuTheme.panel(g, x, y, w, h, buttons.get(i).isHoveredOrFocused());
            MenuTheme.icon(g, item(slot), x + w / 2 - 16, y + 9, 2f);
            int lineY = y + 48;
            for (FormattedCharSequence line : font.split(Component.literal(name(slot)), w - 14)) {
                g.centeredText(font, line, x + w / 2, lineY, MenuTheme.GOLD);
                lineY += 11;
            }
            g.horizontalLine(x + 9, x + w - 10, lineY + 4, 0xFF3B514A);
            // lines returns the y where the text ended. If that passes the limit above the button
            // strip, an ellipsis marks the cut-off text.
            int limit = y + h - 34, end = lines(g, slot, x + 9, lineY + 11, w - 18, limit);
            if (end > limit) {
                g.fill(x + w - 20, y + h - 44, x + w - 7, y + h - 34, 0xFF1A2527);
                g.text(font, "...", x + w - 20, y + h - 43, MenuTheme.MUTED);
            }
            // The tooltip area leaves out the bottom 30 pixels, where the card's button sits.
            tooltip(g, slot, mx, my, x, y, w, h - 30);
        }
        g.centeredText(font, "1 / 2 / 3 to choose • Hover for details", width / 2, height - 14, MenuTheme.MUTED);
    }

    @Override public boolean keyPressed(KeyEvent e) {
        if (e.key() == GLFW.GLFW_KEY_R) { if (name(45).contains("1 left")) submit(45); return true; }
        // Key 1 maps to slot 20, and each later key adds 2, so key 3 maps to slot 24.
        if (e.key() >= GLFW.GLFW_KEY_1 && e.key() <= GLFW.GLFW_KEY_3) { submit(20 + (e.key() - GLFW.GLFW_KEY_1) * 2); return true; }
        return super.keyPressed(e);
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // A left-click is tested against the same card bounds that draw uses, so the whole card
        // acts as a button.
        if (e.button() == 0) for (int i = 0; i < 3; i++) if (e.x() >= cx(i) && e.x() < cx(i) + cw() - 6 && e.y() >= 61 && e.y() < 61 + ch()) {
            if (age >= inputDelay()) AbstractWidget.playButtonClickSound(minecraft.getSoundManager());
            submit(20 + i * 2); return true;
        }
        return super.mouseClicked(e, doubleClick);
    }
}
