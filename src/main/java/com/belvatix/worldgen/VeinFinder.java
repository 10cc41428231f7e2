package com.belvatix.worldgen;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.belvatix.item.ProspectorItem;
import com.belvatix.lib.Operators;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /belvatix veins nearest <vein> [radius]} - reports the nearest
 * planned centre of a vein type. The search walks outward over the vein-chunk
 * cells (one cell per 3x3 chunks) and asks {@link VeinGridFeature#plan} for
 * each cell's vein. The {@code veins} literal is operator-gated.
 */
@EventBusSubscriber(modid = "belvatix")
public final class VeinFinder {

    /** Default search radius, in vein cells - a cell is a 3x3 chunk block. */
    public static final int DEFAULT_CELLS = 16;
    /** Largest search radius, in vein cells. */
    public static final int MAX_CELLS = 64;

    private VeinFinder() {
    }

    /**
     * Registers {@code /belvatix veins nearest <vein> [radius]} - the
     * {@code veins} literal is operator-gated once; the leaves inherit it.
     */
    @SubscribeEvent
    static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("belvatix")
            .then(Commands.literal("veins").requires(Operators::isOperator)
                .then(Commands.literal("nearest")
                    .then(Commands.argument("vein", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                            Arrays.stream(OreVein.values()).map(v -> v.name().toLowerCase(Locale.ROOT)), builder))
                        .executes(ctx -> find(ctx, DEFAULT_CELLS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, MAX_CELLS))
                            .executes(ctx -> find(ctx, IntegerArgumentType.getInteger(ctx, "radius"))))))));
    }

    /**
     * Returns 0 on every failure path and Command.SINGLE_SUCCESS once a centre is reported, so the
     * result counts as one success at most.
     */
    private static int find(CommandContext<CommandSourceStack> ctx, int cells) {
        CommandSourceStack source = ctx.getSource();
        // Suggestions are the enum names in lower case, so they are upper-cased with Locale.ROOT
        // to match the constants whatever the server's default locale.
        String raw = StringArgumentType.getString(ctx, "vein").toUpperCase(Locale.ROOT);
        OreVein vein;
        try {
            vein = OreVein.valueOf(raw);
        } catch (IllegalArgumentException unknown) {
            source.sendFailure(Component.translatable("command.belvatix.veins.unknown",
                raw.toLowerCase(Locale.ROOT)));
            return 0;
        }
        ServerLevel level = source.getLevel();
        // The block the source stands in, rounded down. Its Y only matters for the reported
        // distance, where it is then cancelled out.
        BlockPos from = BlockPos.containing(source.getPosition());
        VeinGridFeature.Planned found = nearest(level, from, vein, cells);
        // Null covers three cases: no matching vein within the radius, a level with no ore host,
        // or a vein of another host.
        if (found == null) {
            source.sendFailure(Component.translatable("command.belvatix.veins.none", vein.displayName, cells));
            return 0;
        }
        BlockPos at = found.centre();
        // The target is given the source's own Y, so this is horizontal distance, truncated to
        // whole blocks. From (0, 64, 0) to a centre at (30, -20, 40), it reports 50.
        int distance = (int) Math.sqrt(from.distSqr(new BlockPos(at.getX(), from.getY(), at.getZ())));
        source.sendSuccess(() -> Component.translatable("command.belvatix.veins.found",
            vein.displayName, at.getX(), at.getY(), at.getZ(), distance), false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The nearest planned centre of {@code vein} within {@code cells} vein-grid
     * cells of {@code from}, by horizontal distance - or {@code null} when the
     * level has no ore host or the vein belongs to another host.
     *
     * <p>The walk stops once no block of the next ring can be nearer than the
     * best hit so far: the centre lies anywhere inside its cell, so the nearest
     * ring is not always the nearest centre.</p>
     *
     * @param from  the search origin; block Y is ignored
     * @param cells the search radius; clamped to {@link #MAX_CELLS}
     */
    public static VeinGridFeature.@Nullable Planned nearest(ServerLevel level, BlockPos from,
                                                            OreVein vein, int cells) {
        TechMaterial.OreHost host = ProspectorItem.host(level);
        if (host == null || vein.host != host) {
            return null;
        }
        // A negative radius becomes 0, which searches only the cell the origin stands in.
        cells = Math.clamp(cells, 0, MAX_CELLS);
        ChunkPos here = ChunkPos.containing(from);
        // floorDiv keeps negative chunks in the right cell: chunks -1 to -3 are cell -1 and chunk
        // -4 is cell -2. Plain division would put chunk -1 in cell 0.
        int cellX = Math.floorDiv(here.x(), 3);
        int cellZ = Math.floorDiv(here.z(), 3);
        VeinGridFeature.Planned best = null;
        long bestDistance = Long.MAX_VALUE;
        // The walk ends after ring `cells` or once the ring's nearest block is no closer than the
        // best hit, whichever comes first. bestDistance is re-read every pass, so a better hit
        // found later moves the limit.
        for (int ring = 0; ring <= cells && (best == null || ringGap(ring, from, cellX, cellZ) < bestDistance); ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only the square's border belongs to this ring. Ring 0 is the single origin
                    // cell.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue; // the rings in between were walked already
                    }
                    // Each cell maps to its middle chunk, the one isVeinChunk accepts. Cell 2 maps
                    // to chunk 7 and cell -1 to chunk -2.
                    ChunkPos chunk = new ChunkPos((cellX + dx) * 3 + 1, (cellZ + dz) * 3 + 1);
                    VeinGridFeature.Planned plan = VeinGridFeature.plan(level, level.getSeed(), host, chunk);
                    if (plan == null || plan.vein() != vein) {
                        continue;
                    }
                    // Long arithmetic keeps the squares from overflowing int at large coordinates.
                    long ddx = plan.centre().getX() - from.getX();
                    long ddz = plan.centre().getZ() - from.getZ();
                    // A strict comparison, so on a tie the hit found first stays: the earlier
                    // ring, then the lower dx, then the lower dz.
                    if (ddx * ddx + ddz * ddz < bestDistance) {
                        bestDistance = ddx * ddx + ddz * ddz;
                        best = plan;
                    }
                }
            }
        }
        return best;
    }

    /** The squared horizontal distance from the origin to the nearest block of a ring. */
    private static long ringGap(int ring, BlockPos from, int cellX, int cellZ) {
        long gap = Math.min(
            Math.min(from.getX() - ((cellX - ring + 1) * 48L - 1), (cellX + ring) * 48L - from.getX()),
            Math.min(from.getZ() - ((cellZ - ring + 1) * 48L - 1), (cellZ + ring) * 48L - from.getZ()));
        gap = Math.max(gap, 0);
        return gap * gap;
    }
}
