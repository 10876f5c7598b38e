/*
 * Draws a chest menu as one of five custom pages, with the page fixed at construction. The menu's
 * item stacks carry the data: their names, lore lines and icons are read through inherited
 * helpers, and every button calls submit with a slot number, so the slot numbers here must match
 * what fills the menu. layout builds the buttons and draw hands off to one painter per page. Each
 * scrolling painter records maxScroll after drawing its clipped area, and mouseScrolled clamps
 * scroll to that value.
 */
package dev.telsaro.client;

import java.util.List;

import dev.telsaro.Build;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public final class RunDetailsScreen extends RunMenuScreen {
    /**
     * BELL has no painter of its own and is drawn by chest().
     */
    public enum Page { CHEST, PAUSE, RESULT, REPORT, BELL }
    private final Page page;
    /**
     * scroll is the pixel offset of the current page's clipped area; maxScroll is set by the last
     * draw and read by mouseScrolled.
     */
    private int scroll, maxScroll;
    /**
     * On the PAUSE page, switches between the build grid and the stats text.
     */
    private boolean stats;

    public RunDetailsScreen(ChestMenu menu, Inventory inventory, Component title, Page page) {
        super(menu, inventory, title);
        this.page = page;
    }

    @Override
    protected void layout() {
        int y = height - 31;
        switch (page) {
            case CHEST -> {
                // Same card geometry as reward(), so Continue sits 12 px under the card; e.g.
                // height 300 gives cardY 62 and cardH 150, button at 224. Change both places
                // together.
                int cardY = Math.max(62, (height - 190) / 2), cardH = Math.min(150, height - 104);
                button(width / 2 - 90, cardY + cardH + 12, 180, 21, "Continue", true, () -> submit(22));
            }
            case PAUSE -> {
                button(14, y, 80, 21, "Resume", true, () -> submit(20));
                button(100, y, 76, 21, "Report", false, () -> submit(40));
                button(width - 128, y, 114, 21, "End run / shop", false, () -> submit(24));
                // Scroll is reset because the two views have different content heights.
                button(width - 106, 29, 92, 18, "Stats / build", false, () -> { stats = !stats; scroll = 0; });
                button(width - 84, 7, 70, 17, "Settings", false,
                        () -> minecraft.gui.setScreen(new ModeSettingsScreen(this)));
            }
            case RESULT -> {
                // Right-hand column up to 148 wide or a third of the width, 14 px from the edge;
                // result() sizes its panel from the same expression. Width 600 gives bx 438 and w
                // 148.
                int bx = width - Math.min(148, width / 3) - 14, w = width - bx - 14;
                int[] slots = {27, 29, 31, 40, 42, 33}; String[] names = {
                        "Play again", "Change character", "Shop", "Battle report", "Collection", "Return to world"};
                // Rows shrink so all six fit; e.g. height 200 gives a step of 19 and buttons 16
                // tall.
                int step = Math.min(28, (height - 82) / 6);
                for (int i = 0; i < slots.length; i++) {
                    // Copied into a final local so each lambda captures its own slot; only the
                    // first entry is drawn highlighted.
                    final int slot = slots[i];
                    button(bx, 62 + i * step, w, step - 3, names[i], i == 0, () -> submit(slot));
                }
            }
            case REPORT -> button(width / 2 - 55, y, 110, 21, "Back", true, () -> submit(49));
            case BELL -> {
                button(width / 2 - 134, y, 131, 21, "Ring the bell", true, () -> submit(20));
                button(width / 2 + 3, y, 131, 21, "Leave it quiet", false, () -> submit(24));
            }
        }
    }

    @Override
    protected void updateButtons() {
        // CHEST adds only the Continue button, so the first button takes the current name of slot
        // 22 on each update; the empty check covers calls before layout has added it.
        if (page == Page.CHEST && !buttons.isEmpty()) buttons.getFirst().setMessage(Component.literal(name(22)));
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, int mx, int my, float dt) {
        switch (page) {
            case CHEST -> reward(g, mx, my);
            case PAUSE -> build(g, mx, my);
            case RESULT -> result(g, mx, my);
            case REPORT -> report(g, mx, my);
            case BELL -> chest(g, mx, my);
        }
    }

    private void reward(GuiGraphicsExtractor g, int mx, int my) {
        // A slot 4 named "Evolution" switches to the two-icon layout (old weapon, arrow, new
        // weapon).
        boolean evolved = name(4).equals("Evolution");
        String status = lore(4).isEmpty() ? "" : lore(4).getFirst() + " • ";
        MenuTheme.heading(g, font, evolved ? "Weapon evolved" : "Chest opened", status + "Combat is paused", width);
        int w = Math.min(430, width - 28), x = (width - w) / 2, y = Math.max(62, (height - 190) / 2);
        int h = Math.min(150, height - 104);
        MenuTheme.panel(g, x, y, w, h, evolved);
        // The text column starts right of one icon (63 px) or two icons (111 px).
        int textX = x + (evolved ? 111 : 63), textW = x + w - textX - 12;
        if (evolved) {
            MenuTheme.icon(g, item(10), x + 11, y + 19, 2);
            g.text(font, "→", x + 47, y + 31, MenuTheme.GOLD);
            MenuTheme.icon(g, item(13), x + 68, y + 19, 2);
            tooltip(g, 10, mx, my, x + 8, y + 12, 40, 45);
        } else {
            MenuTheme.icon(g, item(13), x + 15, y + 19, 2);
        }
        g.text(font, MenuTheme.fit(font, name(13), textW), textX, y + 12, MenuTheme.GOLD);
        List<String> descriptions = lore(13);
        if (!descriptions.isEmpty()) g.text(font, MenuTheme.fit(font, descriptions.getFirst(), textW), textX, y + 28, MenuTheme.SOUL);
        // The scrolling area runs from below the first description line down to 8 px above the two
        // option cards at y + h - 47.
        int top = y + 44, bottom = y + h - 55;
        g.enableScissor(textX, top, x + w - 10, bottom);
        int ty = top - scroll;
        if (evolved && descriptions.size() > 1) {
            // When evolved, the remaining lore lines are joined into one paragraph; otherwise each
            // line is its own paragraph.
            ty = MenuTheme.paragraph(g, font, String.join(" ", descriptions.subList(1, descriptions.size())), textX, ty, textW,
                    MenuTheme.TEXT) + 3;
        } else {
            for (int i = 1; i < descriptions.size(); i++) {
                ty = MenuTheme.paragraph(g, font, descriptions.get(i), textX, ty, textW, MenuTheme.TEXT) + 3;
            }
        }
        g.disableScissor();
        // ty + scroll is where the content ends when unscrolled, so the overflow past bottom is
        // the scroll limit; e.g. an end at 300 with bottom 250 gives 50.
        maxScroll = Math.max(0, ty + scroll - bottom);
        tooltip(g, 13, mx, my, x + (evolved ? 60 : 8), y + 12, 45, 45);

        int bw = (w - 30) / 2, by = y + h - 47;
        for (int i = 0; i < 2; i++) {
            // Two option cards, slots 31 and 33, side by side; the second name is drawn in the
            // SOUL colour.
            int slot = i == 0 ? 31 : 33, bx = x + 10 + i * (bw + 10);
            MenuTheme.panel(g, bx, by, bw, 37, false);
            g.item(item(slot), bx + 6, by + 10);
            g.text(font, MenuTheme.fit(font, name(slot), bw - 32), bx + 27, by + 7, i == 0 ? MenuTheme.TEXT : MenuTheme.SOUL);
            // Shows the first lore line with any "Health: " text removed, or nothing when the lore
            // is empty.
            String detail = lore(slot).isEmpty() ? "" : lore(slot).getFirst().replace("Health: ", "");
            g.text(font, MenuTheme.fit(font, detail, bw - 32), bx + 27, by + 21, MenuTheme.MUTED);
            tooltip(g, slot, mx, my, bx, by, bw, 37);
        }
        if (maxScroll > 0) scrollHint(g, x + w - 18, y + h - 64);
    }

    private void chest(GuiGraphicsExtractor g, int mx, int my) {
        // Any slot 13 name other than "Supplies" gets the highlighted look; on BELL the heading
        // text ignores this flag.
        boolean evolution = !name(13).equals("Supplies");
        MenuTheme.heading(g, font, page == Page.BELL ? "Bell ambush" : evolution ? "Weapon evolved" : "Chest opened",
                page == Page.BELL ? "Optional challenge  •  Combat is paused" : "Reward secured  •  Combat is paused", width);
        int w = Math.min(510, width - 28), x = (width - w) / 2, y = 62, h = height - 104;
        MenuTheme.panel(g, x, y, w, h, evolution);
        MenuTheme.icon(g, item(13), x + 15, y + 17, 3);
        g.text(font, MenuTheme.fit(font, name(13), w - 96), x + 82, y + 12, MenuTheme.GOLD);
        int top = y + 34, bottom = y + h - 9;
        g.enableScissor(x + 82, top, x + w - 15, bottom);
        int ty = top - scroll;
        for (var line : lore(13)) {
            // Lore lines that only repeat the title are skipped.
            if (line.equals(name(13))) continue;
            ty = MenuTheme.paragraph(g, font, line, x + 82, ty, w - 97, MenuTheme.TEXT) + 3;
        }
        g.disableScissor();
        maxScroll = Math.max(0, ty + scroll - bottom);
        tooltip(g, 13, mx, my, x + 8, y + 8, 64, h - 16);
        scrollHint(g, x + w - 18, y + h - 12);
    }

    private void result(GuiGraphicsExtractor g, int mx, int my) {
        // A last hit of "None" drops that part of the subtitle.
        String hit = value(13, "Last hit: ");
        MenuTheme.heading(g, font, name(13), "Character: " + value(13, "Character: ")
                + (hit.equals("None") ? "" : "  •  Last hit: " + hit), width);
        int x = 14, y = 62, w = width - Math.min(148, width / 3) - 36, h = height - 87;
        MenuTheme.panel(g, x, y, w, h, false);
        String[] labels = {"TIME", "KILLS", "LEVEL"}, keys = {"Time: ", "Kills: ", "Level: "};
        for (int i = 0; i < 3; i++) {
            // Splits the inner width into three equal columns for time, kills and level.
            int tx = x + 9 + i * (w - 18) / 3;
            g.text(font, labels[i], tx, y + 11, MenuTheme.MUTED);
            g.text(font, value(13, keys[i]), tx, y + 25, MenuTheme.GOLD);
        }
        g.horizontalLine(x + 9, x + w - 10, y + 42, 0xFF43514F);
        int ty = y + 53;
        for (String line : new String[]{"Diamonds earned: " + value(13, "Diamonds earned: "),
                "Bosses defeated: " + value(13, "Bosses defeated: "), "Evolutions: " + value(13, "Evolutions: ")}) {
            // The first line, with ty still at its start value, uses the SOUL colour; the next two
            // use TEXT.
            g.text(font, MenuTheme.fit(font, line, w - 18), x + 9, ty, ty == y + 53 ? MenuTheme.SOUL : MenuTheme.TEXT);
            ty += 15;
        }
        int top = ty + 3, bottom = y + h - 6;
        g.enableScissor(x + 8, ty, x + w - 8, bottom);
        ty = MenuTheme.paragraph(g, font, "Wither: " + value(13, "Wither: "), x + 9, top - scroll, w - 18, MenuTheme.MUTED) + 8;
        for (String line : lore(42)) {
            ty = MenuTheme.paragraph(g, font, line, x + 9, ty, w - 18, MenuTheme.SOUL) + 4;
        }
        g.disableScissor();
        maxScroll = Math.max(0, ty + scroll - bottom);
        scrollHint(g, x + w - 18, y + h - 12);
        g.item(item(13), width - 33, 24);
        tooltip(g, 13, mx, my, width - 36, 20, 24, 24);
        // A lore line starting with "DEBUG RUN" takes the place of the usual footer.
        String saved = lore(13).stream().filter(entry -> entry.startsWith("DEBUG RUN")).findFirst()
                .orElse("Collected diamonds are saved. Every run makes you stronger.");
        g.text(font, MenuTheme.fit(font, saved, width - 28), 14, height - 14, MenuTheme.MUTED);
    }

    private void build(GuiGraphicsExtractor g, int mx, int my) {
        MenuTheme.heading(g, font, "Run paused", MenuTheme.fit(font, stats
                ? "Your attributes and permanent bonuses" : "Your build  •  Hover for effects and evolutions", width - 128), width);
        if (stats) {
            int w = width - 28, y = 62;
            MenuTheme.panel(g, 14, y, w, height - 104, false);
            g.enableScissor(22, y + 7, width - 22, height - 48);
            int ty = y + 9 - scroll;
            // Slot 49 and then slot 42, each as a gold heading followed by its lore lines.
            for (int slot : new int[]{49, 42}) {
                g.text(font, name(slot), 24, ty, MenuTheme.GOLD); ty += 17;
                for (String line : lore(slot)) ty = MenuTheme.paragraph(g, font, line, 24, ty, w - 20, MenuTheme.TEXT) + 4;
                ty += 9;
            }
            g.disableScissor();
            maxScroll = Math.max(0, ty + scroll - (height - 48));
            scrollHint(g, width - 33, height - 57);
            return;
        }
        // Weapon panels are a third of the inner width, placed in one row from slot 10 onward.
        int w = (width - 28) / 3, y = 62;
        for (int i = 0; i < Build.WEAPON_SLOTS; i++) {
            int slot = 10 + i, x = 14 + i * w;
            MenuTheme.panel(g, x, y, w - 6, 47, false);
            if (present(slot)) {
                g.item(item(slot), x + 7, y + 6);
                MenuTheme.paragraph(g, font, name(slot), x + 28, y + 8, w - 37, MenuTheme.GOLD);
            } else {
                g.centeredText(font, "Empty slot", x + (w - 6) / 2, y + 19, MenuTheme.MUTED);
            }
            tooltip(g, slot, mx, my, x, y, w - 6, 47);
        }
        int filled = 0;
        for (int i = 0; i < Build.ENCHANTMENT_SLOTS; i++) if (present(28 + i)) filled++;
        g.text(font, "Enchantments • " + filled + "/5", 14, 118, MenuTheme.MUTED);
        w = (width - 28) / 3;
        // Two rows of enchantment panels, each at most 36 px and shorter on small windows; e.g.
        // height 220 gives 25.
        int rowHeight = Math.min(36, (height - 169) / 2);
        for (int i = 0; i < Build.ENCHANTMENT_SLOTS; i++) {
            // Three per row: i = 4 lands in column 1 of row 1, at slot 32.
            int x = 14 + (i % 3) * w, iy = 134 + (i / 3) * rowHeight, slot = 28 + i;
            MenuTheme.panel(g, x, iy, w - 6, rowHeight - 4, false);
            if (present(slot)) {
                g.item(item(slot), x + 4, iy + 5);
                g.text(font, MenuTheme.fit(font, name(slot), w - 30), x + 23, iy + 9, MenuTheme.TEXT);
            } else {
                g.centeredText(font, "Empty slot", x + (w - 6) / 2, iy + 9, MenuTheme.MUTED);
            }
            tooltip(g, slot, mx, my, x, iy, w - 6, rowHeight - 4);
        }
    }

    private void report(GuiGraphicsExtractor g, int mx, int my) {
        MenuTheme.heading(g, font, "Battle report", "Weapon performance and incoming damage  •  Scroll for more", width);
        int x = 14, w = width - 28, y = 62 - scroll;
        g.enableScissor(x, 61, x + w, height - 41);
        // Weapon slots 10 to 18 plus slots 31 and 40; empty slots take no space.
        for (int slot : new int[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 31, 40}) {
            if (!present(slot)) continue;
            int h = 27;
            // Measures the wrapped lore at the same width used to draw it, so the panel is sized
            // before its text is drawn; e.g. lines wrapping to 1 and 2 rows give 27 + 14 + 25 =
            // 66.
            for (var line : lore(slot)) h += font.split(Component.literal(line), w - 47).size() * 11 + 3;
            MenuTheme.panel(g, x, y, w, h, false);
            g.item(item(slot), x + 8, y + 9);
            g.text(font, name(slot), x + 32, y + 9, MenuTheme.GOLD);
            int ty = y + 25;
            for (var line : lore(slot)) ty = MenuTheme.paragraph(g, font, line, x + 32, ty, w - 47, MenuTheme.TEXT) + 3;
            // Panels stack with a 7 px gap; y began at 62 minus scroll, so the final y plus scroll
            // is the unscrolled end.
            y += h + 7;
        }
        g.disableScissor();
        maxScroll = Math.max(0, y + scroll - (height - 41));
        scrollHint(g, width - 29, height - 53);
    }

    private void scrollHint(GuiGraphicsExtractor g, int x, int y) {
        if (maxScroll > 0) g.text(font, "v", x, y, MenuTheme.SOUL);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Each wheel step moves 22 px, and scrolling up lowers the offset; e.g. scroll 10 with
        // vertical 1 clamps to 0. The limit is whatever the last draw stored, and returning true
        // consumes the event.
        scroll = Math.clamp(scroll - (int) (vertical * 22), 0, maxScroll);
        return true;
    }
}
