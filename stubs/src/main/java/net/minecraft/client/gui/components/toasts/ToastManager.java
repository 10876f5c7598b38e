// Stand-in for Minecraft's ToastManager (not the real code).
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    public final List<String> toasts = new ArrayList<>();

    public void clear() {
        toasts.clear();
    }
}
