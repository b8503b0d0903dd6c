// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A player's 36 item slots: 0-8 the hotbar, 9-35 the rows above it. */
public class Inventory {

    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        clearContent();
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public void replaceWith(Inventory other) {
        System.arraycopy(other.items, 0, items, 0, items.length);
    }
}
