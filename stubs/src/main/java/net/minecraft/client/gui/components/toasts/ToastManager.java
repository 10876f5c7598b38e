// Stand-in for Minecraft's ToastManager (not the real code): the host shows no toasts.
package net.minecraft.client.gui.components.toasts;

public class ToastManager {
    /**
     * The body is empty here, while Minecraft's clear drops all queued and shown toasts.
     */
    public void clear() {
    }
}
