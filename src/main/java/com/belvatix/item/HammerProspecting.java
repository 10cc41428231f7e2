package com.belvatix.item;

import com.belvatix.drone.RemoteAccess;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.prospect.ProspectLog;
import com.belvatix.tool.ToolKind;
import com.belvatix.tool.ToolWear;
import com.belvatix.worldgen.VeinGridFeature;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jspecify.annotations.Nullable;

/**
 * Ring rock with a hammer to hear what lies in it. Right-clicking (without sneaking)
 * a pickaxe-mineable block that is neither an ore nor a block entity listens to the
 * blocks within {@link #RADIUS}, naming the commonest ore material in earshot and
 * pinning its vein in the prospecting log. Remote probes are ignored.
 */
public final class HammerProspecting {
    /** Inspection radius, blocks. */
    public static final int RADIUS = 4;
    /** Re-listen delay, ticks. */
    public static final int COOLDOWN_TICKS = 20;
    /**
     * Any item in the hammer tool tag counts as a hammer, whatever its class.
     */
    private static final TagKey<Item> HAMMERS = TagKey.create(Registries.ITEM,
            Identifier.parse(ToolKind.HAMMER.tag()));

    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Returns before cancelling, so a remote probe's click keeps its normal effect.
        if (RemoteAccess.isProbe()) return;
        ItemStack stack = event.getItemStack();
        if (!stack.is(HAMMERS)) return;
        Player player = event.getEntity();
        BlockState rock = event.getLevel().getBlockState(event.getPos());
        // Only plain rock is listened to: sneaking, ores and block entities keep the normal click.
        if (player.isSecondaryUseActive()
                || !rock.is(BlockTags.MINEABLE_WITH_PICKAXE) || rock.hasBlockEntity() || isOre(rock)) return;
        // The click is cancelled on both sides, before the side and cooldown checks, so a rock
        // click never falls through to normal use, even on the client or while cooling down.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Past this point only the server listens; a hammer on cooldown swallows the click without
        // listening or wearing.
        if (!(event.getLevel() instanceof ServerLevel level) || player.getCooldowns().isOnCooldown(stack)) return;
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        ToolWear.use(stack, player, event.getHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);

        Result found = listen(level, event.getPos());
        if (found == null) {
            level.playSound(null, event.getPos(), SoundEvents.STONE_HIT, SoundSource.PLAYERS, 1.0f, 0.6f); // solid, dull
            player.sendOverlayMessage(Component.translatable("message.belvatix.hammer_solid"));
            return;
        }
        // blocks / 4 is integer division, capped at 8, so pitch runs from 0.8 to 1.6: 13 blocks
        // give 0.8 + 0.1 * 3 = 1.1, and 32 or more give 1.6.
        float pitch = 0.8f + 0.1f * Math.min(8, found.blocks / 4); // more ore, higher ring
        level.playSound(null, event.getPos(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7f, pitch);
        player.sendOverlayMessage(Component.translatable("message.belvatix.hammer_rings",
                Component.translatable("material.belvatix." + found.material()), found.blocks()));
        // Only a server player gets a log entry; the sound and message are sent either way.
        if (player instanceof ServerPlayer server) record(level, server, event.getPos(), found.material());
    }

    /** Listens around a point: the dominant mineral and how much of it rings in. */
    public static @Nullable Result listen(ServerLevel level, BlockPos pos) {
        Map<String, Integer> counts = new HashMap<>();
        // With RADIUS 4 this is a 9x9x9 cube of 729 cells, including the struck block.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-RADIUS, -RADIUS, -RADIUS), pos.offset(RADIUS, RADIUS, RADIUS))) {
            // Unloaded cells are skipped, so near unloaded chunks the count is lower.
            if (!level.isLoaded(at)) continue;
            String material = oreMaterial(level.getBlockState(at));
            if (material != null) counts.merge(material, 1, Integer::sum);
        }
        // An empty map gives null; between equal counts the HashMap's iteration order picks the
        // winner.
        return counts.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(entry -> new Result(entry.getKey(), entry.getValue())).orElse(null);
    }

    /** What the hammer heard: a mineral and its count in earshot. */
    public record Result(String material, int blocks) {}

    private static boolean isOre(BlockState state) {
        return oreMaterial(state) != null;
    }

    /** The material an ore block carries (`c:ores/{material}`), or null for anything else. */
    private static @Nullable String oreMaterial(BlockState state) {
        // The cheap ORES check rejects most blocks before scanning tags; only a c:ores/{id} tag
        // whose id is a known material counts, and the first one found wins.
        if (!state.is(Tags.Blocks.ORES)) return null;
        return state.getBlock().builtInRegistryHolder().tags()
                .map(tag -> tag.location())
                .filter(id -> id.getNamespace().equals("c") && id.getPath().startsWith("ores/"))
                .map(id -> id.getPath().substring("ores/".length()))
                .filter(id -> Materials.ALL.stream().map(TechMaterial::id).anyMatch(id::equals))
                .findFirst().orElse(null);
    }

    /** Pins the heard vein in the player's prospecting log, if one is near enough. */
    private static void record(ServerLevel level, ServerPlayer player, BlockPos pos, String material) {
        VeinGridFeature.Planned plan = heardVein(level, pos, material);
        if (plan == null) return;
        ProspectLog.record(player, new ProspectLog.Mark(level.dimension().identifier().toString(),
                plan.centre().getX(), plan.centre().getY(), plan.centre().getZ(),
                ProspectLog.Kind.ORE, plan.vein().name(), plan.radius()));
    }

    /** The nearest vein containing the heard material, if its centre lies within
     *  24 blocks horizontally of the listener; otherwise null. */
    public static VeinGridFeature.@Nullable Planned heardVein(ServerLevel level, BlockPos pos, String material) {
        var host = ProspectorItem.host(level);
        // Without a host no vein can be looked up, so nothing is pinned.
        if (host == null) return null;
        VeinGridFeature.Planned plan = VeinGridFeature.nearest(level, host, pos, vein -> vein.contains(material));
        if (plan == null) return null;
        // Distance is horizontal only; height is ignored. Long math keeps the squares from
        // overflowing int.
        long dx = plan.centre().getX() - pos.getX();
        long dz = plan.centre().getZ() - pos.getZ();
        long reach = 24;
        // Example: dx 20 and dz 14 give 400 + 196 = 596, above 24 * 24 = 576, so null.
        return dx * dx + dz * dz <= reach * reach ? plan : null;
    }

    private HammerProspecting() {}
}
