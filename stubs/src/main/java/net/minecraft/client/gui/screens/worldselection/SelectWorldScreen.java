// Stand-in for Minecraft's SelectWorldScreen (not the real code).
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen parent;

    public SelectWorldScreen(Screen parent) {
        super(Component.literal("Select World"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        List<String> worlds = List.of();
        try (Stream<Path> dirs = Files.list(minecraft.getLevelSource().getBaseDir())) {
            worlds = dirs.map(p -> p.getFileName().toString()).filter(minecraft.getLevelSource()::levelExists)
                    .sorted().toList();
        } catch (IOException ignored) {
        }
        int y = 32;
        // Each world gets one button, sorted by folder name; the game's screen shows a searchable,
        // scrollable list with details per world.
        for (String name : worlds) {
            addRenderableWidget(new Button(width / 2 - 110, y, 220, 20, Component.literal(name),
                    b -> minecraft.createWorldOpenFlows().openWorld(name, () -> minecraft.gui.setScreen(this)),
                    Button.DEFAULT_NARRATION));
            y += 24;
        }
        addRenderableWidget(new Button(width / 2 - 154, height - 28, 150, 20, Component.literal("Create New World"),
                b -> minecraft.createWorldOpenFlows().createFreshLevel(freeName(), null, null, null, this),
                Button.DEFAULT_NARRATION));
        addRenderableWidget(new Button(width / 2 + 4, height - 28, 150, 20, Component.literal("Back"),
                b -> onClose(), Button.DEFAULT_NARRATION));
    }

    private String freeName() {
        String name = "New World";
        for (int i = 2; Files.exists(minecraft.getLevelSource().getBaseDir().resolve(name)); i++) name = "New World " + i;
        return name;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
