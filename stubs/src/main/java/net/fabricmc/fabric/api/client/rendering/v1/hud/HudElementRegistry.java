// Stand-in for Fabric API's HudElementRegistry (not the real code).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : List.of(VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.HELD_ITEM_TOOLTIP))
            ELEMENTS.put(id, (graphics, delta) -> vanilla(graphics, id));
        // Chat draws nothing in this stub, unlike vanilla, which draws the chat window here.
        ELEMENTS.put(VanillaHudElements.CHAT, (graphics, delta) -> { });
    }

    // Vanilla draws these bars in a world; the stand-in names the element where it would draw it.
    private static void vanilla(GuiGraphicsExtractor graphics, Identifier id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) graphics.text(mc.font, "<vanilla " + id.path() + ">", 2, graphics.guiHeight() - 60, -1);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement old = ELEMENTS.get(id);
        if (old == null) throw new IllegalArgumentException("No HUD element " + id);
        ELEMENTS.put(id, replacer.apply(old));
    }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        if (!ELEMENTS.containsKey(before)) throw new IllegalArgumentException("No HUD element " + before);
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("HUD element " + id + " already exists");
        List<Map.Entry<Identifier, HudElement>> entries = new ArrayList<>(ELEMENTS.entrySet());
        ELEMENTS.clear();
        for (var entry : entries) {
            if (entry.getKey().equals(before)) ELEMENTS.put(id, element);
            ELEMENTS.put(entry.getKey(), entry.getValue());
        }
    }

    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        List.copyOf(ELEMENTS.values()).forEach(e -> e.extractRenderState(graphics, delta));
    }
}
