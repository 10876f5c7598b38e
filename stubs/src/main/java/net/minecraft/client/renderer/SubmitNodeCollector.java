// Stand-in for Minecraft's SubmitNodeCollector (not the real code): records what is submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    public record Text(Vector3f pos, String text) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Vector3f[]> segments = new ArrayList<>();

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    /**
     * The shadow, display mode, light and colour arguments are ignored; only the transformed
     * position and the plain string are recorded.
     */
    public void submitText(PoseStack poses, float x, float y, FormattedCharSequence text, boolean shadow,
            Font.DisplayMode mode, int light, int color, int background, int outline) {
        texts.add(new Text(poses.last().apply(x, y, 0), text.getString()));
    }

    public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer) {
        List<Vector3f> points = new ArrayList<>();
        renderer.render(poses.last(), new VertexConsumer() {
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                points.add(pose.apply(x, y, z));
                return this;
            }
        });
        for (int i = 0; i + 1 < points.size(); i += 2) segments.add(new Vector3f[]{points.get(i), points.get(i + 1)});
    }
}
