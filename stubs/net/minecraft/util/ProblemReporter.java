// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.util;

/** Where problems found while reading or writing a save go. */
public interface ProblemReporter {

    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
