package com.belvatix.machine;

import com.belvatix.blockentity.MonsterRepellatorBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.item.TechToolItem;
import com.belvatix.tool.ToolKind;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Machine-related game events.
 *
 * <p>Repellator guard: natural hostile spawns are blocked inside a repellator's radius
 * at the mob-spawn SPAWN-PLACEMENT check, before the mob ever exists on the server.
 * Only natural selection and chunk generation are guarded; spawners, spawn eggs,
 * summons and commands spawn with other reasons and pass straight through.
 *
 * <p>Descaling: a hammer, shift+right-clicked on a scaled boiler, descales it with a
 * grindstone's sound and costs the hammer some durability. Any other interaction is
 * left untouched.
 */
@EventBusSubscriber(modid = "belvatix")
public final class MachineEvents {

    /**
     * Not instantiable; the handlers are static and are picked up through the subscriber
     * annotation.
     */
    private MachineEvents() {}

    /** Does a spawn at this category and reason get blocked inside a repellator's
     *  radius? Natural and worldgen spawns only; everything else is unguarded. The
     *  pure decision, kept testable without the event. */
    public static boolean repels(MobCategory category, EntitySpawnReason reason) {
        // Both parts must hold, so a monster from a spawner or egg, or a non-monster spawning
        // naturally, gives false.
        return category == MobCategory.MONSTER
                && (reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION);
    }

    /** Block the spawn by failing the placement result, BEFORE the mob exists. A monster
     *  category at the two provenances only: the repellator's promise, not a blanket ban. */
    @SubscribeEvent
    static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        // The cheap category check runs first, so the repellator lookup happens only for spawns
        // that could be blocked.
        if (repels(event.getEntityType().getCategory(), event.getSpawnType())
                && MonsterRepellatorBlockEntity.guarded(event.getLevel().getLevel(), event.getPos())) {
            // In every other case the result is not touched here.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /** The item tag {@code #belvatix:tools/hammer}. */
    private static final TagKey<Item> HAMMERS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("belvatix", "tools/hammer"));

    /** The one decider for "is this a hammer": the tag, or a tech tool of the hammer kind. */
    public static boolean isHammer(ItemStack stack) {
        // Either test is enough, so a tech hammer needs no tag entry and a tagged item needs no
        // tool kind.
        return stack.is(HAMMERS)
                || (stack.getItem() instanceof TechToolItem tool && tool.kind == ToolKind.HAMMER);
    }

    /** Descale on shift+right-click with a hammer on a boiler that has scale. Any other
     *  interaction is untouched. Cancelled on both sides so the client drops its
     *  use-animation prediction; only the server, that actually descaled, makes the
     *  sound and the durability hit. */
    @SubscribeEvent
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        // Without shift, or with any other item, the click goes on as a normal use.
        if (!player.isSecondaryUseActive() || !isHammer(stack)) return;
        // No descaling during a remote-access probe.
        if (RemoteAccess.isProbe()) return;
        // A boiler with no scale returns before cancelling, so the hammer's normal right-click
        // still happens.
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof Scaled boiler) || boiler.scale() <= 0) return;
        if (!event.getLevel().isClientSide()) {
            boiler.descale();
            // Each descale costs 8 durability, which may break the hammer.
            stack.hurtAndBreak(8, player, event.getHand());
            // A null player sends the sound to everyone nearby, the clicker included.
            event.getLevel().playSound(null, event.getPos(), SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.8F, 0.8F);
            player.sendOverlayMessage(Component.translatable("message.belvatix.descaled"));
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
