// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    HEAD, CHEST, LEGS, FEET, OFFHAND
}
