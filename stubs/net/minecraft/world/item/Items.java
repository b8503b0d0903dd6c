// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public final class Items {

    static final Map<String, Item> BY_ID = new HashMap<>();

    /**
     * Only these five items are registered here; the game registers every item.
     */
    public static final Item AIR = register("air");
    public static final Item DIAMOND = register("diamond");
    public static final Item BREAD = register("bread");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item SHIELD = register("shield");

    private Items() {
    }

    private static Item register(String name) {
        Item item = new Item("minecraft:" + name);
        BY_ID.put(item.id(), item);
        return item;
    }
}
