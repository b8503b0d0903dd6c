/*
 * Exercises the ls and livesshared commands and the JSON config end to end: commands are typed as
 * a player or the console, replies are read back from that player's messages, and the config file
 * is re-read to check what the mod saved. Reload, set, exempt, resync and adopt are checked
 * against their effect on sharing after the next tick. Permission checks and tab completion are
 * checked through the command dispatcher.
 */
package io.github.zendanix.livesshared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CommandsAndConfigTest extends HostTestBase {

    /**
     * The toggle names in the exact order the mod lists them when `ls set` is given an unknown
     * option. The same string is also reused as the base of the key list in the first test.
     */
    private static final String OPTIONS = "enabled, shareHealth, shareAbsorption, shareHunger, shareInventory, "
            + "shareHotbar, shareMainInventory, shareArmor, shareOffhand, shareEnderChest, shareExperience, "
            + "shareEffects, shareDeath, damageFeedback, announceSharedDeath, excludeCreative, excludeSpectators, "
            + "useScoreboardTeams";

    /**
     * Parses the config as it is on disk right now, so assertions see what the mod wrote back
     * rather than what the test wrote.
     */
    private static JsonObject configFile() throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
    }

    @Test
    void loadingWritesEverySettingWithItsGuideAndRegistersBothCommands() throws Exception {
        JsonObject written = JsonParser.parseString(DEFAULT_CONFIG).getAsJsonObject();
        JsonObject guide = written.getAsJsonObject("#option-guide");
        // Each of the eighteen toggles and four other settings must have both a value and an entry
        // under `#option-guide`.
        for (String key : (OPTIONS + ", autosaveMinutes, sharedDeathMessage, exemptPlayers, effectBlacklist").split(", ")) {
            assertTrue(written.has(key) && guide.has(key), key);
        }
        // The default autosave interval is five minutes.
        assertEquals(5, written.get("autosaveMinutes").getAsInt());
        assertTrue(Files.readString(LOG).contains("Lives Shared loaded"));

        ServerPlayer alice = join("Alice");
        // The full name, a leading slash and the bare `ls` with no subcommand all reply with the
        // status block, whose first line is the on/off header.
        assertEquals("Lives Shared - on", run(alice, "livesshared").get(0));
        assertEquals("Lives Shared - on", run(alice, "/ls status").get(0));
        assertEquals("Lives Shared - on", run(alice, "ls").get(0));
    }

    @Test
    void reloadReadsTheFileAndWritesBackMissingKeys() throws Exception {
        ServerPlayer alice = joinOp("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        // Only four keys are given. `shareHealth` is off, `autosaveMinutes` is out of range, and
        // the other keys are checked after the reload.
        Files.writeString(CONFIG, "{\"shareHealth\": false, \"autosaveMinutes\": -3, \"exemptPlayers\": [\"Carol\"],"
                + " \"sharedDeathMessage\": \"<{player}> fell\"}");
        assertEquals(List.of("Reloaded config/livesshared.json"), run(alice, "ls reload"));
        // With `shareHealth` off, Alice's 5 damage must not reach Bob, who stays at 20.
        hurt(alice, 5);
        tick();
        assertEquals(20f, bob.getHealth());
        JsonObject file = configFile();
        // A negative autosave of -3 is written back as 0.
        assertEquals(0, file.get("autosaveMinutes").getAsInt());
        // `enabled` was missing from the file, so it is filled in with its default of true.
        assertTrue(file.get("enabled").getAsBoolean());
        assertTrue(file.has("#option-guide"));
        assertEquals("<{player}> fell", file.get("sharedDeathMessage").getAsString());
        // The fourth status line lists the exempt players.
        assertEquals("Exempt: Carol", run(alice, "ls status").get(3));
    }

    @Test
    void aFileThatFailsToParseIsLeftAsItIs() throws Exception {
        // The last good state has health sharing off.
        configure(Map.of("shareHealth", false));
        Files.writeString(CONFIG, "{ \"shareHealth\": true,");
        // The file now ends mid-object and cannot be parsed.
        console("ls reload");
        // The broken text is not overwritten with defaults.
        assertEquals("{ \"shareHealth\": true,", Files.readString(CONFIG));
        ServerPlayer alice = join("Alice");
        // The previous settings stay in force: health is still absent and absorption is off by
        // default. With every slot group on, inventory shows without a breakdown.
        assertEquals("Shared: hunger, inventory, ender, experience, effects, death", run(alice, "ls status").get(1));
    }

    @Test
    void statusShowsTheGroupAndItsPool() throws Exception {
        configure(Map.of("shareHotbar", false, "shareAbsorption", true, "exemptPlayers", List.of("Carol")));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // Before the first tick no pool exists yet, but the two members are already counted.
        assertEquals("Group 'server': 2 sharing, pool not seeded yet", run(alice, "ls status").get(2));
        tick();
        alice.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 1));
        alice.getEnderChestInventory().setItem(0, new ItemStack(Items.BREAD, 1));
        alice.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 0));
        alice.setAbsorptionAmount(4);
        bob.setExperienceLevels(5);
        hurt(bob, 2);
        tick();
        // Traced: Bob at 20 - 2 = 18 health is 9.0 hearts, and 4 absorption is 2.0. Only the
        // diamond in slot 9 counts as an item slot, since the hotbar is off. The bread is the one
        // ender slot and speed is the one effect. With the hotbar off, the inventory entry spells
        // out the groups still shared.
        assertEquals(List.of("Lives Shared - on",
                "Shared: health, absorption, hunger, inventory(main+armor+offhand), ender, experience, effects, death",
                "Group 'server': 2 sharing | 9.0 hearts (+2.0 absorb) | 20 food | level 5 | 1 item slots | 1 ender slots | 1 effects",
                "Exempt: Carol"), run(bob, "livesshared"));
    }

    @Test
    void setChangesAndSavesAToggleAndTheCallerBecomesThePool() throws Exception {
        configure(Map.of("shareInventory", false));
        ServerPlayer alice = joinOp("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        bob.getInventory().setItem(0, new ItemStack(Items.BREAD, 1));
        // Setting a slot toggle while `shareInventory` is off saves it but warns that nothing is
        // shared yet.
        assertEquals(List.of("shareHotbar = true", "Note: shareInventory is off, so no items are shared yet."),
                run(alice, "ls set shareHotbar true"));
        // Switching inventory sharing on seeds the pool from the caller, Alice, rather than
        // merging both players.
        assertEquals(List.of("shareInventory = true", "The 'server' pool now matches you."),
                run(alice, "ls set shareInventory true"));
        assertTrue(configFile().get("shareInventory").getAsBoolean());
        tick();
        // Bob's bread in slot 0 is replaced by Alice's 3 diamonds.
        assertEquals(3, bob.getInventory().getItem(0).getCount());

        assertEquals(List.of("Unknown option 'nosuch'. Options: " + OPTIONS), run(alice, "ls set nosuch true"));
    }

    @Test
    void exemptListsAndTogglesPlayers() throws Exception {
        ServerPlayer alice = joinOp("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        assertEquals(List.of("Nobody is exempt."), run(alice, "ls exempt"));
        // The reply notes that the newly exempt player keeps a copy of the group's things.
        assertEquals(List.of("Bob no longer shares. They keep what they were holding - it is a copy of the group's."),
                run(alice, "ls exempt Bob true"));
        // The name is saved to the file's `exemptPlayers` array.
        assertEquals("[\"Bob\"]", configFile().get("exemptPlayers").toString());
        assertEquals(List.of("Exempt: Bob"), run(alice, "ls exempt"));
        hurt(alice, 5);
        tick();
        assertEquals(20f, bob.getHealth());

        // Names match regardless of case, and the reply echoes the name as typed.
        assertEquals(List.of("bob is already exempt."), run(alice, "ls exempt bob true"));
        assertEquals(List.of("BOB shares again and will receive the pool."), run(alice, "ls exempt BOB false"));
        assertEquals(List.of("Bob is already sharing."), run(alice, "ls exempt Bob false"));
        tick();
        // Back in the group, Bob receives the pool's 20 - 5 = 15 health on the next tick.
        assertEquals(15f, bob.getHealth());
    }

    @Test
    void resyncPushesThePoolAgain() {
        ServerPlayer alice = joinOp("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        bob.setHealth(5);
        // Bob's drop to 5 happens between ticks. The 20 on both players afterwards shows the
        // re-push overrides it instead of pooling it as damage.
        assertEquals(List.of("Re-pushed the pool to 2 players"), run(alice, "ls resync"));
        tick();
        assertEquals(20f, bob.getHealth());
        assertEquals(20f, alice.getHealth());
    }

    @Test
    void adoptMakesThePoolMatchASharingPlayer() throws Exception {
        configure(Map.of("exemptPlayers", List.of("Carol"), "effectBlacklist", List.of("mining_fatigue")));
        ServerPlayer alice = joinOp("Alice");
        ServerPlayer carol = join("Carol");
        carol.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        carol.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 600, 0));
        tick();
        // An exempt player cannot be adopted. The reply lists every reason a player may be out.
        assertEquals(List.of("Carol is not sharing right now (dead, spectating, in creative, or exempt)."),
                run(alice, "ls adopt Carol"));
        // Carol rejoins the group but has not received the pool yet, so her own diamonds and
        // effect are still hers when she is adopted.
        run(alice, "ls exempt Carol false");
        assertEquals(List.of("The 'server' pool now matches Carol."), run(alice, "ls adopt Carol"));
        // Mining fatigue is on the blacklist, so the adopted pool has no effects.
        assertTrue(run(alice, "ls status").get(2).endsWith("| 0 effects"), "a blacklisted effect is not adopted");
        tick();
        // After the tick both players hold Carol's 3 diamonds.
        assertEquals(3, alice.getInventory().getItem(0).getCount());
        assertEquals(3, carol.getInventory().getItem(0).getCount());
    }

    @Test
    void onlyOperatorsChangeThingsAndTypingOffersNames() throws Exception {
        configure(Map.of("exemptPlayers", List.of("Zed")));
        ServerPlayer alice = joinOp("Alice");
        ServerPlayer bob = join("Bob");
        // For a non-operator these subcommands do not match at all, so they fail as unknown rather
        // than with a permission message.
        for (String command : List.of("ls set shareHealth false", "ls exempt Alice true", "ls reload", "ls resync",
                "ls adopt Bob")) {
            assertTrue(run(bob, command).get(0).startsWith("Unknown or incomplete command"), command);
        }
        // A value that is not a boolean is rejected before anything is saved, and the file keeps
        // true.
        assertTrue(run(alice, "ls set shareHealth maybe").get(0).startsWith("Invalid bool"));
        assertTrue(configFile().get("shareHealth").getAsBoolean());
        assertEquals("Lives Shared - on", run(bob, "ls status").get(0));

        var dispatcher = server.getCommands().getDispatcher();
        // A non-operator is offered only `status`.
        assertEquals(List.of("status"), dispatcher.getCompletionSuggestions("ls ", bob.createCommandSourceStack()));
        assertEquals(LsConfig.TOGGLES, dispatcher.getCompletionSuggestions("ls set ", alice.createCommandSourceStack()));
        // Exempt completion offers the online players plus Zed, who is known only from the exempt
        // list.
        assertEquals(List.of("Alice", "Bob", "Zed"),
                dispatcher.getCompletionSuggestions("livesshared exempt ", alice.createCommandSourceStack()));
    }
}
