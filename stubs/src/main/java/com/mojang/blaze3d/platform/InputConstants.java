// Stand-in for Minecraft's InputConstants (not the real code).
package com.mojang.blaze3d.platform;

import java.util.Map;

public final class InputConstants {
    public static final int KEY_1 = 49, KEY_4 = 52, KEY_G = 71, KEY_R = 82, KEY_LBRACKET = 91, KEY_RBRACKET = 93;
    public static final int KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258;
    private static final Map<String, Integer> NAMED = Map.of("ESC", KEY_ESCAPE, "ENTER", KEY_RETURN, "TAB", KEY_TAB,
            "RIGHT", 262, "LEFT", 263, "DOWN", 264, "UP", 265);

    private InputConstants() {
    }

    public static int byName(String name) {
        String n = name.toUpperCase();
        if (NAMED.containsKey(n)) return NAMED.get(n);
        return n.length() == 1 && n.charAt(0) > 32 && n.charAt(0) < 97 ? n.charAt(0) : -1;
    }

    public static String name(int key) {
        for (var e : NAMED.entrySet()) if (e.getValue() == key) return e.getKey();
        return key > 32 && key < 97 ? String.valueOf((char) key) : "Key " + key;
    }
}
