/*
 * Base for chest-menu screens that replace the vanilla slot grid with a themed layout of custom
 * buttons, while reading all displayed data from the item names and lore of the server's chest
 * slots. Subclasses add buttons in layout() through button() and paint content in draw().
 * updateButtons() re-runs every tick and every frame, so labels and enabled states follow slot
 * changes. A button action sends one pickup click on a slot through submit(), and the server
 * decides what that click means. Mouse and key events are consumed here so they never reach the
 * underlying container.
 */
package dev.telsaro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Shared chest-menu shell: custom buttons, mouse/keyboard input and slot access. */
public abstract class RunMenuScreen extends ContainerScreen {
    /**
     * The order of buttons is the order of button() calls, and subclasses index into it.
     */
    protected final List<MenuTheme.ActionButton> buttons = new ArrayList<>();
    /**
     * Counts container ticks since the screen opened, and gates input through inputDelay().
     */
    protected int age;
    /**
     * Latches after the first accepted submit, so each screen instance sends at most one slot
     * click.
     */
    private boolean submitted;

    protected RunMenuScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected final void init() {
        super.init();
        clearWidgets();
        // Clearing before layout() keeps a rebuild, such as a resize or rebuildWidgets(), from
        // duplicating buttons.
        buttons.clear();
        layout();
    }

    protected abstract void layout();
    protected abstract void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
    protected void updateButtons() {}
    protected int inputDelay() { return 2; }

    protected MenuTheme.ActionButton button(int x, int y, int width, int height, String label,
            boolean primary, Runnable action) {
        var button = new MenuTheme.ActionButton(x, y, width, height, label, primary, action);
        buttons.add(button);
        addRenderableWidget(button);
        return button;
    }

    /** Only servers may interpret menu slots; client clicks are intent, never authority. */
    protected void submit(int slot) {
        // Clicks are dropped until the delay has passed, and are also dropped for empty or
        // blank-named slots and when no player or game mode exists; submitted is set only once
        // every check passes.
        if (submitted || age < inputDelay() || !present(slot) || minecraft.player == null
                || minecraft.gameMode == null) return;
        submitted = true;
        minecraft.gameMode.handleContainerInput(menu.containerId, slot, 0,
                ContainerInput.PICKUP, minecraft.player);
    }

    protected ItemStack item(int slot) { return menu.getSlot(slot).getItem(); }
    protected String name(int slot) { return item(slot).getHoverName().getString(); }
    /**
     * A slot counts as present only if it holds an item whose name is not blank.
     */
    protected boolean present(int slot) { return !item(slot).isEmpty() && !name(slot).isBlank(); }

    protected List<String> lore(int slot) {
        return item(slot).getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines().stream()
                .map(Component::getString).toList();
    }

    /**
     * Returns the text after the prefix on the first lore line that starts with it: prefix "Cost:
     * " on "Cost: 12 diamonds" gives "12 diamonds". Without a match it returns "—".
     */
    protected String value(int slot, String prefix) {
        return lore(slot).stream().filter(s -> s.startsWith(prefix))
                .map(s -> s.substring(prefix.length())).findFirst().orElse("—");
    }

    protected void tooltip(GuiGraphicsExtractor graphics, int slot, int mouseX, int mouseY,
            int x, int y, int width, int height) {
        // The hit box is half-open, so x + width and y + height are outside it.
        if (present(slot) && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height) {
            var lines = new ArrayList<Component>();
            lines.add(Component.literal(name(slot)).withStyle(ChatFormatting.GOLD));
            // The lore components are added as they are, keeping their styling under the gold
            // name.
            lines.addAll(item(slot).getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    /**
     * Wraps each lore line inside a scissor that ends at bottom, leaving 3 px between paragraphs,
     * and returns the y below the last one. Lines containing an arrow get the highlight colour.
     */
    protected int lines(GuiGraphicsExtractor graphics, int slot, int x, int y, int width, int bottom) {
        graphics.enableScissor(x, y, x + width, bottom);
        for (String line : lore(slot))
            y = MenuTheme.paragraph(graphics, font, line, x, y, width,
                    line.contains("→") ? 0xFF82D9CC : 0xFFABB6B0) + 3;
        graphics.disableScissor();
        return y;
    }

    @Override
    protected void containerTick() {
        age++;
        updateButtons();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick) {}

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick) {
        // super is not called, so this method draws only the theme background, the subclass
        // content and the buttons, refreshed just before they are drawn.
        MenuTheme.background(graphics, width, height);
        draw(graphics, mouseX, mouseY, partialTick);
        updateButtons();
        for (var button : buttons) button.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the first button that accepts the click takes focus. Every click returns true, so
        // none reach the slots.
        for (var button : buttons) if (button.mouseClicked(event, doubleClick)) {
            setFocused(button);
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        for (var button : buttons) button.mouseReleased(event);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { return true; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key 256 closes the screen.
        if (event.key() == 256) { onClose(); return true; }
        if (event.key() == 258) {
            // Key 258 cycles focus through active, visible buttons, and the direction reverses
            // when modifier bit 1 is set.
            var enabled = buttons.stream().filter(b -> b.active && b.visible).toList();
            if (!enabled.isEmpty()) {
                int index = enabled.indexOf(getFocused());
                int direction = (event.modifiers() & 1) != 0 ? -1 : 1;
                // With nothing focused, forward picks the first button and backward the last;
                // otherwise floorMod wraps, so with 3 buttons and the last one focused, forward
                // goes to index 0.
                setFocused(enabled.get(Math.floorMod(
                        index < 0 ? (direction == 1 ? 0 : enabled.size() - 1) : index + direction,
                        enabled.size())));
            }
            return true;
        }
        // Other keys go to the focused widget, and every key is reported as handled.
        if (getFocused() != null) getFocused().keyPressed(event);
        return true;
    }
}
