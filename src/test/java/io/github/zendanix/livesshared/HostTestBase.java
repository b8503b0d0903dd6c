package io.github.zendanix.livesshared;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod once per JVM through the loader, as the game does, and gives each test a fresh
 * server with the default config.
 */
abstract class HostTestBase {

    static final Path GAME_DIR = Path.of("target", "test-run");
    static final Path CONFIG = GAME_DIR.resolve("config/livesshared.json");
    static final Path LOG = GAME_DIR.resolve("latest.log");
    /** The config file as the mod wrote it at its first start. */
    static final String DEFAULT_CONFIG;

    static {
        try {
            Files.deleteIfExists(CONFIG);
            Files.createDirectories(GAME_DIR);
            System.setProperty("org.slf4j.simpleLogger.logFile", LOG.toString());
            FabricLoader.getInstance().load(GAME_DIR);
            DEFAULT_CONFIG = Files.readString(CONFIG);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @TempDir
    Path gameDir;
    MinecraftServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new MinecraftServer(gameDir);
        server.start();
        configure(Map.of());
    }

    @AfterEach
    void stopServer() {
        server.stopServer();
    }

    /** Writes the default config with these settings changed, and reloads it. */
    void configure(Map<String, Object> settings) throws Exception {
        JsonObject json = JsonParser.parseString(DEFAULT_CONFIG).getAsJsonObject();
        settings.forEach((key, value) -> json.add(key, new Gson().toJsonTree(value)));
        Files.writeString(CONFIG, json.toString());
        console("ls reload");
    }

    void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, UUIDUtil.createOfflineProfile(name));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    ServerPlayer joinOp(String name) {
        ServerPlayer player = join(name);
        server.getPlayerList().op(player.getGameProfile());
        return player;
    }

    void tick() {
        server.tickServer();
    }

    /** Types a command as this player and returns what they were told. */
    List<String> run(ServerPlayer player, String command) {
        int before = player.messages.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return List.copyOf(player.messages.subList(before, player.messages.size()));
    }

    void hurt(ServerPlayer player, float amount) {
        player.hurtServer(player.level(), player.damageSources().generic(), amount);
    }
}
