package com.belvatix.guide;

import com.mojang.serialization.Codec;
import com.belvatix.registry.ModItems;

import java.util.Iterator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Hands new players the guide book the first time they log in. Copies carried at a death without keepInventory are held back
 * instead of dropped, and given back on the next respawn.
 */
public final class CodexGift {
    /**
     * Registered on the mod bus in register; the holders below resolve only after that.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "belvatix");

    /** Whether the player has already been given the first guide book. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> RECEIVED = ATTACHMENTS.register(
        "received_codex", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL.fieldOf("received")).copyOnDeath().build());

    /** How many guide books were held back from a death and not yet given back. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> TO_RETURN = ATTACHMENTS.register(
        "codex_to_return", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT.fieldOf("count")).copyOnDeath().build());

    private CodexGift() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(CodexGift::onLogin);
        // Lowest priority so that listeners which cancel the death run first; onDeath then skips
        // cancelled deaths and leaves the books in place.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CodexGift::onDeath);
        // There is no keepInventory check here, so any guide book that reaches the drop list is
        // held back.
        NeoForge.EVENT_BUS.addListener(CodexGift::onDrops);
        NeoForge.EVENT_BUS.addListener(CodexGift::onRespawn);
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            giveFirstCodex(player);
        }
    }

    /** Gives the book at most once per player save, ever; returns whether this call was the one that gave it. */
    public static boolean giveFirstCodex(ServerPlayer player) {
        if (player.getData(RECEIVED)) {
            return false;
        }
        // The flag is set before giving. A book that lands on the ground still counts as given,
        // and a later login gives nothing.
        player.setData(RECEIVED, true);
        give(player, new ItemStack(ModItems.GUIDE_BOOK.get()));
        return true;
    }

    // Unless keepInventory is on, takes the guide books out of the inventory before it drops and counts them for return.
    private static void onDeath(LivingDeathEvent event) {
        // A cancelled death drops nothing, so the books stay where they are.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // With keepInventory the inventory survives the death, so there is nothing to hold back.
        if (player.level() instanceof ServerLevel level && level.getGameRules().get(GameRules.KEEP_INVENTORY)) {
            return;
        }

        Inventory inventory = player.getInventory();
        int kept = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(ModItems.GUIDE_BOOK.get())) {
                // This counts items, not stacks: stacks of 1 and 3 add 4.
                kept += stack.getCount();
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        if (kept > 0) {
            // Added to any count not yet returned, so books from an earlier death are not lost.
            player.setData(TO_RETURN, player.getData(TO_RETURN) + kept);
        }
    }

    // Any guide books still in the player's drops are removed and counted for return as well.
    private static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        int kept = 0;
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemStack stack = it.next().getItem();
            if (stack.is(ModItems.GUIDE_BOOK.get())) {
                kept += stack.getCount();
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
            }
        }
        if (kept > 0) {
            player.setData(TO_RETURN, player.getData(TO_RETURN) + kept);
        }
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            returnKept(player);
        }
    }

    public static void returnKept(ServerPlayer player) {
        int count = player.getData(TO_RETURN);
        // With nothing held back, there is nothing to give.
        if (count <= 0) {
            return;
        }
        // Zeroed before giving, so a second call can't give the books twice.
        player.setData(TO_RETURN, 0);
        give(player, new ItemStack(ModItems.GUIDE_BOOK.get(), count));
    }

    /** Straight into the inventory when there's room, onto the ground when there isn't. */
    private static void give(ServerPlayer player, ItemStack stack) {
        // add returns false when not all of it fit; what is left in the stack drops at the
        // player's feet.
        if (!player.getInventory().add(stack)) {
            Block.popResource(player.level(), player.blockPosition(), stack);
        }
    }
}
