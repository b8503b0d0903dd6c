// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.nbt;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Compressed tag files. The stand-in writes the tag as JSON inside gzip, not the game's binary NBT. */
public final class NbtIo {

    private static final Gson GSON = new Gson();

    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(file)), StandardCharsets.UTF_8)) {
            GSON.toJson(tag.values, writer);
        }
    }

    @SuppressWarnings("unchecked")
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (Reader reader = new InputStreamReader(new GZIPInputStream(Files.newInputStream(file)), StandardCharsets.UTF_8)) {
            return new CompoundTag(GSON.fromJson(reader, Map.class));
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
