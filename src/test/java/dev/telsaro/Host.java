package dev.telsaro;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** Starts the mod the way the launcher does (entrypoints from fabric.mod.json) and keeps what the player sees. */
public final class Host {
    public final List<String> seen = new ArrayList<>();
    public final Minecraft mc;

    /** world == null starts at the title screen; one Host per test class (surefire forks a JVM per class). */
    public Host(Path gameDir, boolean vanilla, String world) throws Exception {
        // Set before start so that lines printed during startup are recorded too.
        Minecraft.output = seen::add;
        mc = Launcher.start(gameDir, vanilla, world);
    }

    /** Types the lines into the launcher and returns what was printed meanwhile. */
    public String type(String... lines) {
        // Only lines added after this index belong to these commands.
        int from = seen.size();
        for (String line : lines) Launcher.command(mc, line);
        return String.join("\n", seen.subList(from, seen.size()));
    }

    public ServerPlayer player() { return mc.getConnection().serverPlayer(); }
    public GameManager manager() { return Telsaro.manager(mc.getSingleplayerServer()); }
}
