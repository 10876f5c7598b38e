/*
 * Draws a collection menu from the slots of a chest menu: one button per weapon read from slots 10
 * onward, a detail panel for the selected weapon, four entries from slots 28 to 31, and totals
 * parsed from slot 4's lore. Clicking a weapon only changes the local selection, and Back submits
 * slot 49.
 */
package dev.telsaro.client;

import dev.telsaro.Content;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public final class CollectionScreen extends RunMenuScreen {
    private int selected;
    /**
     * Screens shorter than 280 pixels get tighter rows and a higher start.
     */
    private int rowStep() { return height < 280 ? 20 : 26; }

    private int top() { return height < 280 ? 58 : 62; }

    /**
     * The panel sits below three rows of buttons; at height 300 that is 62 + 78 + 4 = 144.
     */
    private int detailY() { return top() + 3 * rowStep() + 4; }

    public CollectionScreen(ChestMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }
    @Override protected void layout() {
        // Three columns share the width minus 14 pixel margins on each side; i % 3 picks the
        // column and i / 3 the row.
        int w = (width - 28) / 3;
        for (int i = 0; i < Content.Weapon.values().length; ++i) {
            int index = i;
            button(14 + i % 3 * w, top() + i / 3 * rowStep(), w - 5, rowStep() - 3, "", false, () -> selected = index);
        }
        button(width / 2 - 55, height - 31, 110, 21, "Back", true, () -> submit(49));
    }
    @Override protected void updateButtons() {
        for (int i = 0; i < Content.Weapon.values().length; ++i) {
            // Weapon buttons are created first in layout, so button i matches slot 10 + i.
            buttons.get(i).setMessage(Component.literal(MenuTheme.fit(font, name(10 + i), (width - 28) / 3 - 28)));
            buttons.get(i).primary = i == selected;
            buttons.get(i).icon = item(10 + i);
        }
    }
    @Override protected void draw(GuiGraphicsExtractor g, int mx, int my, float d) {
        MenuTheme.heading(g, font, "Collection", "Evolutions " + value(4, "Evolutions: ")
                + "  •  Survivors " + value(4, "Survivors: "), width);
        int w = (width - 28) / 3;
        for (int i = 0; i < Content.Weapon.values().length; ++i)
            tooltip(g, 10 + i, mx, my, 14 + i % 3 * w, top() + i / 3 * rowStep(), w - 5, rowStep() - 3);
        int slot = 10 + selected, y = detailY(), panelWidth = width - 28;
        MenuTheme.panel(g, 14, y, panelWidth, 43, true);
        g.item(item(slot), 23, y + 11);
        g.text(font, MenuTheme.fit(font, name(slot), panelWidth - 42), 46, y + 6, MenuTheme.GOLD);
        g.text(font, MenuTheme.fit(font, lore(slot).size() > 1 ? lore(slot).get(1) : "", panelWidth - 42), 46, y + 20, MenuTheme.TEXT);
        tooltip(g, slot, mx, my, 14, y, 34, 43);
        int cell = panelWidth / 4;
        for (int i = 0; i < 4; ++i) {
            int x = 14 + i * cell;
            g.item(item(28 + i), x, y + 49);
            // An entry counts as won when its lore mentions cleared waves, which adds a marker and
            // a different colour.
            boolean won = lore(28 + i).contains("Waves cleared");
            g.text(font, MenuTheme.fit(font, (won ? "+ " : "") + name(28 + i), cell - 20), x + 19, y + 53,
                    won ? MenuTheme.SOUL : MenuTheme.MUTED);
            tooltip(g, 28 + i, mx, my, x, y + 47, cell, 20);
        }
        g.centeredText(font, "Best kills: " + value(4, "Best kills: ") + "  •  Wither: "
                + value(4, "Wither survival: "), width / 2, y + 73, MenuTheme.TEXT);
        // The footer note only fits on taller screens.
        if (height >= 280)
            g.centeredText(font, "Saved in this world • Debug runs do not count", width / 2, height - 47, MenuTheme.MUTED);
    }
}
