// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.Map;

/** A count of one item. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    public static final Codec<ItemStack> CODEC = Codec.of(
            stack -> Map.of("id", stack.item.id(), "count", stack.count),
            data -> {
                Map<?, ?> map = (Map<?, ?>) data;
                return new ItemStack(Items.BY_ID.get((String) map.get("id")), ((Number) map.get("count")).intValue());
            });

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /** Same item and count; any two empty stacks match. */
    public static boolean matches(ItemStack a, ItemStack b) {
        // Stacks here carry no components, so only the item and the count are compared.
        return a.getItem() == b.getItem() && a.getCount() == b.getCount();
    }
}
