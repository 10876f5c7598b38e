// Stand-in for Minecraft's GuiGraphicsExtractor (not the real code): records one frame's text and items.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final ArrayDeque<int[]> scissors = new ArrayDeque<>();
    public final List<String> drawn = new ArrayList<>();
    public List<Component> tooltip = List.of();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void record(String what, int x, int y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        int[] s = scissors.peek();
        // Clips by the start point only, while Minecraft clips drawn pixels, so text that starts
        // inside but runs past the edge is kept whole.
        if (s != null && (p.x < s[0] || p.x >= s[2] || p.y < s[1] || p.y >= s[3])) return;
        drawn.add("[" + Math.round(p.x) + "," + Math.round(p.y) + "] " + what);
    }

    /**
     * This and the other shape and texture calls draw nothing and record nothing here, unlike
     * Minecraft; only text and items reach drawn.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
    }

    public void outline(int x, int y, int w, int h, int color) {
    }

    public void horizontalLine(int x0, int x1, int y, int color) {
    }

    public void blit(RenderPipeline p, Identifier texture, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int textureW, int textureH) {
    }

    public void blitSprite(RenderPipeline p, Identifier sprite, int x, int y, int w, int h) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(new Vector2f(x0, y0)), b = pose.transformPosition(new Vector2f(x1, y1));
        // Pushes the rectangle as given; Minecraft intersects it with the enclosing scissor area.
        scissors.push(new int[]{(int) a.x, (int) a.y, (int) b.x, (int) b.y});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void text(Font font, String text, int x, int y, int color) {
        if (!text.isEmpty()) record(text, x, y);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        String name = stack.getHoverName().getString();
        if (!stack.isEmpty()) record("<item " + (name.isBlank() ? stack.getItem().id() : name)
                + (stack.getCount() > 1 ? " x" + stack.getCount() : "") + ">", x, y);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = lines;
    }
}
