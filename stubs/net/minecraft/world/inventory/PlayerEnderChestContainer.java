// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A player's ender chest: 27 slots. */
public class PlayerEnderChestContainer {

    private final ItemStack[] items = new ItemStack[27];

    public PlayerEnderChestContainer() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
