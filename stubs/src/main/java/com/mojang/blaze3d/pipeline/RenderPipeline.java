// Stand-in for Minecraft's RenderPipeline (not the real code).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
