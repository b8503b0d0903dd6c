// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.scores;

public class PlayerTeam {

    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
