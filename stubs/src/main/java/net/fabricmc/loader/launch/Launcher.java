// Stand-in for Fabric Loader's launcher (not the real code): starts the mods and a text-driven client.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        Path gameDir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run").toAbsolutePath();
        boolean vanilla = options.contains("--vanilla-client");
        int w = options.indexOf("--world");
        Minecraft mc = start(gameDir, vanilla, w >= 0 && w + 1 < args.length ? args[w + 1] : vanilla ? "World" : null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads commands from standard input until the input ends or a line reads quit, where the
        // real client runs a window and render loop.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                command(mc, line.trim());
            } catch (RuntimeException e) {
                Minecraft.output.accept("[error] " + e);
                e.printStackTrace();
            }
        }
        mc.disconnect();
    }

    public static Minecraft start(Path gameDir, boolean vanilla, String world) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Minecraft mc = new Minecraft(gameDir.toFile());
        entrypoints("main", e -> ((ModInitializer) e).onInitialize());
        if (!vanilla) entrypoints("client", e -> ((ClientModInitializer) e).onInitializeClient());
        mc.gui.setScreen(null);
        if (world != null) {
            if (mc.getLevelSource().levelExists(world)) mc.createWorldOpenFlows().openWorld(world, () -> { });
            else mc.createWorldOpenFlows().createFreshLevel(world, null, null, null, null);
        }
        return mc;
    }

    public static void command(Minecraft mc, String line) {
        String[] a = line.split("\\s+");
        ServerPlayer sp = mc.getConnection() == null ? null : mc.getConnection().serverPlayer();
        if (line.isEmpty()) return;
        if (sp == null && (line.startsWith("/") || List.of("walk", "look", "hit", "use").contains(a[0]))) {
            Minecraft.output.accept("Not in a world");
            return;
        }
        switch (line.startsWith("/") ? "/" : a[0]) {
            case "/" -> sp.chat(line);
            case "tick" -> {
                for (int i = 0, n = a.length > 1 ? Integer.parseInt(a[1]) : 1; i < n; i++) {
                    if (mc.getSingleplayerServer() != null) mc.getSingleplayerServer().tickServer();
                    mc.tick();
                }
            }
            case "slot" -> mc.clickSlot(Integer.parseInt(a[1]));
            case "key" -> mc.pressKey(a[1]);
            case "click" -> mc.click(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "screen" -> mc.describeScreen().forEach(Minecraft.output);
            case "hud" -> mc.describeHud().forEach(Minecraft.output);
            case "walk" -> sp.walk(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "look" -> sp.look(Float.parseFloat(a[1]), sp.getXRot());
            case "hit" -> mc.gameMode.startDestroyBlock(pos(a), Direction.UP);
            case "use" -> {
                if (sp.useBlock(pos(a), Direction.UP) == InteractionResult.PASS) sp.useItem();
            }
            default -> Minecraft.output.accept("Unknown input: " + line);
        }
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static void entrypoints(String kind, java.util.function.Consumer<Object> start) throws Exception {
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                var points = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (points == null || !points.has(kind)) continue;
                for (JsonElement e : points.getAsJsonArray(kind)) {
                    // Each value is taken as a plain class name with a no-argument constructor,
                    // and an object entry's adapter key is ignored; Fabric's default adapter also
                    // accepts Class::member references, which Class.forName rejects here.
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    start.accept(Class.forName(name).getDeclaredConstructor().newInstance());
                }
            }
        }
    }
}
