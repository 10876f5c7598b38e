/*
 * Lets the player pick a hero in a chest-backed menu, with a column of hero buttons, a detail
 * panel and a start button whose submitted value is derived from the chosen hero. The static
 * rememberedHero is the selection read by layout, updateButtons, draw and keyPressed, and it is
 * kept when the screen is rebuilt. draw measures the scrollable text each frame and stores
 * maxScroll, which mouseScrolled then uses as its clamp.
 */
package dev.telsaro.client;

import com.mojang.blaze3d.platform.InputConstants;
import dev.telsaro.Content;
import dev.telsaro.Menus;
import dev.telsaro.WeaponVisuals;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class HeroScreen extends RunMenuScreen {
    private static int rememberedHero;
    private MenuTheme.ActionButton start;
    private int scroll;
    private int maxScroll;

    public HeroScreen(ChestMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    /**
     * Centres a content area of at most 650 pixels with a 14-pixel minimum margin: width 854 gives
     * 102, width 600 gives 14.
     */
    private int left() {
        return Math.max(14, (width - 650) / 2);
    }

    private int areaWidth() {
        return Math.min(650, width - 28);
    }

    /**
     * A third of the content area, capped at 156: 572 wide gives 156, 300 wide gives 100.
     */
    private int rail() {
        return Math.min(156, areaWidth() / 3);
    }

    @Override
    protected void layout() {
        int x = left();
        int rail = rail();
        // Row height capped at 43: a 480-high screen gives min(43, 95) = 43, a 200-high one gives
        // 25.
        int step = Math.min(43, (height - 100) / 4);
        for (Content.Hero h : Content.Hero.values()) {
            int i = h.ordinal();
            // Buttons are added in ordinal order, which updateButtons relies on when it compares
            // button indices with rememberedHero.
            button(x, 63 + i * step, rail - 8, step - 5, h.title, rememberedHero == i, () -> {
                rememberedHero = i;
                scroll = 0;
                updateButtons();
            });
        }
        button(x, height - 31, 65, 21, "Back", false, () -> submit(47));
        button(x + 72, height - 31, 76, 21, "Shop", false, () -> submit(49));
        button(width - 101, 7, 87, 21, "Collection", false, () -> submit(51));
        // Hero ordinal n submits 19 + 2n, so hero 0 gives 19 and hero 3 gives 25; draw and
        // updateButtons use the same value.
        start = button(x + areaWidth() - 138, height - 31, 138, 21, "Start run", true,
                () -> submit(19 + rememberedHero * 2));
    }

    @Override
    protected void updateButtons() {
        // Math.min keeps a short button list from being indexed past its end.
        for (int i = 0; i < Math.min(4, buttons.size()); i++) buttons.get(i).primary = i == rememberedHero;
        if (start != null) {
            start.setMessage(Component.literal("Play " + Content.Hero.values()[rememberedHero].title));
            start.active = present(19 + rememberedHero * 2);
        }
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, int mx, int my, float d) {
        MenuTheme.heading(g, font, "Choose your survivor", "Three weapons. One build. Survive until the Wither arrives.", width);
        Content.Hero hero = Content.Hero.values()[rememberedHero];
        int x = left() + rail();
        int y = 63;
        int w = areaWidth() - rail();
        int h = height - 104;
        MenuTheme.panel(g, x, y, w, h, true);
        MenuTheme.icon(g, new ItemStack(Menus.icon(hero.weapon)), x + 12, y + 13, 2.0F);
        g.text(font, hero.title, x + 53, y + 13, MenuTheme.GOLD);
        g.text(font, hero.weapon.title, x + 53, y + 27, MenuTheme.TEXT);
        // Text starts 49 pixels into the panel and moves up by the scroll offset, and the scissor
        // clips anything outside the text area.
        int ly = y + 49 - scroll;
        g.enableScissor(x + 8, y + 49, x + w - 8, y + h - 7);
        ly = MenuTheme.paragraph(g, font, hero.weapon.description, x + 12, ly, w - 24, MenuTheme.TEXT) + 7;
        ly = MenuTheme.paragraph(g, font, hero.bonus, x + 12, ly, w - 24, MenuTheme.SOUL) + 7;
        ly = MenuTheme.paragraph(g, font, hero.description, x + 12, ly, w - 24, MenuTheme.MUTED) + 8;
        if (h >= 210) {
            int sw = (w - 24) / 3;
            int sy = y + 119;
            String[] labels = {"HEALTH", "DAMAGE", "MOVEMENT"};
            // hp is truncated, while damage and speed are shown as rounded percentages, so 1.25
            // becomes "125%".
            String[] values = {Integer.toString((int) hero.hp),
                    (int) Math.round(hero.damage * 100.0) + "%", (int) Math.round(hero.speed * 100.0) + "%"};
            Item[] icons = {Items.APPLE, Items.IRON_SWORD, Items.LEATHER_BOOTS};
            for (int i = 0; i < 3; i++) {
                int sx = x + 12 + i * sw;
                MenuTheme.panel(g, sx, sy, sw - 6, 51, false);
                g.item(new ItemStack(icons[i]), sx + 7, sy + 8);
                g.text(font, values[i], sx + 29, sy + 11, MenuTheme.TEXT);
                g.text(font, MenuTheme.fit(font, labels[i], sw - 16), sx + 7, sy + 34, MenuTheme.MUTED);
            }
            // With the stat cards shown, the evolve line is pinned 34 pixels above the panel
            // bottom instead of following the text.
            ly = y + h - 34;
            g.horizontalLine(x + 12, x + w - 13, ly - 9, 0xFF42605C);
        }
        g.item(new ItemStack(WeaponVisuals.icon(hero.weapon, true)), x + 12, ly);
        int end = MenuTheme.paragraph(g, font, "Evolve with " + hero.weapon.partner().title, x + 34, ly + 2, w - 46,
                MenuTheme.GOLD);
        // end is in scrolled coordinates, so adding scroll gives the unscrolled bottom, and its
        // overshoot past the clip bottom plus 4 pixels is the scroll range, never below zero.
        maxScroll = Math.max(0, end + scroll + 4 - (y + h - 7));
        g.disableScissor();
        if (maxScroll > 0) g.text(font, "v", x + w - 12, y + h - 13, MenuTheme.SOUL);
        tooltip(g, 19 + rememberedHero * 2, mx, my, x + 8, y + 7, 38, 39);
        // Hero-button tooltip areas repeat the row geometry from layout.
        for (int i = 0; i < 4; i++) tooltip(g, 19 + i * 2, mx, my, left(), 63 + i * Math.min(43, (height - 100) / 4),
                rail() - 8, Math.min(43, (height - 100) / 4) - 5);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (e.key() >= InputConstants.KEY_1 && e.key() <= InputConstants.KEY_4) {
            rememberedHero = e.key() - InputConstants.KEY_1;
            scroll = 0;
            return true;
        }
        // Enter starts the run only when no widget has focus, leaving Enter to a focused button.
        if (e.key() == InputConstants.KEY_RETURN && getFocused() == null) {
            submit(19 + rememberedHero * 2);
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // One notch up (vertical 1.0) lowers the offset by 22, held between 0 and the maxScroll
        // from the last draw.
        scroll = Math.clamp(scroll - (int) (vertical * 22), 0, maxScroll);
        return true;
    }
}
