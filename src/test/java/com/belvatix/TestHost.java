package com.belvatix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Main;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The host started once for every test, with its client part, as the README's start with --client does it (the mod's
 * registries are global), and its console, which runs lines as a player and operator would type them.
 */
public final class TestHost {
    private static ServerConsole console;

    private TestHost() {}

    public static synchronized ServerConsole console() {
        if (console == null) {
            try {
                console = Main.start(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return console;
    }

    /** Runs console lines and returns what they printed. */
    public static String run(String... lines) {
        ServerConsole host = console();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) host.run(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    public static ServerLevel level() {
        return console().player().level();
    }

    public static ServerPlayer player() {
        return console().player();
    }

    /** How many of an item the player carries. */
    public static int count(String itemId) {
        int n = 0;
        for (ItemStack stack : player().getInventory()) {
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(itemId)) n += stack.getCount();
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T blockEntity(int x, int y, int z) {
        return (T) level().getBlockEntity(new BlockPos(x, y, z));
    }
}
