// Stand-in for Fabric API's LevelExtractionEvents (not the real code).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public final class LevelExtractionEvents {
    public static final Event<EndExtraction> END_EXTRACTION =
            new Event<>(ls -> context -> ls.forEach(l -> l.endExtraction(context)));

    public record Context(LevelRenderState levelState, DeltaTracker deltaTracker, Camera camera) {
    }

    public interface EndExtraction {
        void endExtraction(Context context);
    }
}
