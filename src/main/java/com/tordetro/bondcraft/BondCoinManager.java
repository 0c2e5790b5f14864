/*
 * Keeps coin balances on the server, stored per player UUID in BondCoinSavedData and mirrored to
 * each client by a sync packet. Every change goes through setBalance, which clamps at zero, stores
 * and syncs, so adds, removals, transfers and commands all keep the client copy current. register
 * wires the transfer receiver, syncs on join and respawn, and builds the /bondcraft coin command
 * tree.
 */
package com.tordetro.bondcraft;

import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class BondCoinManager {
    public static final String BALANCE_KEY = "bond_coin_balance";
    /**
     * Reuses BALANCE_KEY as the packet path, and BondCoinClient registers its receiver under this
     * same constant.
     */
    public static final class_2960 BALANCE_SYNC_PACKET_ID = new class_2960("bondcraft", BALANCE_KEY);
    public static final class_2960 TRANSFER_PACKET_ID = new class_2960("bondcraft", "bond_coin_transfer");

    private BondCoinManager() {
    }

    public static void register() {
        // Reads in the order BondCoinClient writes, UUID then long, and defers the transfer to the
        // server thread.
        ServerPlayNetworking.registerGlobalReceiver(TRANSFER_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID targetId = buf.method_10790();
            long amount = buf.readLong();
            server.execute(() -> transfer(player, targetId, amount));
        });

        // The join sync is deferred with execute, while the respawn sync targets the new player
        // entity directly; balances are keyed by UUID either way.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> syncBalance(handler.field_14140)));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> syncBalance(newPlayer));

        // Bare "coin" and "get" show the caller's own balance. Get with a player, add, remove and
        // set need permission level 2. Each of add, remove and set takes an amount of zero or
        // more, and without a player argument it applies to the command source's player.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("bondcraft")
                        .then(class_2170.method_9247("coin")
                                .executes(context -> showBalance(context.getSource(), context.getSource().method_9207()))
                                .then(class_2170.method_9247("get")
                                        .executes(context -> showBalance(context.getSource(), context.getSource().method_9207()))
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .requires(source -> source.method_9259(2))
                                                .executes(context -> showBalance(context.getSource(), class_2186.method_9315(context, "player")))))
                                .then(class_2170.method_9247("add")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0L))
                                                .executes(context -> addBalanceCommand(
                                                        context.getSource(),
                                                        context.getSource().method_9207(),
                                                        LongArgumentType.getLong(context, "amount")
                                                ))
                                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                                        .executes(context -> addBalanceCommand(
                                                                context.getSource(),
                                                                class_2186.method_9315(context, "player"),
                                                                LongArgumentType.getLong(context, "amount")
                                                        ))))
                                )
                                .then(class_2170.method_9247("remove")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0L))
                                                .executes(context -> removeBalanceCommand(
                                                        context.getSource(),
                                                        context.getSource().method_9207(),
                                                        LongArgumentType.getLong(context, "amount")
                                                ))
                                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                                        .executes(context -> removeBalanceCommand(
                                                                context.getSource(),
                                                                class_2186.method_9315(context, "player"),
                                                                LongArgumentType.getLong(context, "amount")
                                                        ))))
                                )
                                .then(class_2170.method_9247("set")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0L))
                                                .executes(context -> setBalanceCommand(
                                                        context.getSource(),
                                                        context.getSource().method_9207(),
                                                        LongArgumentType.getLong(context, "amount")
                                                ))
                                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                                        .executes(context -> setBalanceCommand(
                                                                context.getSource(),
                                                                class_2186.method_9315(context, "player"),
                                                                LongArgumentType.getLong(context, "amount")
                                                        ))))))
                        ));
    }

    /**
     * Looks up saved data through the player's method_51469 result and reads the entry for the
     * player's UUID.
     */
    public static long getBalance(class_3222 player) {
        return BondCoinSavedData.get(player.method_51469()).getBalance(player.method_5667());
    }

    public static long addBalance(class_3222 player, long amount) {
        // Zero or negative amounts change nothing and just return the current balance.
        if (amount <= 0L) {
            return getBalance(player);
        }

        long current = getBalance(player);
        // Saturates instead of overflowing. With current = Long.MAX_VALUE - 5 and amount 10, MAX -
        // current is 5, which is less than 10, so next becomes Long.MAX_VALUE.
        long next = Long.MAX_VALUE - current < amount ? Long.MAX_VALUE : current + amount;
        return setBalance(player, next);
    }

    public static boolean removeBalance(class_3222 player, long amount) {
        if (amount <= 0L) {
            // Non-positive removals report success without touching or syncing the balance.
            return true;
        }

        long current = getBalance(player);
        if (current < amount) {
            // A refused removal leaves the stored value unchanged but still resyncs the client.
            syncBalance(player);
            return false;
        }

        setBalance(player, current - amount);
        return true;
    }

    public static boolean hasEnough(class_3222 player, long amount) {
        // A read-only check; unlike removeBalance it never syncs.
        return amount <= 0L || getBalance(player) >= amount;
    }

    public static long setBalance(class_3222 player, long amount) {
        // Negative amounts are stored as zero, and the clamped value is what callers get back.
        long clamped = Math.max(0L, amount);
        BondCoinSavedData.get(player.method_51469()).setBalance(player.method_5667(), clamped);
        syncBalance(player);
        return clamped;
    }

    public static void syncBalance(class_3222 player) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeLong(getBalance(player));
        ServerPlayNetworking.send(player, BALANCE_SYNC_PACKET_ID, buf);
    }

    /**
     * Checks run in order: positive amount, not self, target online, enough funds. Each failure
     * messages the sender and resyncs the sender's balance.
     */
    private static void transfer(class_3222 sender, UUID targetId, long amount) {
        if (amount <= 0L) {
            sender.method_43496(class_2561.method_43471("message.bondcraft.transfer_invalid_amount"));
            syncBalance(sender);
            return;
        }

        if (sender.method_5667().equals(targetId)) {
            sender.method_43496(class_2561.method_43471("message.bondcraft.transfer_self"));
            syncBalance(sender);
            return;
        }

        // The target is looked up by UUID in the server's player list, and a null result is
        // reported as target not found.
        class_3222 target = sender.field_13995.method_3760().method_14602(targetId);
        if (target == null) {
            sender.method_43496(class_2561.method_43471("message.bondcraft.transfer_target_not_found"));
            syncBalance(sender);
            return;
        }

        long senderBalance = getBalance(sender);
        if (senderBalance < amount) {
            sender.method_43496(class_2561.method_43471("message.bondcraft.transfer_not_enough"));
            syncBalance(sender);
            return;
        }

        // The debit stores the pre-checked difference, then the credit goes through addBalance, so
        // the target's balance saturates at Long.MAX_VALUE. Both calls sync their own player.
        setBalance(sender, senderBalance - amount);
        addBalance(target, amount);
        sender.method_43496(class_2561.method_43469("message.bondcraft.transfer_sent", amount, target.method_7334().getName()));
        target.method_43496(class_2561.method_43469("message.bondcraft.transfer_received", amount, sender.method_7334().getName()));
    }

    private static int showBalance(class_2168 source, class_3222 player) {
        source.method_9226(() -> class_2561.method_43469(
                "message.bondcraft.coin.balance",
                player.method_7334().getName(),
                getBalance(player)
        ), false);
        // Also resyncs the inspected player's client, then returns 1 as the success count.
        syncBalance(player);
        return 1;
    }

    private static int addBalanceCommand(class_2168 source, class_3222 player, long amount) {
        long balance = addBalance(player, amount);
        source.method_9226(() -> class_2561.method_43469(
                "message.bondcraft.coin.added",
                amount,
                player.method_7334().getName(),
                balance
        ), true);
        return 1;
    }

    private static int removeBalanceCommand(class_2168 source, class_3222 player, long amount) {
        boolean removed = removeBalance(player, amount);
        // Read after the attempt, so the failure message shows the unchanged balance.
        long balance = getBalance(player);
        if (!removed) {
            source.method_9213(class_2561.method_43469(
                    "message.bondcraft.coin.not_enough",
                    player.method_7334().getName(),
                    balance
            ));
            // Returning 0 marks the command as not successful.
            return 0;
        }

        source.method_9226(() -> class_2561.method_43469(
                "message.bondcraft.coin.removed",
                amount,
                player.method_7334().getName(),
                balance
        ), true);
        return 1;
    }

    private static int setBalanceCommand(class_2168 source, class_3222 player, long amount) {
        // Reports the value setBalance returns, which is already non-negative because the
        // argument's minimum is 0.
        long balance = setBalance(player, amount);
        source.method_9226(() -> class_2561.method_43469(
                "message.bondcraft.coin.set",
                player.method_7334().getName(),
                balance
        ), true);
        return 1;
    }
}
