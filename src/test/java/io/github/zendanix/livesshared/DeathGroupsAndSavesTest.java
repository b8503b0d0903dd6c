/*
 * Covers what happens when a member dies, how players are split into groups, and how pools
 * persist. A single death takes the group down and empties the pool, or only empties it when
 * `shareDeath` is off. Keep-inventory preserves items and levels through that death, and the first
 * player to respawn sets the pool. Groups follow scoreboard teams or the whole server, with
 * creative, spectating and exempt players left out. Pools are written to `world/livesshared` on
 * logout and by the autosave timer.
 */
package io.github.zendanix.livesshared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

class DeathGroupsAndSavesTest extends HostTestBase {

    @Test
    void oneDeathTakesTheGroupDownAndEmptiesThePool() throws Exception {
        // `{player}` and `{group}` are filled with the dying player's name and the group name.
        configure(Map.of("sharedDeathMessage", "{player} took {group} down"));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        alice.setExperienceLevels(5);
        tick();
        hurt(alice, 100);
        tick();
        assertTrue(bob.isDeadOrDying());
        assertEquals(List.of("Alice took server down"), bob.messages);
        // Both players held the diamonds, but only one stack is dropped.
        assertEquals(1, server.overworld().droppedItems.size(), "the shared diamonds drop once");

        alice = server.getPlayerList().respawn(alice);
        bob = server.getPlayerList().respawn(bob);
        tick();
        // After respawning, the emptied pool gives Bob no items and level 0, and Alice is back at
        // full health.
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertEquals(0, bob.experienceLevel);
        assertEquals(20f, alice.getHealth());
    }

    @Test
    void withoutShareDeathTheOthersLiveOnWithTheEmptiedPool() throws Exception {
        configure(Map.of("shareDeath", false));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        bob.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        tick();
        hurt(alice, 100);
        tick();
        assertFalse(bob.isDeadOrDying());
        // Bob survives, but his diamonds go because the pool was emptied.
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertTrue(bob.messages.isEmpty());
    }

    @Test
    void keepInventoryKeepsItemsAndExperienceThroughASharedDeath() {
        server.overworld().getGameRules().set(GameRules.KEEP_INVENTORY, true);
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        alice.setExperienceLevels(5);
        tick();
        hurt(bob, 100);
        tick();
        assertTrue(alice.isDeadOrDying());
        // While both are dead, the pool still holds level 5 and the diamond slot.
        assertTrue(run(alice, "ls status").get(2).contains("| level 5 | 1 item slots |"));
        alice = server.getPlayerList().respawn(alice);
        bob = server.getPlayerList().respawn(bob);
        tick();
        assertEquals(3, bob.getInventory().getItem(0).getCount());
        assertEquals(5, bob.experienceLevel);
        assertEquals(5, alice.experienceLevel);
    }

    @Test
    void aDrainedPoolKillsTheGroupEvenWithoutShareDeath() throws Exception {
        configure(Map.of("shareDeath", false));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        // Both hits land in the same tick and each counts against the pool: 20 - 12 - 12 = -4. The
        // pool is drained, so both die even though `shareDeath` is off.
        hurt(alice, 12);
        hurt(bob, 12);
        tick();
        assertTrue(alice.isDeadOrDying());
        assertTrue(bob.isDeadOrDying());
        // This is the death message used when none is configured.
        assertEquals(List.of("Alice died - the whole group falls with them."), bob.messages);
    }

    @Test
    void theFirstToRespawnSetsThePoolAndTheOthersReceiveIt() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        hurt(bob, 100);
        tick();
        // Alice respawns first while Bob stays dead. The pool she starts is then changed by her
        // bread.
        alice = server.getPlayerList().respawn(alice);
        tick();
        alice.getInventory().setItem(0, new ItemStack(Items.BREAD, 4));
        tick();
        bob = server.getPlayerList().respawn(bob);
        tick();
        // Bob receives the pool on respawning; his own respawn state does not replace it.
        assertEquals(4, bob.getInventory().getItem(0).getCount());
        assertEquals(4, alice.getInventory().getItem(0).getCount());
    }

    @Test
    void teamsAndTheTeamlessEachHaveTheirOwnPool() throws Exception {
        configure(Map.of("useScoreboardTeams", true));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        ServerPlayer dave = join("Dave");
        PlayerTeam red = server.getScoreboard().addPlayerTeam("red");
        server.getScoreboard().addPlayerToTeam("Alice", red);
        server.getScoreboard().addPlayerToTeam("Bob", red);
        tick();
        // Alice and Bob share the red team's pool, and Carol and Dave share the teamless pool.
        // Alice's 4 damage leaves Bob at 16, and Carol's 2 leaves Dave at 18.
        hurt(alice, 4);
        hurt(carol, 2);
        tick();
        assertEquals(16f, bob.getHealth());
        assertEquals(18f, dave.getHealth());
        assertTrue(run(bob, "ls status").get(2).startsWith("Group 'team-red': 2 sharing"));
        assertTrue(run(dave, "ls status").get(2).startsWith("Group 'teamless': 2 sharing"));

        // With teams off, all four members merge into the single `server` group on the next tick.
        configure(Map.of("useScoreboardTeams", false));
        tick();
        assertTrue(run(dave, "ls status").get(2).startsWith("Group 'server': 4 sharing"));
    }

    @Test
    void creativeSpectatorAndExemptPlayersStayOut() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // The exempt list matches a lowercase name and an uppercase UUID, so matching ignores case
        // and accepts either form. Bob joined before this reload and is taken out of the group by
        // it.
        configure(Map.of("exemptPlayers", List.of("carol", bob.getUUID().toString().toUpperCase())));
        ServerPlayer carol = join("Carol");
        ServerPlayer dave = join("Dave");
        ServerPlayer erin = join("Erin");
        dave.setGameMode(GameType.CREATIVE);
        erin.setGameMode(GameType.SPECTATOR);
        tick();
        hurt(alice, 5);
        tick();
        for (ServerPlayer out : List.of(bob, carol, dave, erin)) {
            assertEquals(20f, out.getHealth(), out.getGameProfile().name());
        }

        configure(Map.of("excludeCreative", false));
        tick();
        // Once creative players are allowed, Dave receives the pool's 20 - 5 = 15.
        assertEquals(15f, dave.getHealth());
    }

    @Test
    void poolsAreSavedOnLogoutAndReadBackAtTheNextStart() {
        ServerPlayer alice = join("Alice");
        tick();
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        hurt(alice, 5);
        tick();
        // The last member leaving saves the `server` pool under the world folder.
        server.getPlayerList().remove(alice);
        Path file = gameDir.resolve("world/livesshared/server.dat");
        assertTrue(Files.isRegularFile(file));
        server.stopServer();

        // A fresh server on the same game folder reads the saved pool back. A new player, Bob,
        // then receives Alice's diamonds and her 15 health.
        server = new MinecraftServer(gameDir);
        server.start();
        ServerPlayer bob = join("Bob");
        tick();
        assertEquals(3, bob.getInventory().getItem(0).getCount());
        assertEquals(15f, bob.getHealth());
    }

    @Test
    void autosaveWritesAfterAutosaveMinutesOfTicks() throws Exception {
        configure(Map.of("autosaveMinutes", 1));
        join("Alice");
        Path file = gameDir.resolve("world/livesshared/server.dat");
        // One minute is 60 × 20 = 1200 ticks, so 1199 ticks must not save yet.
        for (int i = 1; i < 1200; i++) {
            tick();
        }
        assertFalse(Files.exists(file));
        // The 1200th tick writes the file.
        tick();
        assertTrue(Files.isRegularFile(file));
    }
}
