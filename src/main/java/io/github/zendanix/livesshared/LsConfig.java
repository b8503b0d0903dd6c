/*
 * Keeps the mod's settings in mutable static fields and reads them from, and writes them to, a
 * JSON file in the config directory. load(Path) must run first to fix the file path; until then
 * load() and save() do nothing. Every boolean toggle is read and written by string key through get
 * and assign, which set, the JSON reader and the JSON writer all share, so TOGGLES, get and assign
 * must list the same keys. The query methods combine the item switch with the slot-group toggles,
 * and test effect ids and player names against the two string lists. Successful changes through
 * set or setExempt, and each successful load, rewrite the whole file, including a generated
 * description of every option.
 */
package io.github.zendanix.livesshared;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * config/livesshared.json, kept as flat static fields.
 */
public final class LsConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("LivesShared");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Stays null until load(Path) runs, and while null both load() and save() return at once.
     */
    private static Path path;

    // === top-level switches ===
    public static boolean enabled = true;

    public static boolean shareHealth = true;
    public static boolean shareAbsorption = false;
    public static boolean shareHunger = true;

    // === items ===
    // shareInventory is the master switch; the slot groups below pick which parts follow.
    public static boolean shareInventory = true;
    /**
     * These four flags only count while shareInventory is on, because sharesSlot, sharesEquipment
     * and sharesAnyItems check it first.
     */
    public static boolean shareHotbar = true;
    public static boolean shareMainInventory = true;
    public static boolean shareArmor = true;
    public static boolean shareOffhand = true;
    public static boolean shareEnderChest = true;

    public static boolean shareExperience = true;
    public static boolean shareEffects = true;
    public static boolean shareDeath = true;

    public static boolean damageFeedback = true;
    public static boolean announceSharedDeath = true;

    // === who joins a pool ===
    public static boolean excludeCreative = true;
    public static boolean excludeSpectators = true;
    public static boolean useScoreboardTeams = false;

    // === behavior ===
    public static int autosaveMinutes = 5;
    public static String sharedDeathMessage = "{player} died - the whole group falls with them.";

    /** Player names or uuids that never join a pool regardless of the toggles above. */
    public static List<String> exemptPlayers = new ArrayList<>();
    /** Effect ids ("minecraft:*") that stay personal even with shareEffects on. */
    public static List<String> effectBlacklist = new ArrayList<>();

    /**
     * Holder of static state only, so it is never instantiated.
     */
    private LsConfig() {
    }

    // === generic boolean access ===

    /** The toggle keys, in display order. */
    public static final List<String> TOGGLES = List.of(
            "enabled",
            "shareHealth", "shareAbsorption", "shareHunger",
            "shareInventory", "shareHotbar", "shareMainInventory", "shareArmor", "shareOffhand", "shareEnderChest",
            "shareExperience", "shareEffects", "shareDeath",
            "damageFeedback", "announceSharedDeath",
            "excludeCreative", "excludeSpectators", "useScoreboardTeams"
    );

    /** The four slot-group options that only matter while shareInventory is on. */
    public static final List<String> INVENTORY_PARTS = List.of(
            "shareHotbar", "shareMainInventory", "shareArmor", "shareOffhand"
    );

    /**
     * Returns a boxed Boolean so that an unknown key gives null, which set uses as its key check.
     */
    public static Boolean get(String key) {
        return switch (key) {
            case "enabled" -> enabled;
            case "shareHealth" -> shareHealth;
            case "shareAbsorption" -> shareAbsorption;
            case "shareHunger" -> shareHunger;
            case "shareInventory" -> shareInventory;
            case "shareHotbar" -> shareHotbar;
            case "shareMainInventory" -> shareMainInventory;
            case "shareArmor" -> shareArmor;
            case "shareOffhand" -> shareOffhand;
            case "shareEnderChest" -> shareEnderChest;
            case "shareExperience" -> shareExperience;
            case "shareEffects" -> shareEffects;
            case "shareDeath" -> shareDeath;
            case "damageFeedback" -> damageFeedback;
            case "announceSharedDeath" -> announceSharedDeath;
            case "excludeCreative" -> excludeCreative;
            case "excludeSpectators" -> excludeSpectators;
            case "useScoreboardTeams" -> useScoreboardTeams;
            default -> null;
        };
    }

    /** @return false when the key is unknown. */
    public static boolean set(String key, boolean value) {
        // assign silently ignores unknown keys, so without this check a typo would still save the
        // file and report success.
        if (get(key) == null) {
            return false;
        }
        assign(key, value);
        // Each accepted change is written to disk at once.
        save();
        return true;
    }

    /**
     * Does not save, so load can apply many keys and write the file only once at the end.
     */
    private static void assign(String key, boolean value) {
        switch (key) {
            case "enabled" -> enabled = value;
            case "shareHealth" -> shareHealth = value;
            case "shareAbsorption" -> shareAbsorption = value;
            case "shareHunger" -> shareHunger = value;
            case "shareInventory" -> shareInventory = value;
            case "shareHotbar" -> shareHotbar = value;
            case "shareMainInventory" -> shareMainInventory = value;
            case "shareArmor" -> shareArmor = value;
            case "shareOffhand" -> shareOffhand = value;
            case "shareEnderChest" -> shareEnderChest = value;
            case "shareExperience" -> shareExperience = value;
            case "shareEffects" -> shareEffects = value;
            case "shareDeath" -> shareDeath = value;
            case "damageFeedback" -> damageFeedback = value;
            case "announceSharedDeath" -> announceSharedDeath = value;
            case "excludeCreative" -> excludeCreative = value;
            case "excludeSpectators" -> excludeSpectators = value;
            case "useScoreboardTeams" -> useScoreboardTeams = value;
            default -> {
            }
        }
    }

    // === composite queries ===

    /** Follows its group only when items sync at all AND the matching group toggle is on. */
    public static boolean sharesSlot(int index) {
        // Index 0-8 follows shareHotbar and any higher index follows shareMainInventory, so index
        // 20 uses shareMainInventory.
        return shareInventory && (index < 9 ? shareHotbar : shareMainInventory);
    }

    public static boolean sharesEquipment(int index) {
        // Index 0-3 follows shareArmor and any higher index follows shareOffhand, so index 2 uses
        // shareArmor and 4 uses shareOffhand.
        return shareInventory && (index < 4 ? shareArmor : shareOffhand);
    }

    /** True when at least one slot group is on. */
    public static boolean sharesAnyItems() {
        // Covers the same four groups as INVENTORY_PARTS; shareEnderChest plays no part in this
        // result.
        return shareInventory && (shareHotbar || shareMainInventory || shareArmor || shareOffhand);
    }

    public static boolean sharesEffect(Holder<MobEffect> effect) {
        // With no blacklist, the registered name is never fetched.
        if (effectBlacklist.isEmpty()) {
            return true;
        }
        String id = effect.getRegisteredName();
        for (String entry : effectBlacklist) {
            // Entries are normalized on every check, so the list keeps whatever spelling the user
            // wrote.
            if (normalizeId(entry).equals(id)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isExempt(String name, String uuid) {
        for (String entry : exemptPlayers) {
            // One entry can match either the name or the uuid, ignoring case, so the entry "Steve"
            // matches the name "steve".
            if (entry.equalsIgnoreCase(name) || entry.equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the list actually changed. */
    public static boolean setExempt(String name, boolean exempt) {
        if (exempt) {
            // The duplicate check ignores case, so adding "steve" when "Steve" is listed changes
            // nothing and skips the save.
            for (String entry : exemptPlayers) {
                if (entry.equalsIgnoreCase(name)) {
                    return false;
                }
            }
            // Stored exactly as given.
            exemptPlayers.add(name);
        } else if (!exemptPlayers.removeIf(entry -> entry.equalsIgnoreCase(name))) {
            return false;
        }
        // Writes only when the list really changed.
        save();
        return true;
    }

    private static String normalizeId(String id) {
        // Trims, lowercases and adds the default namespace when no colon is present, so "
        // Mining_Fatigue " becomes "minecraft:mining_fatigue".
        String trimmed = id.trim().toLowerCase(Locale.ROOT);
        return trimmed.indexOf(':') < 0 ? "minecraft:" + trimmed : trimmed;
    }

    // === io ===

    public static void load(Path configDir) {
        // Remembered so that later calls to load() with no argument reload the same file.
        path = configDir.resolve("livesshared.json");
        load();
    }

    public static void load() {
        if (path == null) {
            return;
        }
        // With no file yet, the current defaults are written, so the first start creates a
        // complete file.
        if (!Files.exists(path)) {
            save();
            return;
        }
        try {
            // A root that is not a JSON object throws here and ends up in the catch below.
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            // Keys missing from the file keep their current values.
            for (String key : TOGGLES) {
                if (json.has(key)) {
                    // Keys are applied one at a time, so if a later value throws, the toggles
                    // already assigned keep their new values.
                    assign(key, json.get(key).getAsBoolean());
                }
            }
            if (json.has("autosaveMinutes")) {
                // A non-numeric value throws and abandons the rest of the load.
                autosaveMinutes = Math.max(0, json.get("autosaveMinutes").getAsInt());
            }
            if (json.has("sharedDeathMessage")) {
                sharedDeathMessage = json.get("sharedDeathMessage").getAsString();
            }
            if (json.has("exemptPlayers")) {
                // Replaces the whole list rather than merging; a value that is not an array
                // throws.
                exemptPlayers = readList(json.getAsJsonArray("exemptPlayers"));
            }
            if (json.has("effectBlacklist")) {
                effectBlacklist = readList(json.getAsJsonArray("effectBlacklist"));
            }
        } catch (Exception e) {
            // The file is deliberately not saved on failure, so the broken file stays for the user
            // to fix.
            LOGGER.error("config/livesshared.json failed to parse - using the values already loaded", e);
            return;
        }
        // Save back: cleaned up values and missing settings appear in the file.
        save();
    }

    private static List<String> readList(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            // A number element is read as its text, while an object or array element throws and
            // fails the whole load.
            values.add(element.getAsString());
        }
        return values;
    }

    public static void save() {
        if (path == null) {
            return;
        }
        JsonObject json = new JsonObject();
        for (String key : TOGGLES) {
            // Every TOGGLES key has a case in get, so no null reaches the file here.
            json.addProperty(key, get(key));
        }
        json.addProperty("autosaveMinutes", autosaveMinutes);
        json.addProperty("sharedDeathMessage", sharedDeathMessage);
        json.add("exemptPlayers", writeList(exemptPlayers));
        json.add("effectBlacklist", writeList(effectBlacklist));

        // Rebuilt on every save and never read by load, so any edits to "#option-guide" are
        // overwritten.
        JsonObject guide = new JsonObject();
        for (Map.Entry<String, String> e : optionGuide().entrySet()) {
            guide.addProperty(e.getKey(), e.getValue());
        }
        json.add("#option-guide", guide);

        try {
            // Creates the config directory if it is missing; the parent is never null because path
            // came from resolve.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(json));
        } catch (Exception e) {
            // A failed write is only logged, and the in-memory values stay as they were.
            LOGGER.error("Failed to write {}", path, e);
        }
    }

    private static JsonArray writeList(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static Map<String, String> optionGuide() {
        // Insertion order is kept, so the guide appears in the file in this order.
        Map<String, String> g = new LinkedHashMap<>();
        g.put("enabled",
                "Master switch. false = every player is on their own again (nothing already shared is handed back).");
        g.put("shareHealth",
                "One health bar for the group. Damage, healing, regeneration and commands all move the same pool.");
        g.put("shareAbsorption",
                "Pool the yellow absorption hearts as well. Off by default: they stay a personal buffer.");
        g.put("shareHunger",
                "One hunger bar, saturation included. Every member's exhaustion drains it, so it empties faster the more of you there are.");
        g.put("shareInventory",
                "Master switch for items. The four options below choose which parts of the inventory follow.");
        g.put("shareHotbar", "Hotbar slots (0-8). Needs shareInventory.");
        g.put("shareMainInventory", "The three rows above the hotbar (9-35). Needs shareInventory.");
        g.put("shareArmor", "Helmet, chestplate, leggings and boots. Needs shareInventory.");
        g.put("shareOffhand", "The offhand slot. Needs shareInventory.");
        g.put("shareEnderChest", "One ender chest (27 slots), mirrored the same way.");
        g.put("shareExperience", "One experience total. Orbs picked up by one member level everyone.");
        g.put("shareEffects",
                "One set of status effects. Milk clears them for everyone. See effectBlacklist for exceptions.");
        g.put("shareDeath",
                "One member dying takes the rest with them. Keep this on with shareHealth: an empty health pool kills the group either way.");
        g.put("damageFeedback",
                "Members who lose health to somebody else's hit get the hurt sound and the red flash, so a shared hit is felt and not just watched on the bar.");
        g.put("announceSharedDeath", "Broadcast sharedDeathMessage when a group goes down together.");
        g.put("excludeCreative", "Creative-mode players sit outside the pool.");
        g.put("excludeSpectators", "Spectators sit outside the pool.");
        g.put("useScoreboardTeams",
                "false = one pool for the whole server; true = one pool per scoreboard team, with all teamless players sharing another.");
        g.put("autosaveMinutes",
                "Minutes between pool saves while players are online (the pool is also saved on logout and shutdown). 0 disables it.");
        g.put("sharedDeathMessage", "The broadcast text. {player} = who fell, {group} = which pool.");
        g.put("exemptPlayers",
                "Names or uuids that never join a pool, e.g. staff. Also editable with /livesshared exempt.");
        g.put("effectBlacklist",
                "Effect ids that stay personal even with shareEffects on, e.g. [\"minecraft:mining_fatigue\"].");
        return g;
    }
}
