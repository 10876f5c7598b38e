// Stand-in for Minecraft's LevelSettings (not the real code).
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings,
                            boolean allowCommands, WorldDataConfiguration dataConfiguration) {
    public Difficulty difficulty() {
        return difficultySettings.difficulty();
    }

    public boolean hardcore() {
        return difficultySettings.hardcore();
    }

    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {
    }
}
