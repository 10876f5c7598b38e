// Stand-in for Minecraft's AbstractContainerScreen (not the real code).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int leftPos, topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        // Assumes a 176 by 222 panel; Minecraft centres by imageWidth and imageHeight, 176 by 166
        // by default.
        leftPos = (width - 176) / 2;
        topPos = (height - 222) / 2;
    }

    @Override
    public final void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    private int slotAt(double x, double y) {
        // Maps the mouse to a nine-wide grid of 18-pixel cells; Minecraft finds the slot by each
        // slot's own x and y.
        int col = (int) Math.floor((x - leftPos - 8) / 18), row = (int) Math.floor((y - topPos - 18) / 18);
        return col < 0 || col > 8 || row < 0 || row * 9 + col >= menu.slots.size() ? -1 : row * 9 + col;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.text(font, title.getString(), leftPos + 8, topPos + 6, 0xFF404040);
        for (int i = 0; i < menu.slots.size(); i++)
            g.item(menu.getSlot(i).getItem(), leftPos + 8 + i % 9 * 18, topPos + 18 + i / 9 * 18);
        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int slot = slotAt(event.x(), event.y());
        if (slot < 0) return super.mouseClicked(event, doubleClick);
        minecraft.gameMode.handleContainerInput(menu.containerId, slot, event.button(), ContainerInput.PICKUP,
                minecraft.player);
        return true;
    }

    @Override
    public void onClose() {
        if (minecraft.getConnection() != null) minecraft.getConnection().closeContainer(menu.containerId);
        super.onClose();
    }
}
