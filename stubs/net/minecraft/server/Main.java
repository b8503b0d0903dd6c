// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerPlayer;

/**
 * The dedicated server: game dir run/, the players named in the arguments connect, then each line
 * of standard input is a console command, with a tick after each. The end of input stops the server.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        FabricLoader.getInstance().load(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        for (String name : args) {
            server.getPlayerList().placeNewPlayer(new ServerPlayer(server, UUIDUtil.createOfflineProfile(name)));
        }
        server.tickServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                server.tickServer();
            }
        }
        server.stopServer();
    }
}
