/*
 * Shows one card per Content.Stat on pages of two rows, with buy and refund buttons on each card
 * plus buttons for close, choose character and next page. Card i on the current page maps to slot
 * 10 + index for buying and 28 + index for refunding; slot 4 is the wallet, 47 closes and 49
 * chooses a character. Card text and button labels come from those slots' names and lore. The page
 * is static, so it survives reopening the screen and rebuilding after a resize.
 */
package dev.telsaro.client;

import dev.telsaro.Content;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public final class ShopScreen extends RunMenuScreen {
    private static int rememberedPage;

    public ShopScreen(ChestMenu menu, Inventory inv, Component title) { super(menu, inv, title); }

    /**
     * A longer delay than the base class keeps early clicks from buying as the shop opens.
     */
    @Override protected int inputDelay() { return 6; }
    private int columns() { return width >= 580 ? 4 : 2; }
    /**
     * Ceiling division over cells per page: 10 stats in 2 columns (4 cells) gives (10 + 3) / 4 = 3
     * pages.
     */
    private int pages() { return (Content.Stat.values().length + columns() * 2 - 1) / (columns() * 2); }
    /**
     * Clamped because a narrower window drops to 2 columns, which can change the page count below
     * the remembered page.
     */
    private int page() { return Math.clamp(rememberedPage, 0, pages() - 1); }
    /**
     * Card width is capped at 186: a 400 px wide screen gives (400 - 28) / 2 = 186.
     */
    private int cw() { return Math.min(186, (width - 28) / columns()); }
    private int ch() { return Math.min(119, (height - 97) / 2); }
    private int left() { return (width - cw() * columns()) / 2; }

    private boolean canBuy(int slot) {
        // Buying is offered only when the server's lore for the slot contains a "Buy •" line.
        return lore(slot).stream().anyMatch(s -> s.startsWith("Buy •"));
    }

    @Override
    protected void layout() {
        // Each card adds its buy button and then its refund button, so card i owns buttons 2i and
        // 2i + 1; navigation buttons come after them, and updateButtons depends on this order.
        for (int cell = 0; cell < columns() * 2; cell++) {
            int index = page() * columns() * 2 + cell;
            int x = left() + cell % columns() * cw(), y = 61 + cell / columns() * ch();
            if (index >= Content.Stat.values().length) break;
            // The two buttons split the card width less 15 px of margins and gap: a 180 px card
            // gives two 82 px buttons at x + 5 and x + 92.
            int cardWidth = cw() - 6, cardHeight = ch() - 6, half = (cardWidth - 15) / 2;
            button(x + 5, y + cardHeight - 23, half, 18, "Buy", true, () -> submit(10 + index));
            button(x + 10 + half, y + cardHeight - 23, half, 18, "Refund", false, () -> submit(28 + index));
        }
        button(14, height - 31, 65, 21, "Close", false, () -> submit(47));
        button(width / 2 - 65, height - 31, 130, 21, "Choose character", true, () -> submit(49));
        if (pages() > 1) button(width - 90, height - 31, 76, 21, "Page " + (page() + 1) + "/" + pages() + " >",
                false, () -> { rememberedPage = (page() + 1) % pages(); rebuildWidgets(); });
    }

    @Override
    protected void updateButtons() {
        // The count is limited to the cards actually shown, because the last page can be partly
        // empty.
        for (int index = 0; index < Math.min(columns() * 2, Content.Stat.values().length - page() * columns() * 2); index++) {
            int slot = 10 + page() * columns() * 2 + index;
            var buy = buttons.get(index * 2);
            buy.active = canBuy(slot);
            // Labels come from lore: "Cost: 12 diamonds" gives "Buy 12", and otherwise "Need 5
            // more diamonds" gives "Need 5"; with neither line the label is "Max".
            buy.setMessage(Component.literal(buy.active
                    ? "Buy " + value(slot, "Cost: ").replace(" diamonds", "")
                    : lore(slot).stream().filter(s -> s.startsWith("Need "))
                    .map(s -> s.replace(" more diamonds", "")).findFirst().orElse("Max")));
            var refund = buttons.get(index * 2 + 1);
            // Slot + 18 is the refund slot for the same card, 28 + index; its name becomes the
            // label when it offers a refund.
            refund.active = name(slot + 18).startsWith("Refund +");
            refund.setMessage(Component.literal(refund.active ? name(slot + 18) : "Refund"));
        }
    }

    @Override
    protected void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MenuTheme.heading(graphics, font, "Permanent upgrades",
                "Keep your upgrades. Refund any rank at full cost.", width);
        String wallet = name(4), walletText = MenuTheme.fit(font, wallet, width / 2 - 15);
        graphics.text(font, walletText, width - 14 - Math.min(font.width(wallet), width / 2 - 15), 10, MenuTheme.GOLD);
        for (int cell = 0; cell < columns() * 2; cell++) {
            int slot = 10 + page() * columns() * 2 + cell, x = left() + cell % columns() * cw(),
                    y = 61 + cell / columns() * ch();
            if (slot - 10 >= Content.Stat.values().length) break;
            int cardWidth = cw() - 6, cardHeight = ch() - 6;
            MenuTheme.panel(graphics, x, y, cardWidth, cardHeight, false);
            graphics.item(item(slot), x + 7, y + 6);
            String title = name(slot), rank = "", label = title;
            // The title splits at its last space into name and rank: "Vitality II" gives
            // "Vitality" and "II". With no space, or only a leading one, the whole title stays as
            // the label.
            int space = title.lastIndexOf(' ');
            if (space > 0) {
                rank = title.substring(space + 1);
                label = title.substring(0, space);
            }
            graphics.text(font, MenuTheme.fit(font, label, cardWidth - 32), x + 28, y + 6, MenuTheme.TEXT);
            graphics.text(font, rank, x + 28, y + 17, MenuTheme.GOLD);
            List<String> lore = lore(slot);
            int effectEnd = y + 42;
            if (!lore.isEmpty()) {
                // Tall cards wrap the first lore line and show the second below it. Short cards
                // show only the first lore line, cut to fit on one line.
                if (cardHeight >= 81)
                    effectEnd = MenuTheme.paragraph(graphics, font, lore.getFirst(), x + 7, y + 31, cardWidth - 14, 0xFF82D9CC);
                else
                    graphics.text(font, MenuTheme.fit(font, lore.getFirst(), cardWidth - 14), x + 7, y + 31, 0xFF82D9CC);
            }
            if (cardHeight >= 81 && lore.size() > 1)
                graphics.text(font, MenuTheme.fit(font, lore.get(1), cardWidth - 14), x + 7, effectEnd + 3, 0xFFABB6B0);
            // The card tooltip leaves out the bottom button row (at least 24 px tall), and the
            // refund button area shows the refund slot's tooltip instead.
            tooltip(graphics, slot, mouseX, mouseY, x, y, cardWidth, Math.max(24, cardHeight - 25));
            tooltip(graphics, 28 + page() * columns() * 2 + cell, mouseX, mouseY,
                    x + cardWidth / 2, y + cardHeight - 23, cardWidth / 2 - 5, 18);
        }
        tooltip(graphics, 4, mouseX, mouseY, width / 2, 5, width / 2 - 10, 19);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (pages() > 1 && (event.key() == 262 || event.key() == 263)) {
            // Going back adds pages - 1 instead of subtracting, so the modulo stays non-negative:
            // 3 pages at page 0 gives (0 + 2) % 3 = 2.
            rememberedPage = (page() + (event.key() == 262 ? 1 : pages() - 1)) % pages();
            rebuildWidgets();
            return true;
        }
        // Key 257 with no focused button chooses a character. A focused button receives the key
        // through the base class instead.
        if (event.key() == 257 && getFocused() == null) {
            submit(49);
            return true;
        }
        return super.keyPressed(event);
    }
}
