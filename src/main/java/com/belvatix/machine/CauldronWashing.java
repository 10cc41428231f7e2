package com.belvatix.machine;

import com.belvatix.drone.RemoteAccess;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Cauldron washing: a crushed ore used on, or dropped into, a water cauldron comes out purified
 * ({@link Form#CRUSHED} to {@link Form#PURIFIED}).
 */
@EventBusSubscriber(modid = "belvatix")
public final class CauldronWashing {

    /** How often dropped items get checked, in ticks. */
    public static final int CHECK_TICKS = 10;

    private static @Nullable Map<Item, Item> washes;

    /** Crushed item to purified item, built once, lazily, from every material with both forms. */
    public static Map<Item, Item> washes() {
        if (washes == null) {
            Map<Item, Item> map = new HashMap<>();
            for (TechMaterial m : Materials.ALL) {
                if (m.hasForm(Form.CRUSHED) && m.hasForm(Form.PURIFIED)) {
                    Item crushed = item(m.itemId(Form.CRUSHED));
                    Item purified = item(m.itemId(Form.PURIFIED));
                    // An unknown id resolves to AIR, so materials missing either registered item
                    // are left out.
                    if (crushed != Items.AIR && purified != Items.AIR) map.put(crushed, purified);
                }
            }
            washes = map;
        }
        return washes;
    }

    private static Item item(String id) {
        // Ids without a namespace are read as "belvatix:" ids.
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "belvatix:" + id));
    }

    /**
     * The wash itself, shared by the right-click handler and dropped items. The cauldron loses one
     * level.
     * @return The purified stack, or null if there's nothing to wash or nothing to wash IN.
     */
    public static @Nullable ItemStack wash(Level level, BlockPos pos, ItemStack stack) {
        BlockState state = level.getBlockState(pos);
        Item purified = washes().get(stack.getItem());
        // Both checks come before any change, so a failed wash leaves the cauldron's level
        // untouched.
        if (purified == null || !state.is(Blocks.WATER_CAULDRON)) return null;

        // A cauldron at its last level becomes an empty cauldron.
        LayeredCauldronBlock.lowerFillLevel(state, level, pos);
        level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.5f, 1.2f);
        // The whole stack is washed, keeping its count, for the cost of one level.
        return new ItemStack(purified, stack.getCount());
    }

    /** Washes a dropped item standing in a water cauldron; true if it was washed. */
    public static boolean washDropped(ItemEntity dropped) {
        // Only the server washes, and the map lookup comes first so most items skip the block
        // check.
        if (!(dropped.level() instanceof ServerLevel level) || !washes().containsKey(dropped.getItem().getItem())) return false;
        ItemStack washed = wash(level, dropped.blockPosition(), dropped.getItem());
        // Replaces the dropped stack in place rather than spawning a new entity.
        if (washed != null) dropped.setItem(washed);
        return washed != null;
    }

    @SubscribeEvent
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (RemoteAccess.isProbe()) return;
        // Any other item or block falls through to normal interaction handling.
        if (!washes().containsKey(event.getItemStack().getItem())
                || !event.getLevel().getBlockState(event.getPos()).is(Blocks.WATER_CAULDRON)) return;
        // Only the server washes; the client still cancels below so both sides treat the click as
        // used.
        if (!event.getLevel().isClientSide()) {
            ItemStack washed = wash(event.getLevel(), event.getPos(), event.getItemStack());
            if (washed != null) event.getEntity().setItemInHand(event.getHand(), washed);
        }
        // Cancelling with SUCCESS stops the cauldron's own interaction and the item's use.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    static void onEntityTick(EntityTickEvent.Post event) {
        // Each item is checked every CHECK_TICKS ticks, counted from its own tickCount.
        if (event.getEntity() instanceof ItemEntity dropped && dropped.tickCount % CHECK_TICKS == 0) washDropped(dropped);
    }

    private CauldronWashing() {}
}
