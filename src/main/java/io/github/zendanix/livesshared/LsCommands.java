/*
 * Builds the /livesshared command tree and its /ls alias, then runs each subcommand against the
 * static settings in LsConfig and the groups kept by PoolManager. Status is open to anyone and
 * reports on the caller's group, or on the server group from a console. Set, exempt, reload,
 * resync and adopt need gamemaster permission. Switching a share toggle or enabled from off to on,
 * and adopt, copy a participating player's state into their group's pool. Handlers return 1 on
 * success and 0 on refusal, while resync returns the number of players it pushed to.
 */
package io.github.zendanix.livesshared;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The /livesshared commands (alias: /ls). */
public final class LsCommands {

    private LsCommands() {
    }

    /**
     * Only a suggestion list; the option argument is a free word, so set still has to reject
     * unknown names itself.
     */
    private static final SuggestionProvider<CommandSourceStack> OPTIONS = (ctx, builder) -> {
        for (String name : LsConfig.TOGGLES) builder.suggest(name);
        return builder.buildFuture();
    };

    /** Offered after {@code /ls exempt}: online names first, then anyone already exempt. */
    private static final SuggestionProvider<CommandSourceStack> PLAYERS = (ctx, builder) -> {
        // The player argument is a plain word, not an entity selector, so listing exempt names
        // lets an offline player be un-exempted.
        for (String name : ctx.getSource().getServer().getPlayerNames()) builder.suggest(name);
        for (String name : LsConfig.exemptPlayers) builder.suggest(name);
        return builder.buildFuture();
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root itself executes status, so a bare /livesshared reports. Each requires hides its
        // subcommand from players below gamemaster level.
        LiteralArgumentBuilder<CommandSourceStack> command =
                Commands.literal("livesshared")
                        .executes(ctx -> status(ctx.getSource()))
                        .then(Commands.literal("status")
                                .executes(ctx -> status(ctx.getSource())))
                        .then(Commands.literal("set")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("option", StringArgumentType.word())
                                        .suggests(OPTIONS)
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> set(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "option"),
                                                        BoolArgumentType.getBool(ctx, "value"))))))
                        .then(Commands.literal("exempt")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(ctx -> listExempt(ctx.getSource()))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(PLAYERS)
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> exempt(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "player"),
                                                        BoolArgumentType.getBool(ctx, "value"))))))
                        .then(Commands.literal("reload")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(ctx -> reload(ctx.getSource())))
                        .then(Commands.literal("resync")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(ctx -> resync(ctx.getSource())))
                        .then(Commands.literal("adopt")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> adopt(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))));

        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(command);
        // The alias redirects to the registered node, so it inherits every subcommand and
        // permission check; the node must be registered first. A redirect does not carry the
        // node's own executes, so the bare alias gets it too.
        dispatcher.register(Commands.literal("ls").executes(ctx -> status(ctx.getSource())).redirect(node));
    }

    // ----- status -------------------------------------------------------

    private static int status(CommandSourceStack source) {
        // getPlayer gives null when the source is not a player, such as the console, and then the
        // server group is reported.
        ServerPlayer player = source.getPlayer();
        String group = player != null ? PoolManager.groupOf(player) : PoolManager.SERVER_GROUP;

        source.sendSuccess(() -> Component.literal("Lives Shared")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(LsConfig.enabled ? " - on" : " - off (nothing is shared)")
                        .withStyle(LsConfig.enabled ? ChatFormatting.GREEN : ChatFormatting.RED)),
                false);

        List<String> shared = new ArrayList<>();
        for (String toggle : LsConfig.TOGGLES) {
            // Skips toggles without the share prefix, such as enabled, and the inventory parts,
            // which are reported inside the shareInventory entry instead.
            if (!toggle.startsWith("share") || LsConfig.INVENTORY_PARTS.contains(toggle)) continue;
            // LsConfig.get returns a Boolean, and TRUE.equals treats a null result as off.
            if (!Boolean.TRUE.equals(LsConfig.get(toggle))) continue;
            if (toggle.equals("shareInventory")) {
                // Say which parts are on, not just "inventory".
                List<String> parts = new ArrayList<>();
                for (String part : LsConfig.INVENTORY_PARTS) {
                    if (Boolean.TRUE.equals(LsConfig.get(part))) parts.add(label(part));
                }
                if (parts.isEmpty()) continue; // shareInventory on but every part off
                // With every part on this reads just inventory; with only the part labelled main
                // on it reads inventory(main).
                shared.add(parts.size() == LsConfig.INVENTORY_PARTS.size()
                        ? "inventory" : "inventory(" + String.join("+", parts) + ")");
            } else {
                shared.add(label(toggle));
            }
        }
        source.sendSuccess(() -> Component.literal(
                        "Shared: " + (shared.isEmpty() ? "nothing" : String.join(", ", shared)))
                .withStyle(ChatFormatting.GRAY), false);

        // The pool may be absent for this group; absent and unseeded both give the not-seeded
        // line.
        SharedPool pool = PoolManager.peek(group);
        int members = PoolManager.membersOf(group).size();
        if (pool == null || !pool.seeded) {
            source.sendSuccess(() -> Component.literal(
                            "Group '" + group + "': " + members + " sharing, pool not seeded yet")
                    .withStyle(ChatFormatting.GRAY), false);
        } else {
            int items = 0;
            // Main items and equipment are counted together as item slots; only non-empty stacks
            // count.
            for (ItemStack s : pool.items) if (!s.isEmpty()) items++;
            for (ItemStack s : pool.equipment) if (!s.isEmpty()) items++;
            int ender = 0;
            for (ItemStack s : pool.ender) if (!s.isEmpty()) ender++;

            // items and ender are changed by the loops, so they cannot be captured by the message
            // lambda; these copies can.
            int slots = items;
            int enderSlots = ender;
            // Health and absorption are stored in half-hearts, so a health of 20 shows as 10.0
            // hearts.
            String absorb = LsConfig.shareAbsorption
                    ? String.format(" (+%.1f absorb)", pool.absorption / 2f) : "";
            source.sendSuccess(() -> Component.literal(String.format(
                            "Group '%s': %d sharing | %.1f hearts%s | %d food | level %d | %d item slots | %d ender slots | %d effects",
                            group, members, pool.health / 2f, absorb, pool.foodLevel(),
                            levelOf(pool.xp), slots, enderSlots, pool.effects.size()))
                    .withStyle(ChatFormatting.GRAY), false);
            // The exempt list is global, not per group, and is shown only alongside a seeded pool.
            if (!LsConfig.exemptPlayers.isEmpty()) {
                source.sendSuccess(() -> Component.literal(
                                "Exempt: " + String.join(", ", LsConfig.exemptPlayers))
                        .withStyle(ChatFormatting.GRAY), false);
            }
        }
        return 1;
    }

    /**
     * Expects a name that starts with share; two names get short words, and any other keeps its
     * remainder in lower case, so shareFoo becomes foo.
     */
    private static String label(String toggle) {
        // Strip the "share" prefix and use short words for the longer names.
        return switch (toggle.substring("share".length())) {
            case "EnderChest" -> "ender";
            case "MainInventory" -> "main";
            default -> toggle.substring("share".length()).toLowerCase(Locale.ROOT);
        };
    }

    /** Inverse of Xp.pointsForNextLevel summed up to this total. */
    private static int levelOf(int points) {
        // Walks up from level 0, subtracting each next level's cost until the rest cannot pay for
        // another. With costs of 7 and 9 for levels 0 and 1 and a cost above 4 for level 2, 20
        // points leave 13, then 4, giving level 2. Zero or negative points give 0.
        int level = 0;
        int remaining = points;
        while (remaining >= Xp.pointsForNextLevel(level)) {
            remaining -= Xp.pointsForNextLevel(level);
            level++;
        }
        return level;
    }

    // ----- set ----------------------------------------------------------

    private static int set(CommandSourceStack source, String option, boolean value) {
        // A null result means the name is not a known option; this lookup doubles as validation
        // before any write.
        Boolean previous = LsConfig.get(option);
        if (previous == null) {
            source.sendFailure(Component.literal("Unknown option '" + option + "'. Options: "
                    + String.join(", ", LsConfig.TOGGLES)));
            return 0;
        }
        LsConfig.set(option, value);
        source.sendSuccess(() -> Component.literal(option + " = " + value)
                .withStyle(ChatFormatting.GREEN), true);

        // Warns only when a part is switched on while the parent switch is off; switching a part
        // off needs no note.
        if (value && LsConfig.INVENTORY_PARTS.contains(option) && !LsConfig.shareInventory) {
            // An inventory part does nothing while its parent switch is off.
            source.sendSuccess(() -> Component.literal(
                            "Note: shareInventory is off, so no items are shared yet.")
                    .withStyle(ChatFormatting.YELLOW), false);
        }

        // Something was just switched on: take the pool from the caller if they
        // take part, otherwise explain how to pick whose state is used.
        if (value && !Boolean.TRUE.equals(previous)
                && (option.startsWith("share") || option.equals("enabled"))) {
            // Reached only on an off-to-on change, so setting a toggle that is already on leaves
            // the pool alone.
            ServerPlayer who = source.getPlayer();
            if (who != null && PoolManager.participates(who)) {
                // adoptFrom copies the caller's state into their group's pool and returns that
                // group's name for the message.
                String group = PoolManager.adoptFrom(who);
                source.sendSuccess(() -> Component.literal("The '" + group
                                + "' pool now matches you.")
                        .withStyle(ChatFormatting.GRAY), false);
            } else {
                source.sendSuccess(() -> Component.literal(
                                "The stored pool will be pushed to everyone - run"
                                        + " /livesshared adopt <player> first if the wrong life is stored.")
                        .withStyle(ChatFormatting.GRAY), false);
            }
        }
        return 1;
    }

    // ----- exempt --------------------------------------------------------

    private static int listExempt(CommandSourceStack source) {
        if (LsConfig.exemptPlayers.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Nobody is exempt.")
                    .withStyle(ChatFormatting.GRAY), false);
        } else {
            source.sendSuccess(() -> Component.literal(
                            "Exempt: " + String.join(", ", LsConfig.exemptPlayers))
                    .withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private static int exempt(CommandSourceStack source, String name, boolean exempted) {
        // setExempt returns false when the player is already in the requested state, and the
        // command then fails with 0.
        if (!LsConfig.setExempt(name, exempted)) {
            source.sendFailure(Component.literal(name + " is already " + (exempted ? "exempt" : "sharing") + "."));
            return 0;
        }
        if (exempted) {
            // Only exempting calls forget, and it goes by name, so it also works for a player who
            // is offline.
            PoolManager.forget(name);
            source.sendSuccess(() -> Component.literal(name + " no longer shares. They keep what they "
                            + "were holding - it is a copy of the group's.")
                    .withStyle(ChatFormatting.GREEN), true);
        } else {
            source.sendSuccess(() -> Component.literal(name + " shares again and will receive the pool.")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        return 1;
    }

    // ----- reload / resync / adopt ---------------------------------------

    private static int reload(CommandSourceStack source) {
        // This no-argument load is used here, while startup passes the loader's config directory;
        // the reply names config/livesshared.json.
        LsConfig.load();
        source.sendSuccess(() -> Component.literal("Reloaded config/livesshared.json")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int resync(CommandSourceStack source) {
        // The member count is also the command result, so a resync that reaches nobody returns 0.
        int members = PoolManager.resync();
        source.sendSuccess(() -> Component.literal("Re-pushed the pool to " + members
                + " player" + (members == 1 ? "" : "s"))
                .withStyle(ChatFormatting.GREEN), true);
        return members;
    }

    private static int adopt(CommandSourceStack source, ServerPlayer who) {
        // Refuses players who do not take part, so only a participant's state can become the pool.
        if (!PoolManager.participates(who)) {
            source.sendFailure(Component.literal(who.getGameProfile().name()
                    + " is not sharing right now (dead, spectating, in creative, or exempt)."));
            return 0;
        }
        String group = PoolManager.adoptFrom(who);
        source.sendSuccess(() -> Component.literal("The '" + group + "' pool now matches "
                        + who.getGameProfile().name() + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}
