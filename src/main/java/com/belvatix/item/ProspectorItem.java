package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.hazard.Fallout;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.prospect.ProspectLog;
import com.belvatix.ruins.BedrockVeins;
import com.belvatix.space.PlanetResources;
import com.belvatix.space.SpaceDestinations;
import com.belvatix.worldgen.VeinGridFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The prospector: a charged scanner that surveys a square of chunks around the player and
 * prints a report of the ore veins, fluid deposits, bedrock matter and (advanced only) fallout.
 *
 * <p>It reads the same planners the world generation uses: {@link VeinGridFeature#plan},
 * {@link FluidDeposits#at} and {@link Fallout#fallout}.
 */
public class ProspectorItem extends BatteryItem {

    /**
     * Chooses between two fixed builds: advanced is HV with a 1,600,000 buffer, reads a 9×9 chunk
     * square and reports fallout. Basic is LV with a 100,000 buffer, reads 3×3 and skips fallout.
     */
    public final boolean advanced;

    public ProspectorItem(Item.Properties properties, boolean advanced) {
        // Each scanner stacks to one. A full charge gives 1,600,000 / 20,000 = 80 advanced scans,
        // or 100,000 / 2,000 = 50 basic ones.
        super(properties.stacksTo(1), advanced ? VoltageTier.HV : VoltageTier.LV,
                advanced ? 1_600_000L : 100_000L);
        this.advanced = advanced;
    }

    /** Radius in chunks of the surveyed square. */
    public int radius() {
        // The square's side is 2r + 1: radius 4 reads 81 chunks, radius 1 reads 9.
        return advanced ? 4 : 1;
    }

    /** The charge one scan draws. */
    public int euPerScan() {
        return advanced ? 20_000 : 2_000;
    }

    /** Cooldown in ticks after a scan. */
    public int cooldown() {
        // The advanced scanner recovers faster despite costing more: 40 ticks against 100.
        return advanced ? 40 : 100;
    }

    /**
     * Everything found in a square of chunks around {@code centre}: each chunk's planned vein,
     * fluid deposit and fallout level.
     */
    public record Survey(ChunkPos centre, int radius,
            Map<ChunkPos, VeinGridFeature.Planned> veins, Map<ChunkPos, FluidDeposits.Deposit> fluids,
            Map<ChunkPos, Integer> fallout) {}

    /** The ore host the level's veins are planned against, or null where it has none. */
    public static TechMaterial.@Nullable OreHost host(Level level) {
        if (level.dimension() == Level.OVERWORLD) return TechMaterial.OreHost.OVERWORLD;
        if (level.dimension() == Level.NETHER) return TechMaterial.OreHost.NETHER;
        if (level.dimension() == Level.END) return TechMaterial.OreHost.END;
        // Other dimensions take their host from their space destination. Null, either for no
        // destination or for one without a host, makes the survey skip veins entirely.
        return SpaceDestinations.byDimension(level.dimension())
                .flatMap(d -> PlanetResources.oreHost(d.id())).orElse(null);
    }

    /** A survey that reads every chunk afresh. */
    public static Survey survey(ServerLevel level, BlockPos at, int radius, boolean withFallout) {
        // A null shared map means nothing is cached between calls.
        return survey(level, at, radius, withFallout, null);
    }

    /**
     * Reads one chunk off the generator's own planners: its vein (only where the level has an
     * ore host), the deposit under it, and its fallout when asked.
     */
    private static ChunkFind find(ServerLevel level, TechMaterial.@Nullable OreHost host, ChunkPos chunk, boolean withFallout) {
        // Fallout reads as 0 when not asked, and the survey stores only positive fallout, so such
        // chunks never show it.
        return new ChunkFind(
                host == null ? null : VeinGridFeature.plan(level, level.getSeed(), host, chunk),
                FluidDeposits.at(level, chunk),
                withFallout ? Fallout.fallout(level, chunk) : 0);
    }

    /**
     * When several surveys share one map, they must all pass the same withFallout: a cached find
     * keeps the fallout it was first read with, or 0.
     */
    public static Survey survey(ServerLevel level, BlockPos at, int radius, boolean withFallout,
            @Nullable Map<ChunkPos, ChunkFind> shared) {
        ChunkPos centre = ChunkPos.containing(at);
        TechMaterial.OreHost host = host(level);
        // Insertion order is scan order: rows of increasing z, each in increasing x. The report's
        // letters and line order depend on it.
        Map<ChunkPos, VeinGridFeature.Planned> veins = new LinkedHashMap<>();
        Map<ChunkPos, FluidDeposits.Deposit> fluids = new LinkedHashMap<>();
        Map<ChunkPos, Integer> fallout = new LinkedHashMap<>();
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                ChunkPos chunk = new ChunkPos(centre.x() + dx, centre.z() + dz);
                // With a shared map, a chunk already read is reused instead of read again.
                ChunkFind find = shared == null ? find(level, host, chunk, withFallout)
                        : shared.computeIfAbsent(chunk, c -> find(level, host, c, withFallout));
                // Only real finds are stored, so a chunk missing from a map means nothing of that
                // kind was found.
                if (find.vein() != null) veins.put(chunk, find.vein());
                if (find.deposit() != null) fluids.put(chunk, find.deposit());
                if (find.fallout() > 0) fallout.put(chunk, find.fallout());
            }
        }
        return new Survey(centre, radius, veins, fluids, fallout);
    }

    /** What one chunk holds: its planned vein, its fluid deposit, and its fallout (0 when not asked). */
    public record ChunkFind(VeinGridFeature.@Nullable Planned vein,
                             FluidDeposits.@Nullable Deposit deposit, int fallout) {}

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only plays the swing; the charge, cooldown and survey all happen on the
        // server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // Checked before spending, so the charge never drops below zero.
        if (energy(stack) < euPerScan()) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.prospector_flat", euPerScan()));
            return InteractionResult.FAIL;
        }
        // Charge and cooldown are taken before the survey runs.
        setEnergy(stack, energy(stack) - euPerScan());
        player.getCooldowns().addCooldown(stack, cooldown());
        // The advanced flag doubles as the fallout switch: only the advanced scanner reads
        // fallout.
        Survey survey = survey(server, player.blockPosition(), radius(), advanced);
        report(server, player, survey).forEach(player::sendSystemMessage);
        if (player instanceof ServerPlayer sp) {
            ProspectLog.recordSurvey(sp, server, survey);
            // The survey record has no bedrock field, so bedrock is logged from the centre and
            // radius.
            ProspectLog.recordBedrock(sp, server, survey.centre, survey.radius);
        }
        return InteractionResult.SUCCESS;
    }

    /** One colour per vein kind in the report, cycled when there are more kinds. */
    private static final ChatFormatting[] COLOURS = {
            ChatFormatting.GOLD, ChatFormatting.AQUA, ChatFormatting.GREEN, ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.RED, ChatFormatting.YELLOW, ChatFormatting.BLUE, ChatFormatting.DARK_AQUA,
            ChatFormatting.DARK_GREEN, ChatFormatting.DARK_PURPLE,
    };

    /** The chat lines of a survey: a chunk map, then one line per vein, deposit and fallout chunk. */
    public static List<Component> report(ServerLevel level, Player player, Survey survey) {
        List<Component> lines = new ArrayList<>();
        // Radius 4 gives a 9 × 9 header.
        int side = 2 * survey.radius + 1;
        lines.add(Component.translatable("message.belvatix.prospector_header", side, side)
                .withStyle(ChatFormatting.WHITE));

        // The map: one cell per chunk, the player's cell in brackets, a dot where no vein is,
        // and a vein's letter in its colour. Letters are assigned by first appearance.
        List<OreVein> kinds = new ArrayList<>();
        // Kinds are lettered in scan order, so 'A' is the first vein met from the lowest z row,
        // lowest x.
        for (VeinGridFeature.Planned plan : survey.veins.values()) {
            if (!kinds.contains(plan.vein())) kinds.add(plan.vein());
        }
        for (int dz = -survey.radius; dz <= survey.radius; dz++) {
            MutableComponent row = Component.literal(" ");
            for (int dx = -survey.radius; dx <= survey.radius; dx++) {
                ChunkPos chunk = new ChunkPos(survey.centre.x() + dx, survey.centre.z() + dz);
                VeinGridFeature.Planned plan = survey.veins.get(chunk);
                boolean here = dx == 0 && dz == 0;
                // -1 only where the chunk has no vein; every stored vein is in kinds, since kinds
                // is built from the same values.
                int column = plan == null ? -1 : kinds.indexOf(plan.vein());
                if (column >= 0) {
                    row.append(Component.literal(here ? "[" + letter(column) + "]" : " " + letter(column) + " ")
                            .withStyle(COLOURS[column % COLOURS.length], ChatFormatting.BOLD));
                } else {
                    row.append(Component.literal(here ? "[+]" : " · ")
                            .withStyle(here ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
                }
            }
            lines.add(row);
        }
        if (survey.veins.isEmpty()) {
            lines.add(Component.translatable("message.belvatix.prospector_no_veins").withStyle(ChatFormatting.GRAY));
        }
        // One line per vein chunk: its letter, name, distinct ores, centre and distance.
        for (var entry : survey.veins.entrySet()) {
            VeinGridFeature.Planned plan = entry.getValue();
            int column = kinds.indexOf(plan.vein());
            List<String> seen = new ArrayList<>();
            MutableComponent ores = Component.empty();
            for (String ore : plan.vein().ores()) {
                if (seen.contains(ore)) continue;
                if (!seen.isEmpty()) ores.append(", ");
                seen.add(ore);
                ores.append(Component.translatable("material.belvatix." + ore));
            }
            BlockPos c = plan.centre();
            // Horizontal distance only: the vein centre is moved to the player's Y first. For
            // example, a centre 30 east and 40 south gives 50. The result is truncated.
            int distance = (int) Math.sqrt(player.blockPosition()
                    .distSqr(new BlockPos(c.getX(), player.getBlockY(), c.getZ())));
            lines.add(Component.literal(letter(column) + " ")
                    .withStyle(COLOURS[column % COLOURS.length], ChatFormatting.BOLD)
                    .append(Component.translatable("message.belvatix.prospector_vein",
                            Component.translatable("vein.belvatix." + plan.vein().id),
                            ores, c.getX(), c.getZ(), c.getY(), distance)
                            .withStyle(ChatFormatting.GRAY)));
        }
        // Fluids are not in the map: one line each, with the remaining amount appended.
        for (var entry : survey.fluids.entrySet()) {
            ChunkPos chunk = entry.getKey();
            lines.add(Component.translatable("message.belvatix.prospector_fluid",
                            Component.translatable("deposit.belvatix." + entry.getValue().kind().id),
                            entry.getValue().rate(), chunk.getMiddleBlockX(), chunk.getMiddleBlockZ())
                    .append(com.belvatix.machine.FluidDeposits.remainingNote(level, chunk))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        // Bedrock lines are appended here, between the fluid and fallout lines.
        BedrockVeins.prospect(level, survey.centre, survey.radius, lines);
        for (var entry : survey.fallout.entrySet()) {
            ChunkPos chunk = entry.getKey();
            lines.add(Component.translatable("message.belvatix.prospector_fallout", entry.getValue(),
                            chunk.getMiddleBlockX(), chunk.getMiddleBlockZ())
                    .withStyle(ChatFormatting.GREEN));
        }
        return lines;
    }

    private static String letter(int index) {
        // Letters wrap after 26: index 26 is 'A' again.
        return String.valueOf((char) ('A' + index % 26));
    }
}
