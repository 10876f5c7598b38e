// Stand-in for Fabric API's LevelRenderEvents (not the real code).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS =
            new Event<>(ls -> context -> ls.forEach(l -> l.collectSubmits(context)));

    public record Context(LevelRenderState levelState, SubmitNodeCollector submitNodeCollector) {
    }

    public interface CollectSubmits {
        void collectSubmits(Context context);
    }
}
