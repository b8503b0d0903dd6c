package io.github.zendanix.livesshared;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The pool that everyone in a lives group shares: health, absorption, food, XP, items, equipment,
 * ender chest and shared potion effects. Saved as a compressed NBT file.
 */
public final class SharedPool {

    private static final Logger LOGGER = LoggerFactory.getLogger("LivesShared");

    public static final int MAIN_SLOTS = 36;
    public static final int ENDER_SLOTS = 27;

    /** Body order of the equipment list: head, chest, legs, feet, offhand. */
    public static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.OFFHAND
    };

    public final String group;

    /** True once the pool holds state, either adopted from a player or loaded from disk. */
    public boolean seeded;

    /** Changed since the file was last written. */
    public boolean dirty;

    /** A death recorded against the pool, if any. */
    public PendingDeath pendingDeath;

    public record PendingDeath(UUID uuid, String name) {
    }

    public float health = 20f;
    public float absorption = 0f;
    public float food = 20f;
    public float saturation = 5f;
    public int xp = 0;

    public final ItemStack[] items = new ItemStack[MAIN_SLOTS];
    public final ItemStack[] equipment = new ItemStack[EQUIPMENT_SLOTS.length];
    public final ItemStack[] ender = new ItemStack[ENDER_SLOTS];
    public final List<MobEffectInstance> effects = new ArrayList<>();

    /** The hunger bar as the game shows it, 0 to 20, not the internal float. */
    public int foodLevel() {
        // The float is floored and clamped: 19.7 shows as 19, 25 as 20, -1 as 0.
        return Mth.clamp(Mth.floor(food), 0, 20);
    }

    public SharedPool(String group) {
        this.group = group;
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(equipment, ItemStack.EMPTY);
        Arrays.fill(ender, ItemStack.EMPTY);
    }

    /** Takes this player's current state as the pool's state. */
    public void adopt(ServerPlayer player) {
        health = player.getHealth();
        absorption = player.getAbsorptionAmount();
        food = player.getFoodData().getFoodLevel();
        saturation = player.getFoodData().getSaturationLevel();
        xp = Xp.totalPoints(player);
        for (int i = 0; i < MAIN_SLOTS; i++) {
            // Copies, so later changes to the player's stacks do not reach the pool.
            items[i] = player.getInventory().getItem(i).copy();
        }
        for (int i = 0; i < EQUIPMENT_SLOTS.length; i++) {
            equipment[i] = player.getItemBySlot(EQUIPMENT_SLOTS[i]).copy();
        }
        PlayerEnderChestContainer chest = player.getEnderChestInventory();
        for (int i = 0; i < ENDER_SLOTS; i++) {
            // The player's ender chest may hold fewer than ENDER_SLOTS slots; the rest of the
            // pool's slots become empty.
            ender[i] = i < chest.getContainerSize() ? chest.getItem(i).copy() : ItemStack.EMPTY;
        }
        effects.clear();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            // Only effects that the config shares are taken; the rest stay with the player alone.
            if (LsConfig.sharesEffect(effect.getEffect())) {
                effects.add(new MobEffectInstance(effect));
            }
        }
        seeded = true;
        dirty = true;
    }

    /**
     * Empties the shared inventory and equipment slots. Health, food, XP, the ender chest and
     * effects stay where they are.
     */
    public void clearItems() {
        for (int i = 0; i < items.length; i++) {
            // Slots the config does not share keep their stacks.
            if (LsConfig.sharesSlot(i)) {
                items[i] = ItemStack.EMPTY;
            }
        }
        for (int i = 0; i < equipment.length; i++) {
            if (LsConfig.sharesEquipment(i)) {
                equipment[i] = ItemStack.EMPTY;
            }
        }
        dirty = true;
    }

    public static Path fileFor(Path dir, String group) {
        // Anything outside letters, digits, dot, underscore and hyphen becomes an underscore: "red
        // team" gives "red_team.dat".
        return dir.resolve(group.replaceAll("[^a-zA-Z0-9._-]", "_") + ".dat");
    }

    /**
     * Reads the pool from disk. Returns false when the file is missing or cannot be read.
     */
    public boolean load(Path file, HolderLookup.Provider registries) {
        if (!Files.isRegularFile(file)) {
            // Returning here leaves every field and the seeded flag as they were.
            return false;
        }
        CompoundTag tag;
        try {
            tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            LOGGER.error("Failed to read {} - the '{}' pool will be seeded from the next player instead",
                    file, group, e);
            return false;
        }
        ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING, registries, tag);
        // These fallbacks match the field initialisers, so a missing key gives the same value as a
        // new pool.
        health = in.getFloatOr("Health", 20f);
        absorption = in.getFloatOr("Absorption", 0f);
        food = in.getFloatOr("Food", 20f);
        saturation = in.getFloatOr("Saturation", 5f);
        xp = in.getIntOr("Xp", 0);
        readSlots(in, "Items", items);
        readSlots(in, "Equipment", equipment);
        readSlots(in, "EnderItems", ender);
        effects.clear();
        effects.addAll(in.read("Effects", MobEffectInstance.CODEC.listOf()).orElse(List.of()));
        seeded = true;
        // Freshly loaded state matches the file, so there is nothing to write back.
        dirty = false;
        return true;
    }

    /** Writes the pool through a temporary file, so a failed write cannot leave a half-written pool behind. */
    public void save(Path file, HolderLookup.Provider registries) {
        // An unseeded pool holds only defaults, so nothing is written and an existing file is
        // never overwritten with them.
        if (!seeded) {
            return;
        }
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.putFloat("Health", health);
        out.putFloat("Absorption", absorption);
        out.putFloat("Food", food);
        out.putFloat("Saturation", saturation);
        out.putInt("Xp", xp);
        writeSlots(out, "Items", items);
        writeSlots(out, "Equipment", equipment);
        writeSlots(out, "EnderItems", ender);
        // With no effects the key is left out, and load reads its absence as an empty list.
        if (!effects.isEmpty()) {
            out.store("Effects", MobEffectInstance.CODEC.listOf(), effects);
        }
        try {
            Files.createDirectories(file.getParent());
            // The temporary file sits beside the target so the move stays in one directory and can
            // be a rename.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(out.buildResult(), tmp);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // Some filesystems refuse an atomic move onto an existing file. Fall back to a plain replace.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            dirty = false;
        } catch (IOException e) {
            // The pool stays dirty, so the next save pass picks it up again.
            LOGGER.error("Failed to save the '{}' pool to {}", group, file, e);
        }
    }

    private static void writeSlots(ValueOutput out, String key, ItemStack[] slots) {
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = out.list(key, ItemStackWithSlot.CODEC);
        for (int i = 0; i < slots.length; i++) {
            // Empty slots are left out of the list, and readSlots depends on its own pre-fill to
            // restore them.
            if (!slots[i].isEmpty()) {
                list.add(new ItemStackWithSlot(i, slots[i]));
            }
        }
    }

    private static void readSlots(ValueInput in, String key, ItemStack[] slots) {
        // Only non-empty stacks are written, so every slot is cleared first; a slot absent from
        // the file must end up empty, not keep its old stack.
        Arrays.fill(slots, ItemStack.EMPTY);
        for (ItemStackWithSlot entry : in.listOrEmpty(key, ItemStackWithSlot.CODEC)) {
            // Entries whose slot falls outside this array are dropped instead of throwing, so a
            // file written with more slots still loads.
            if (entry.slot() >= 0 && entry.slot() < slots.length) {
                slots[entry.slot()] = entry.stack();
            }
        }
    }
}
