// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

/** A server with one world and no network: the host fires the events where the game would. */
public class MinecraftServer {

    private final Path gameDir;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel();
    private final Scoreboard scoreboard = new Scoreboard();
    private final CommandBuildContext registries = new CommandBuildContext() {
    };
    private Commands commands;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Builds the command tree, then tells the mods the server is up. */
    public void start() {
        commands = new Commands(Commands.CommandSelection.DEDICATED, registries);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tickServer() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Disconnects everyone, then tells the mods the server is stopping. */
    public void stopServer() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public String[] getPlayerNames() {
        return playerList.getPlayers().stream().map(player -> player.getGameProfile().name()).toArray(String[]::new);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public Path getWorldPath(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.id());
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: operator level 4, and what it is told is printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }
}
