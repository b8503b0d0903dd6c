/*
 * Checks how each kind of player state moves between two or more sharing members over server
 * ticks. Covered are health with its damage flash and per-member cap, absorption, hunger,
 * experience, inventory slot groups, ender chest and effects. Each test changes one player
 * directly and ticks the server, then reads the other member. The pure experience curve in `Xp` is
 * checked here too. The last test shows that changes made while sharing is switched off are
 * overwritten when it comes back on.
 */
package io.github.zendanix.livesshared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class SharingTest extends HostTestBase {

    @Test
    void damageMovesThePoolAndTheOthersSeeOneFlash() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        hurt(alice, 6);
        tick();
        // Alice's 6 damage moves the pool to 14, and Bob alone gets a damage event as the flash.
        assertEquals(14f, bob.getHealth());
        assertEquals(List.of(bob), server.overworld().damageEvents);

        hurt(alice, 2);
        tick();
        assertEquals(12f, bob.getHealth());
        // A second hit within 10 ticks still moves health, but adds no second flash.
        assertEquals(1, server.overworld().damageEvents.size(), "at most one flash every 10 ticks");

        alice.setHealth(18);
        tick();
        assertEquals(18f, bob.getHealth(), "healing is shared too");

        // Ten idle ticks let the flash cooldown run out.
        for (int i = 0; i < 10; i++) {
            tick();
        }
        hurt(alice, 2);
        hurt(bob, 2);
        tick();
        // Both hits of 2 count: 18 - 2 - 2 = 14. Bob was hit himself, so he gets no extra flash.
        assertEquals(14f, bob.getHealth());
        assertEquals(1, server.overworld().damageEvents.size(), "no flash on top of their own hits");

        configure(Map.of("damageFeedback", false));
        hurt(alice, 4);
        tick();
        // With `damageFeedback` off, the 4 damage still moves health, 14 - 4 = 10, but raises no
        // event.
        assertEquals(10f, bob.getHealth());
        assertEquals(1, server.overworld().damageEvents.size());
    }

    @Test
    void healthIsCappedAtEachMembersOwnMaximum() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        bob.setMaxHealth(10);
        tick();
        hurt(alice, 4);
        tick();
        // The second tick checks that Bob being clamped from 16 to his maximum of 10 is not read
        // back as 6 damage to the pool.
        tick();
        assertEquals(16f, alice.getHealth(), "the cap on Bob is not a loss for the pool");
        assertEquals(10f, bob.getHealth());
    }

    @Test
    void absorptionIsPooledWhenSwitchedOn() throws Exception {
        configure(Map.of("shareAbsorption", true));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.setAbsorptionAmount(8);
        tick();
        assertEquals(8f, bob.getAbsorptionAmount());
    }

    @Test
    void hungerGainsAddUpAndLossesAreAveraged() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.getFoodData().setFoodLevel(14);
        // Both are losses from 20, of 6 and 2, so they are averaged to 4 and both end at 16.
        bob.getFoodData().setFoodLevel(18);
        tick();
        assertEquals(16, alice.getFoodData().getFoodLevel());
        assertEquals(16, bob.getFoodData().getFoodLevel());

        // From 16, the gains of +1 and +2 are summed, so both players reach 16 + 3 = 19.
        alice.getFoodData().setFoodLevel(17);
        bob.getFoodData().setFoodLevel(18);
        tick();
        assertEquals(19, alice.getFoodData().getFoodLevel());
        assertEquals(19, bob.getFoodData().getFoodLevel());
    }

    @Test
    void experienceGainedOrSpentReachesEveryone() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.setExperienceLevels(5);
        tick();
        assertEquals(5, bob.experienceLevel);
        // Whole levels are copied with no leftover progress.
        assertEquals(0f, bob.experienceProgress);

        // Spending levels is shared the same way as gaining them.
        bob.setExperienceLevels(3);
        tick();
        assertEquals(3, alice.experienceLevel);
    }

    @Test
    void xpRoundTripsAndTheCurveBendsAtLevels15And30() {
        ServerPlayer player = new ServerPlayer(server, UUIDUtil.createOfflineProfile("Alice"));
        // Below level 15 a level costs 7 + 2 × level, so level 14 costs 35. From level 15 it costs
        // 37 + 5 per level, and from level 30 it costs 112 + 9 per level.
        assertEquals(35, Xp.pointsForNextLevel(14));
        assertEquals(37, Xp.pointsForNextLevel(15));
        assertEquals(107, Xp.pointsForNextLevel(29));
        assertEquals(112, Xp.pointsForNextLevel(30));
        assertEquals(121, Xp.pointsForNextLevel(31));
        // Every total from 0 to 2999 must survive the conversion to a level and float progress and
        // back without rounding drift.
        for (int total = 0; total < 3000; total++) {
            Xp.setTotalPoints(player, total);
            assertEquals(total, Xp.totalPoints(player));
            assertEquals(total, player.totalExperience);
        }
        // Levels 0 to 14 cost 15 × 7 + 2 × 105 = 315 in total. So 314 points is still level 14,
        // with 34/35 progress.
        Xp.setTotalPoints(player, 314);
        assertEquals(14, player.experienceLevel);
        Xp.setTotalPoints(player, 315);
        assertEquals(15, player.experienceLevel);
        // Levels 15 to 29 cost 15 × 37 + 5 × 105 = 1080. Adding the earlier 315 gives 1395 to
        // reach level 30 exactly.
        Xp.setTotalPoints(player, 1395);
        assertEquals(30, player.experienceLevel);
        assertEquals(0f, player.experienceProgress);
    }

    @Test
    void itemsFollowTheLastChangeAndANewcomerReceivesThePool() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        bob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET, 1));
        alice.getInventory().setItem(20, new ItemStack(Items.BREAD, 1));
        // Both players change slot 20 in the same tick. Bob's 5 bread wins over Alice's 1 because
        // he comes later in the member list.
        bob.getInventory().setItem(20, new ItemStack(Items.BREAD, 5));
        tick();
        assertEquals(3, bob.getInventory().getItem(0).getCount());
        assertSame(Items.IRON_HELMET, alice.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertEquals(5, alice.getInventory().getItem(20).getCount(), "the last member in the list wins");

        // Carol has her own shield in a main-inventory slot before she joins.
        ServerPlayer carol = new ServerPlayer(server, UUIDUtil.createOfflineProfile("Carol"));
        carol.getInventory().setItem(9, new ItemStack(Items.SHIELD, 1));
        server.getPlayerList().placeNewPlayer(carol);
        tick();
        tick();
        assertEquals(3, carol.getInventory().getItem(0).getCount());
        // A newcomer's slots are overwritten by the pool, so her shield is gone and is not passed
        // on to Alice.
        assertTrue(carol.getInventory().getItem(9).isEmpty());
        assertTrue(alice.getInventory().getItem(9).isEmpty(), "a newcomer's gear is not added");
    }

    @Test
    void slotGroupsFollowTheirOwnToggles() throws Exception {
        configure(Map.of("shareHotbar", false, "shareOffhand", false));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.getInventory().setItem(8, new ItemStack(Items.BREAD, 1));
        alice.getInventory().setItem(9, new ItemStack(Items.BREAD, 2));
        alice.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_HELMET, 1));
        alice.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD, 1));
        tick();
        // Hotbar slots 0 to 8 and the offhand stay private while main-inventory slot 9 and armour
        // are shared.
        assertTrue(bob.getInventory().getItem(8).isEmpty(), "slot 8 is hotbar");
        assertEquals(2, bob.getInventory().getItem(9).getCount(), "slot 9 is main inventory");
        // A helmet placed in the feet slot still travels as armour.
        assertSame(Items.IRON_HELMET, bob.getItemBySlot(EquipmentSlot.FEET).getItem(), "feet are armour");
        assertTrue(bob.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty());

        // Turning off the master inventory toggle stops the main-inventory group too, though its
        // own toggle is still on.
        configure(Map.of("shareInventory", false));
        alice.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 1));
        tick();
        assertEquals(2, bob.getInventory().getItem(9).getCount(), "nothing follows without shareInventory");
    }

    @Test
    void enderChestIsShared() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        // Slot 26 is the last of the ender chest's 27 slots.
        alice.getEnderChestInventory().setItem(26, new ItemStack(Items.DIAMOND, 7));
        tick();
        assertEquals(7, bob.getEnderChestInventory().getItem(26).getCount());
    }

    @Test
    void effectsFollowTheGroupExceptTheBlacklist() throws Exception {
        // The blacklist entry has a leading space and mixed case, yet still matches mining
        // fatigue.
        configure(Map.of("effectBlacklist", List.of(" Mining_Fatigue")));
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        alice.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 1));
        alice.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 600, 0));
        tick();
        // Effects are copied with their amplifier.
        assertEquals(1, bob.getEffect(MobEffects.SPEED).getAmplifier());
        assertNull(bob.getEffect(MobEffects.MINING_FATIGUE));

        // Removing an effect from one member removes it from the others.
        alice.removeEffect(MobEffects.SPEED);
        tick();
        assertNull(bob.getEffect(MobEffects.SPEED));
        assertEquals(0, alice.getEffect(MobEffects.MINING_FATIGUE).getAmplifier(), "a blacklisted effect stays");
    }

    @Test
    void nothingDoneWhileSwitchedOffCounts() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        tick();
        configure(Map.of("enabled", false));
        hurt(alice, 6);
        tick();
        assertEquals(20f, bob.getHealth());

        console("ls set enabled true");
        tick();
        // Alice's 6 damage while sharing was off is discarded, and the saved pool of 20 is pushed
        // back to her.
        assertEquals(20f, alice.getHealth(), "the pool is written back over what she did meanwhile");
        assertEquals(20f, bob.getHealth());
    }
}
