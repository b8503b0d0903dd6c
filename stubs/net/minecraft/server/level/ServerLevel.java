// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel {

    private final GameRules gameRules = new GameRules();

    /** Host side: every entity a hurt flash was sent for, in order, as the clients would see them. */
    public final List<LivingEntity> damageEvents = new ArrayList<>();

    /** Host side: every stack dropped on the ground, in order. */
    public final List<ItemStack> droppedItems = new ArrayList<>();

    public GameRules getGameRules() {
        return gameRules;
    }

    public void broadcastDamageEvent(LivingEntity entity, DamageSource source) {
        damageEvents.add(entity);
    }
}
