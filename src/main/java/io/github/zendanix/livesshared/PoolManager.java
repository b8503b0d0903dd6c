package io.github.zendanix.livesshared;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.PlayerTeam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the live pools and, once per server tick, gathers what every linked player changed since
 * the last tick into their group's pool, then writes the pool back over each player.
 *
 * Health, absorption, hunger and experience are shared as deltas. Items, effects and the ender
 * chest are overwritten outright, the last player to change a slot winning.
 */
public final class PoolManager {

    public static final Logger LOGGER = LoggerFactory.getLogger("LivesShared");

    public static final String SERVER_GROUP = "server";

    public static final String TEAMLESS_GROUP = "teamless";

    /** Cap on shared absorption. */
    private static final float MAX_ABSORPTION = 1024f;

    /**
     * The map keeps insertion order, so pools settle and save in the order they were first used.
     */
    private static final Map<String, SharedPool> POOLS = new LinkedHashMap<>();

    /** What was last written onto each player. The player's value minus this is what they changed. */
    private static final Map<UUID, Applied> APPLIED = new HashMap<>();

    /**
     * Null outside a session. Every public entry point checks this before touching the world.
     */
    private static MinecraftServer server;

    private static int autosaveTicks;

    /** True while everyone is being killed for a shared death, so the cascade stops here. */
    private static boolean wiping;

    /** What was last applied to one player, and the group it came from. */
    private static final class Applied {
        String group;
        float health;
        float absorption;
        int food;
        float saturation;
        int xp;
        /** Ticks left before another shared hit may show. */
        int hurtCooldown;
    }

    /** The damage each group last took, so the flash shown to the rest matches the hit. Reset every tick. */
    private static final Map<String, DamageSource> LAST_DAMAGE = new HashMap<>();

    /** Who took a real hit this tick, so no shared flash is shown on top of their own. */
    private static final Set<UUID> HURT_THIS_TICK = new HashSet<>();

    /** Ticks before another shared flash may show on the same player. */
    private static final int HURT_FEEDBACK_COOLDOWN = 10;

    private PoolManager() {
    }

    // -------------------------------------------------------------------------------------------
    // Lifecycle.
    // -------------------------------------------------------------------------------------------

    /** Opens a fresh session for the world that just loaded. Pools are loaded lazily. */
    public static void onServerStarted(MinecraftServer started) {
        server = started;
        POOLS.clear();
        APPLIED.clear();
        autosaveTicks = 0;
    }

    /** Flushes every dirty pool to disk and forgets the session. */
    public static void onServerStopping() {
        saveAll();
        POOLS.clear();
        APPLIED.clear();
        server = null;
    }

    /** A joining player is unknown to us; the next tick writes their group's pool onto them. */
    public static void onJoin(ServerPlayer player) {
        // With no baseline, the joiner's own gear is never read as a contribution.
        APPLIED.remove(player.getUUID());
    }

    /** Forgets a leaving player and saves their pool if it changed. */
    public static void onLeave(ServerPlayer player) {
        Applied applied = APPLIED.remove(player.getUUID());
        if (server == null) {
            return;
        }
        // Prefer the group last applied to them: their team may have changed since.
        SharedPool pool = POOLS.get(applied != null ? applied.group : groupOf(player));
        if (pool != null && pool.dirty) {
            savePool(pool);
        }
    }

    /**
     * First respawn of a new life. If no other member of the group is being tracked, this one
     * adopts the pool.
     */
    public static void onRespawn(ServerPlayer player, boolean alive) {
        APPLIED.remove(player.getUUID());
        // Only a respawn after death can adopt the pool.
        if (alive || !LsConfig.enabled || server == null) {
            return;
        }
        if (!participates(player)) {
            return;
        }
        String group = groupOf(player);
        SharedPool pool = poolFor(group);
        // Only members with a baseline count. After a wipe every baseline has been dropped, so the
        // first member to respawn adopts the pool.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (!other.getUUID().equals(player.getUUID())
                    && participates(other)
                    && group.equals(groupOf(other))
                    && APPLIED.containsKey(other.getUUID())) {
                // Someone of this group is still tracked, so the pool is not up for grabs.
                return;
            }
        }
        pool.adopt(player);
        APPLIED.remove(player.getUUID());
    }

    /**
     * Records what hurt a player, so the shared flash can show the rest of the group what hit it.
     */
    public static void noteDamage(ServerPlayer player, DamageSource source) {
        if (LsConfig.enabled && LsConfig.damageFeedback && participates(player)) {
            LAST_DAMAGE.put(groupOf(player), source);
            HURT_THIS_TICK.add(player.getUUID());
        }
    }

    /**
     * A member died. Arms their pool's pending death, which the next tick settles.
     */
    public static void onDeath(ServerPlayer player) {
        if (!LsConfig.enabled || wiping) {
            return;
        }
        // The dead player's baseline is dropped, so their death state is never read as a delta.
        Applied applied = APPLIED.remove(player.getUUID());
        if (applied == null) {
            return; // Not linked.
        }

        SharedPool pool = POOLS.get(applied.group);
        // An unseeded pool has nothing to lose yet.
        if (pool == null || !pool.seeded) {
            return;
        }
        // Only one death is pending per pool. A second death before the tick replaces the first
        // one's name.
        pool.pendingDeath = new SharedPool.PendingDeath(player.getUUID(), player.getGameProfile().name());
    }

    // -------------------------------------------------------------------------------------------
    // The tick.
    // -------------------------------------------------------------------------------------------

    public static void tick(MinecraftServer ticking) {
        server = ticking;
        if (!LsConfig.enabled) {
            // Every baseline is dropped while sharing is off, so changes made in that time are
            // never counted as contributions when it comes back on.
            APPLIED.clear();
            LAST_DAMAGE.clear(); // stale hits must not show up the moment the mod comes back on
            HURT_THIS_TICK.clear();
            return;
        }

        // Cooldowns count down for every tracked player, whatever their group is doing.
        for (Applied applied : APPLIED.values()) {
            if (applied.hurtCooldown > 0) {
                applied.hurtCooldown--;
            }
        }
        // The loop runs over a snapshot, so a pool created while a death settles cannot disturb
        // it. Deaths settle before grouping, so the players they kill fail participates below and
        // lose their baseline.
        for (SharedPool pool : List.copyOf(POOLS.values())) {
            if (pool.pendingDeath != null) {
                settleDeath(pool);
            }
        }

        Map<String, List<ServerPlayer>> byGroup = new LinkedHashMap<>();
        for (ServerPlayer player : ticking.getPlayerList().getPlayers()) {
            if (!participates(player)) {
                // When a player stops participating, their baseline is dropped. When they return,
                // the next write overwrites them instead of reading a delta.
                APPLIED.remove(player.getUUID());
                continue;
            }
            byGroup.computeIfAbsent(groupOf(player), g -> new ArrayList<>()).add(player);
        }

        for (Map.Entry<String, List<ServerPlayer>> entry : byGroup.entrySet()) {
            syncGroup(entry.getKey(), entry.getValue());
        }

        LAST_DAMAGE.clear();
        HURT_THIS_TICK.clear();

        // At 20 ticks a second, 5 minutes is 5 * 60 * 20 = 6000 ticks.
        if (LsConfig.autosaveMinutes > 0 && ++autosaveTicks >= LsConfig.autosaveMinutes * 60 * 20) {
            autosaveTicks = 0;
            saveAll();
        }
    }

    private static void syncGroup(String group, List<ServerPlayer> members) {
        SharedPool pool = poolFor(group);

        if (!pool.seeded) {
            // A fresh world, or a pool this group has never used: seed it from one player.
            pool.adopt(members.get(0));
            LOGGER.info("Seeded the '{}' pool from {}", group, members.get(0).getGameProfile().name());
        }

        // Only the players we tracked LAST tick can have produced a delta. A fresh joiner holds
        // their own gear, and reading that as a contribution would duplicate it.
        List<ServerPlayer> tracked = new ArrayList<>(members.size());
        for (ServerPlayer player : members) {
            Applied applied = APPLIED.get(player.getUUID());
            // A player whose last write came from another group is treated as fresh. Otherwise
            // their held state would be read as a delta against that other group's values.
            if (applied != null && group.equals(applied.group)) {
                tracked.add(player);
            }
        }

        collect(pool, tracked);

        // The group is not written onto after a drain. The members are killed instead, and each
        // one's baseline is dropped.
        if (LsConfig.shareHealth && pool.health <= 0f) {
            // The pool ran dry: the whole group dies.
            pool.pendingDeath = new SharedPool.PendingDeath(null, null);
            settleDeath(pool);
            return;
        }

        for (ServerPlayer player : members) {
            apply(pool, player, group);
        }
    }

    /** Folds this tick's changes from each member into the pool. */
    private static void collect(SharedPool pool, List<ServerPlayer> tracked) {
        if (tracked.isEmpty()) {
            return;
        }

        // Old-value snapshots. Comparing against these - rather than the pool, which we are about
        // to write - asks "did this player change it"; the last player to change a slot wins.
        ItemStack[] itemsBefore = pool.items.clone();
        ItemStack[] equipmentBefore = pool.equipment.clone();
        ItemStack[] enderBefore = pool.ender.clone();
        List<MobEffectInstance> effectsBefore = List.copyOf(pool.effects);

        float healthDelta = 0f;
        float absorptionDelta = 0f;
        int xpDelta = 0;
        float maxHealth = 0f;
        // Food and saturation gains add up across members; losses are averaged over them.
        float foodEaten = 0f;
        float foodBurned = 0f;
        float saturationGained = 0f;
        float saturationBurned = 0f;

        for (ServerPlayer player : tracked) {
            Applied applied = APPLIED.get(player.getUUID());
            maxHealth = Math.max(maxHealth, player.getMaxHealth());
            if (LsConfig.shareHealth) {
                healthDelta += player.getHealth() - applied.health;
            }
            if (LsConfig.shareAbsorption) {
                absorptionDelta += player.getAbsorptionAmount() - applied.absorption;
            }
            if (LsConfig.shareHunger) {
                FoodData food = player.getFoodData();
                float foodDelta = food.getFoodLevel() - applied.food;
                float satDelta = food.getSaturationLevel() - applied.saturation;
                if (foodDelta >= 0f) {
                    foodEaten += foodDelta;
                } else {
                    foodBurned -= foodDelta;
                }
                if (satDelta >= 0f) {
                    saturationGained += satDelta;
                } else {
                    saturationBurned -= satDelta;
                }
            }
            if (LsConfig.shareExperience) {
                xpDelta += Xp.totalPoints(player) - applied.xp;
            }

            for (int i = 0; i < SharedPool.MAIN_SLOTS; i++) {
                if (!LsConfig.sharesSlot(i)) {
                    continue;
                }
                ItemStack live = player.getInventory().getItem(i);
                // A slot counts as changed when its item, count or components differ. Players are
                // visited in player-list order, so the last one to change a slot wins.
                if (!ItemStack.matches(live, itemsBefore[i])) {
                    pool.items[i] = live.copy();
                    pool.dirty = true;
                }
            }

            for (int i = 0; i < SharedPool.EQUIPMENT_SLOTS.length; i++) {
                if (!LsConfig.sharesEquipment(i)) {
                    continue;
                }
                ItemStack live = player.getItemBySlot(SharedPool.EQUIPMENT_SLOTS[i]);
                if (!ItemStack.matches(live, equipmentBefore[i])) {
                    pool.equipment[i] = live.copy();
                    pool.dirty = true;
                }
            }

            if (LsConfig.shareEnderChest) {
                PlayerEnderChestContainer chest = player.getEnderChestInventory();
                // Only the first ENDER_SLOTS slots are shared, whatever the container's size.
                int size = Math.min(SharedPool.ENDER_SLOTS, chest.getContainerSize());
                for (int i = 0; i < size; i++) {
                    ItemStack live = chest.getItem(i);
                    if (!ItemStack.matches(live, enderBefore[i])) {
                        pool.ender[i] = live.copy();
                        pool.dirty = true;
                    }
                }
            }

            // Only kinds and amplifiers are compared, so a duration ticking down does not count as
            // a change. When a player does change, their shared effects replace the whole list.
            if (LsConfig.shareEffects && !hasEffects(player, effectsBefore)) {
                pool.effects.clear();
                pool.effects.addAll(sharedEffectsOf(player));
                pool.dirty = true;
            }
        }

        // Apply the summed deltas in one go, clamped.
        if (LsConfig.shareHealth && healthDelta != 0f) {
            pool.health = Mth.clamp(pool.health + healthDelta, 0f, maxHealth);
            pool.dirty = true;
        }
        if (LsConfig.shareAbsorption && absorptionDelta != 0f) {
            pool.absorption = Mth.clamp(pool.absorption + absorptionDelta, 0f, MAX_ABSORPTION);
            pool.dirty = true;
        }
        if (LsConfig.shareHunger) {
            // 20 is Minecraft's food ceiling.
            float perBody = tracked.size();
            // Gains add up but losses are averaged over the tracked players. For example, if two
            // players each burned 1 food and one of them ate 6, then foodEaten is 6, foodBurned is
            // 2 and perBody is 2, so the pool gains 6 - 2/2 = 5.
            float food = foodEaten - foodBurned / perBody;
            float saturation = saturationGained - saturationBurned / perBody;
            if (food != 0f) {
                pool.food = Mth.clamp(pool.food + food, 0f, 20f);
                pool.dirty = true;
            }
            if (saturation != 0f) {
                // Saturation never exceeds the food level it rides on.
                pool.saturation = Mth.clamp(pool.saturation + saturation, 0f, pool.foodLevel());
                pool.dirty = true;
            }
        }
        if (LsConfig.shareExperience && xpDelta != 0) {
            // The total is kept between 0 and one billion points.
            pool.xp = Mth.clamp(pool.xp + xpDelta, 0, 1_000_000_000);
            pool.dirty = true;
        }
    }

    /** Writes the pool onto one player, touching only values that actually differ. */
    private static void apply(SharedPool pool, ServerPlayer player, String group) {
        Applied applied = APPLIED.computeIfAbsent(player.getUUID(), uuid -> new Applied());

        boolean menuDirty = false;

        if (LsConfig.shareHealth) {
            // A player with a lower maximum health is capped at it. Zero is never written here,
            // because the whole group's death goes through settleDeath instead.
            float want = Math.min(pool.health, player.getMaxHealth());
            if (want > 0f && player.getHealth() != want) {
                // This must be worked out before setHealth, which changes the value it compares
                // against.
                boolean hit = want < player.getHealth();
                player.setHealth(want);
                if (hit) {
                    showSharedHit(player, group, applied);
                }
            }
        }
        if (LsConfig.shareHunger) {
            FoodData food = player.getFoodData();
            if (food.getFoodLevel() != pool.foodLevel()) {
                food.setFoodLevel(pool.foodLevel());
            }
            if (food.getSaturationLevel() != pool.saturation) {
                food.setSaturation(pool.saturation);
            }
        }
        if (LsConfig.shareExperience && Xp.totalPoints(player) != pool.xp) {
            Xp.setTotalPoints(player, pool.xp);
        }

        for (int i = 0; i < SharedPool.MAIN_SLOTS; i++) {
            if (LsConfig.sharesSlot(i) && !ItemStack.matches(player.getInventory().getItem(i), pool.items[i])) {
                // Copies, never references: one instance must not sit in two inventories.
                player.getInventory().setItem(i, pool.items[i].copy());
                menuDirty = true;
            }
        }
        for (int i = 0; i < SharedPool.EQUIPMENT_SLOTS.length; i++) {
            if (LsConfig.sharesEquipment(i)) {
                EquipmentSlot slot = SharedPool.EQUIPMENT_SLOTS[i];
                if (!ItemStack.matches(player.getItemBySlot(slot), pool.equipment[i])) {
                    player.setItemSlot(slot, pool.equipment[i].copy());
                    menuDirty = true;
                }
            }
        }
        if (LsConfig.shareEnderChest) {
            PlayerEnderChestContainer chest = player.getEnderChestInventory();
            int size = Math.min(SharedPool.ENDER_SLOTS, chest.getContainerSize());
            for (int i = 0; i < size; i++) {
                if (!ItemStack.matches(chest.getItem(i), pool.ender[i])) {
                    chest.setItem(i, pool.ender[i].copy());
                    menuDirty = true;
                }
            }
        }
        if (LsConfig.shareEffects) {
            applyEffects(pool, player);
        }

        // This is set after effects, since adding an effect can change absorption. The pool's
        // value has to be the one left in place.
        if (LsConfig.shareAbsorption && player.getAbsorptionAmount() != pool.absorption) {
            player.setAbsorptionAmount(pool.absorption);
        }

        // Only resend the menu when a slot actually changed.
        if (menuDirty) {
            // The open menu is resent only when a slot changed, so the client sees the slots that
            // were written.
            player.containerMenu.broadcastChanges();
        }

        // The baseline is read back from the player after writing. Any value the player capped,
        // such as health above their own maximum, becomes the reference, so next tick's delta does
        // not count the cap as a change.
        applied.group = group;
        applied.health = player.getHealth();
        applied.absorption = player.getAbsorptionAmount();
        applied.food = player.getFoodData().getFoodLevel();
        applied.saturation = player.getFoodData().getSaturationLevel();
        applied.xp = Xp.totalPoints(player);
    }

    /**
     * Flashes the damage indicator on a player the group just lost health to. Suppressed where
     * their own hit was seen this tick, so a real hit never shows twice.
     */
    private static void showSharedHit(ServerPlayer player, String group, Applied applied) {
        // A cooldown of 10 ticks allows at most one shared flash every half second per player.
        if (!LsConfig.damageFeedback || applied.hurtCooldown > 0 || HURT_THIS_TICK.contains(player.getUUID())) {
            return;
        }
        DamageSource source = LAST_DAMAGE.get(group);
        // No hit recorded for the group this tick: fall back to a generic source.
        if (source == null) {
            source = player.damageSources().generic();
        }
        player.level().broadcastDamageEvent(player, source);
        applied.hurtCooldown = HURT_FEEDBACK_COOLDOWN;
    }

    /** Copies of the player's effects of the shared kinds only. */
    private static List<MobEffectInstance> sharedEffectsOf(ServerPlayer player) {
        List<MobEffectInstance> shared = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (LsConfig.sharesEffect(effect.getEffect())) {
                shared.add(new MobEffectInstance(effect));
            }
        }
        return shared;
    }

    /** Does this player already carry exactly the shared effects? */
    private static boolean hasEffects(ServerPlayer player, List<MobEffectInstance> wanted) {
        if (sharedEffectsOf(player).size() != wanted.size()) {
            return false;
        }
        for (MobEffectInstance effect : wanted) {
            MobEffectInstance mine = player.getEffect(effect.getEffect());
            if (mine == null || mine.getAmplifier() != effect.getAmplifier()) {
                return false;
            }
        }
        return true;
    }

    private static void applyEffects(SharedPool pool, ServerPlayer player) {
        if (hasEffects(player, pool.effects)) {
            return;
        }
        // Remove shared effects the pool does not hold, then add the ones the player lacks.
        for (MobEffectInstance live : sharedEffectsOf(player)) {
            boolean keep = false;
            for (MobEffectInstance want : pool.effects) {
                if (want.getEffect().equals(live.getEffect()) && want.getAmplifier() == live.getAmplifier()) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                player.removeEffect(live.getEffect());
            }
        }
        for (MobEffectInstance want : pool.effects) {
            // The pool may still hold kinds that the config no longer shares. These are skipped.
            if (!LsConfig.sharesEffect(want.getEffect())) {
                continue;
            }
            MobEffectInstance mine = player.getEffect(want.getEffect());
            if (mine == null || mine.getAmplifier() != want.getAmplifier()) {
                // The copy carries the pool's duration, not the player's own.
                player.addEffect(new MobEffectInstance(want));
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // Shared death.
    // -------------------------------------------------------------------------------------------

    private static void settleDeath(SharedPool pool) {
        // The pending death is cleared before anything else, so it is settled only once.
        SharedPool.PendingDeath death = pool.pendingDeath;
        pool.pendingDeath = null;
        if (server == null || death == null) {
            return;
        }

        // A null uuid means the pool's health ran out; otherwise a single member died.
        boolean drained = death.uuid() == null;
        // A drained pool always wipes the group. A single member's death wipes it only when
        // shareDeath is set.
        boolean wipe = drained || LsConfig.shareDeath;

        // Items and experience are only lost while keepInventory is off.
        boolean dropped = !server.overworld().getGameRules().get(GameRules.KEEP_INVENTORY);
        if (dropped && LsConfig.sharesAnyItems()) {
            pool.clearItems();
        }
        if (dropped && LsConfig.shareExperience) {
            pool.xp = 0;
        }
        pool.dirty = true;
        // After a single death without shareDeath, the survivors live on. Their baselines are
        // dropped, so the emptied pool is written over their slots instead of reading them back.
        if (!wipe) {
            for (ServerPlayer survivor : membersOf(pool.group)) {
                APPLIED.remove(survivor.getUUID());
            }
            return;
        }

        // When the pool drained, the first member keeps what they carry.
        List<ServerPlayer> doomed = membersOf(pool.group);
        // Only the keeper's death drops the shared gear. Every other member is stripped first so
        // the same items are not dropped once per member.
        ServerPlayer keeper = drained && !doomed.isEmpty() ? doomed.get(0) : null;
        for (ServerPlayer player : doomed) {
            if (dropped && player != keeper) {
                stripForDeath(player);
            }
            // Baselines are dropped before the kills, so no stale values survive into the next
            // life.
            APPLIED.remove(player.getUUID());
        }

        // Keeps onDeath from arming another shared death for every kill below.
        wiping = true;
        // The finally block resets the flag even if a kill throws, so later deaths are still
        // counted.
        try {
            for (ServerPlayer player : doomed) {
                kill(player);
            }
        } finally {
            wiping = false;
        }
        // Vitals and effects reset after a wipe. Items are left alone: they were cleared above
        // when dropped, and kept when keepInventory is on.
        pool.health = 20f;
        pool.absorption = 0f;
        pool.food = 20f;
        pool.saturation = 5f;
        pool.effects.clear();

        // After a drain the keeper is named. Otherwise the member who died is named. If the pool
        // drained with nobody online, no one is named and no message is sent.
        String faller = drained ? (keeper != null ? keeper.getGameProfile().name() : null) : death.name();
        if (LsConfig.announceSharedDeath && faller != null && !doomed.isEmpty() && !LsConfig.sharedDeathMessage.isBlank()) {
            String message = LsConfig.sharedDeathMessage
                    .replace("{player}", faller)
                    .replace("{group}", pool.group);
            server.getPlayerList().broadcastSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED), false);
        }
    }

    /**
     * Empties the shared slots without dropping anything, and clears the player's experience when
     * experience is shared.
     */
    private static void stripForDeath(ServerPlayer player) {
        boolean stripped = false;
        for (int i = 0; i < SharedPool.MAIN_SLOTS; i++) {
            if (LsConfig.sharesSlot(i)) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
                stripped = true;
            }
        }
        for (int i = 0; i < SharedPool.EQUIPMENT_SLOTS.length; i++) {
            if (LsConfig.sharesEquipment(i)) {
                player.setItemSlot(SharedPool.EQUIPMENT_SLOTS[i], ItemStack.EMPTY);
                stripped = true;
            }
        }
        if (stripped) {
            player.containerMenu.broadcastChanges();
        }
        if (LsConfig.shareExperience) {
            player.setExperienceLevels(0);
            player.setExperiencePoints(0);
            // Levels and points alone do not cover the total counter, so it is cleared as well.
            player.totalExperience = 0;
        }
    }

    /** Kills a player for a shared death. */
    private static void kill(ServerPlayer player) {
        DamageSource source = player.damageSources().genericKill();
        // A hit can be refused, for example because of invulnerability. When that happens, health
        // is set to zero and death is forced.
        if (!player.hurtServer(player.level(), source, Float.MAX_VALUE)) {
            // The hit was refused: force the death.
            LOGGER.warn("{} refused a shared death - forcing it", player.getGameProfile().name());
            player.setHealth(0f);
            player.die(source);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Grouping.
    // -------------------------------------------------------------------------------------------

    /** Whether this player takes part in sharing. */
    public static boolean participates(ServerPlayer player) {
        if (player.hasDisconnected() || player.isDeadOrDying()) {
            return false;
        }
        if (LsConfig.excludeSpectators && player.isSpectator()) {
            return false;
        }
        if (LsConfig.excludeCreative && player.isCreative()) {
            return false;
        }
        return !LsConfig.isExempt(player.getGameProfile().name(), player.getUUID().toString());
    }

    /**
     * The pool a player draws from: one for the whole server, or one per scoreboard team.
     */
    public static String groupOf(ServerPlayer player) {
        if (!LsConfig.useScoreboardTeams) {
            return SERVER_GROUP;
        }
        PlayerTeam team = player.getTeam();
        // The prefix keeps a team name from colliding with the server or teamless groups.
        return team == null ? TEAMLESS_GROUP : "team-" + team.getName();
    }

    /** The participating online players of a group. */
    public static List<ServerPlayer> membersOf(String group) {
        List<ServerPlayer> members = new ArrayList<>();
        if (server == null) {
            return members;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (participates(player) && group.equals(groupOf(player))) {
                members.add(player);
            }
        }
        return members;
    }

    // -------------------------------------------------------------------------------------------
    // Commands.
    // -------------------------------------------------------------------------------------------

    /**
     * Makes {@code player}'s current state the pool for their group. Every member gets it on the
     * next tick.
     *
     * @return the group that was adopted
     */
    public static String adoptFrom(ServerPlayer player) {
        String group = groupOf(player);
        SharedPool pool = poolFor(group);
        pool.adopt(player);
        // Baselines are dropped so the members' current gear is not read as a delta against the
        // adopted pool. The next tick overwrites them instead.
        for (ServerPlayer member : membersOf(group)) {
            APPLIED.remove(member.getUUID());
        }
        return group;
    }

    /**
     * Drops the last-applied values so the next tick writes the pool onto every participating
     * player afresh.
     *
     * @return how many players it covers
     */
    public static int resync() {
        if (server == null) {
            return 0;
        }
        int count = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (participates(player)) {
                APPLIED.remove(player.getUUID());
                count++;
            }
        }
        return count;
    }

    /** Drops the last-applied values for one player. */
    public static void forget(String name) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                APPLIED.remove(player.getUUID());
            }
        }
    }

    /** The pool for a group, if one has been started. */
    public static SharedPool peek(String group) {
        return POOLS.get(group);
    }

    // -------------------------------------------------------------------------------------------
    // Persistence.
    // -------------------------------------------------------------------------------------------

    private static SharedPool poolFor(String group) {
        SharedPool pool = POOLS.get(group);
        if (pool == null) {
            pool = new SharedPool(group);
            // When nothing loads, the pool stays unseeded, and the first group to sync it seeds
            // it.
            if (server != null && pool.load(SharedPool.fileFor(poolDir(), group), server.registryAccess())) {
                // A pool saved while drained would otherwise wipe the group on its first sync.
                if (pool.health <= 0f) {
                    pool.health = 20f;
                }
                LOGGER.info("Loaded the '{}' pool", group);
            }
            POOLS.put(group, pool);
        }
        return pool;
    }

    /** A subdirectory of the level root, not a DataStorage key. */
    private static Path poolDir() {
        // Requires a running server. Every caller checks that server is not null first.
        return server.getWorldPath(LevelResource.ROOT).resolve("livesshared");
    }

    private static void savePool(SharedPool pool) {
        if (server == null) {
            return;
        }
        pool.save(SharedPool.fileFor(poolDir(), pool.group), server.registryAccess());
    }

    /** Writes every dirty pool now. Called on shutdown and on autosave. */
    public static void saveAll() {
        if (server == null) {
            return;
        }
        for (SharedPool pool : POOLS.values()) {
            if (pool.dirty) {
                savePool(pool);
            }
        }
    }
}
