package io.github.zendanix.livesshared;

import net.minecraft.server.level.ServerPlayer;

/** The game's experience curve, counted in points so it can be pooled and split again. */
public final class Xp {

    private Xp() {
    }

    /** The cost of going from {@code level} to the next one. */
    public static int pointsForNextLevel(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + 2 * level;
    }

    /** Every point the player holds: the levels below the current one plus its progress. */
    public static int totalPoints(ServerPlayer player) {
        int total = 0;
        for (int level = 0; level < player.experienceLevel; level++) {
            total += pointsForNextLevel(level);
        }
        return total + Math.round(player.experienceProgress * pointsForNextLevel(player.experienceLevel));
    }

    /** Sets level and progress so that {@link #totalPoints} gives back exactly {@code total}. */
    public static void setTotalPoints(ServerPlayer player, int total) {
        int level = 0;
        int remaining = total;
        while (remaining >= pointsForNextLevel(level)) {
            remaining -= pointsForNextLevel(level);
            level++;
        }
        player.experienceLevel = level;
        player.experienceProgress = (float) remaining / pointsForNextLevel(level);
        player.totalExperience = total;
    }
}
