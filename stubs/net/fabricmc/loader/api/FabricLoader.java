// Stand-in for Fabric Loader (a host-side part, see README).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /**
     * Host side: reads every fabric.mod.json on the class path and calls each "main" entrypoint's
     * onInitialize(). Only the first call in a JVM does anything, as the game starts mods once.
     */
    public synchronized void load(Path gameDir) throws IOException, ReflectiveOperationException {
        if (this.gameDir != null) {
            return;
        }
        this.gameDir = gameDir;
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("main")) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                    Class<?> main = Class.forName(entry.getAsString());
                    ((ModInitializer) main.getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }
}
