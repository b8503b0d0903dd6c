// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.scores.PlayerTeam;

/** A player on the stand-in server: health, food, items, effects and experience, and the messages sent to them. */
public class ServerPlayer extends LivingEntity {

    private final MinecraftServer server;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final FoodData foodData = new FoodData();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    /** Host side: the text of every message sent to this player, in order. */
    public final List<String> messages = new ArrayList<>();
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    private float health = 20f;
    private float maxHealth = 20f;
    private float absorptionAmount;
    private GameType gameMode = GameType.SURVIVAL;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        this.server = server;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.id();
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0f, maxHealth);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /** Host side: stands for the player's max-health attribute. */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        setHealth(health);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float absorptionAmount) {
        this.absorptionAmount = Math.max(0f, absorptionAmount);
    }

    public boolean isDeadOrDying() {
        return health <= 0f;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    /**
     * Always stores the instance in place of any effect of the same kind and returns true, unlike
     * the game, which merges it with a running effect and refuses effects the entity cannot take.
     */
    public boolean addEffect(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public void setExperienceLevels(int level) {
        experienceLevel = level;
    }

    /** Sets the progress into the current level, in points. */
    public void setExperiencePoints(int points) {
        experienceProgress = points / (float) getXpNeededForNextLevel();
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        // Returns true even when the mode is unchanged, unlike the game, which returns false in
        // that case.
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public PlayerTeam getTeam() {
        return server.getScoreboard().getPlayersTeam(gameProfile.name());
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    /** Absorption takes the hit first, then health; at no health the player dies. A dead player takes no hit. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying()) {
            return false;
        }
        // The full amount lands with no armour, enchantment or invulnerability check, so creative
        // players take hits here, unlike in the game.
        float absorbed = Math.min(absorptionAmount, amount);
        absorptionAmount -= absorbed;
        setHealth(health - (amount - absorbed));
        // The blocked flag is always false, since this stub has no shield blocking.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount - absorbed, false);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Without keepInventory the items and equipment are dropped and the experience is lost. */
    public void die(DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!level().getGameRules().get(GameRules.KEEP_INVENTORY)) {
            for (int i = 0; i < 36; i++) {
                drop(inventory.getItem(i));
            }
            equipment.values().forEach(this::drop);
            inventory.clearContent();
            equipment.clear();
            experienceLevel = 0;
            experienceProgress = 0f;
            totalExperience = 0;
        }
    }

    private void drop(ItemStack stack) {
        if (!stack.isEmpty()) {
            level().droppedItems.add(stack);
        }
    }

    /** Takes over what a respawned player keeps from their previous body. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode = that.gameMode;
        maxHealth = that.maxHealth;
        enderChestInventory = that.enderChestInventory;
        if (keepEverything || level().getGameRules().get(GameRules.KEEP_INVENTORY)) {
            inventory.replaceWith(that.inventory);
            equipment.putAll(that.equipment);
            experienceLevel = that.experienceLevel;
            experienceProgress = that.experienceProgress;
            totalExperience = that.totalExperience;
        }
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        // An operator always gets level 4 here, unlike the game, where each op's level comes from
        // the ops list and may be lower.
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(gameProfile) ? 4 : 0);
    }
}
