// Stand-in for Minecraft's KeyMapping (not the real code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private int clicks;

    public record Category(Identifier id) {
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    /**
     * The category is ignored; Minecraft's KeyMapping keeps it to group bindings on the controls
     * screen.
     */
    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        ALL.add(this);
    }

    public static void click(int key) {
        for (KeyMapping k : ALL) if (k.key == key) k.clicks++;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public String getName() {
        return name;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.name(key));
    }
}
