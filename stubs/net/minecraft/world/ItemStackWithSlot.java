// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** A stack and the slot it sits in, as saved. */
public record ItemStackWithSlot(int slot, ItemStack stack) {

    public static final Codec<ItemStackWithSlot> CODEC = Codec.of(
            entry -> Map.of("Slot", entry.slot, "Item", ItemStack.CODEC.encode(entry.stack)),
            data -> {
                Map<?, ?> map = (Map<?, ?>) data;
                return new ItemStackWithSlot(((Number) map.get("Slot")).intValue(), ItemStack.CODEC.decode(map.get("Item")));
            });
}
