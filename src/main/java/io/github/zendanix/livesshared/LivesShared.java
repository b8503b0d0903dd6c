/*
 * Hooks the mod into the Fabric server at load time: the config is read from the loader's config
 * directory, then each callback forwards to a static PoolManager method, so PoolManager holds all
 * pool state. Lifecycle, connection, respawn, death, damage and tick events reach it only through
 * these lambdas, and the command tree is handed to LsCommands.
 */
package io.github.zendanix.livesshared;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

/** Entry point. Wires the game's events into {@link PoolManager}. */
public class LivesShared implements ModInitializer {

    public static final String MOD_ID = "livesshared";

    @Override
    public void onInitialize() {
        LsConfig.load(FabricLoader.getInstance().getConfigDir());

        ServerLifecycleEvents.SERVER_STARTED.register(PoolManager::onServerStarted);
        // The server argument is dropped; onServerStopping takes nothing.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> PoolManager.onServerStopping());

        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> PoolManager.onJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> PoolManager.onLeave(handler.player));

        // The fresh player entity created by the respawn is passed, not the old one, together with
        // the alive flag unchanged.
        ServerPlayerEvents.AFTER_RESPAWN.register(
                (oldPlayer, newPlayer, alive) -> PoolManager.onRespawn(newPlayer, alive));

        // Only player deaths matter to the pool.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Non-player deaths never reach PoolManager.
            if (entity instanceof ServerPlayer player) {
                PoolManager.onDeath(player);
            }
        });

        // Record the damage source of every hit a player takes.
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (entity, source, baseDamage, damage, blocked) -> {
                    if (entity instanceof ServerPlayer player) {
                        PoolManager.noteDamage(player, source);
                    }
                });

        // Runs once per server tick, after the tick's world updates.
        ServerTickEvents.END_SERVER_TICK.register(PoolManager::tick);

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> LsCommands.register(dispatcher));

        PoolManager.LOGGER.info("Lives Shared loaded");
    }
}
