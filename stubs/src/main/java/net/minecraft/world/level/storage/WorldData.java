// Stand-in for Minecraft's WorldData (not the real code).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

public record WorldData(GameType getGameType, Difficulty getDifficulty) {
}
