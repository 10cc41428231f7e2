package com.belvatix.api;

import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ProcessKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Entry points of the Techy Techy API.
 */
public final class TechyApi {
    public static final String MOD_ID = "belvatix";

    /**
     * A Techy Techy machine at the given position, seen from {@code side}.
     *
     * @return the machine, or {@code null} if there is none there
     */
    public static @Nullable TechyMachine machine(Level level, BlockPos pos, @Nullable Direction side) {
        // A null side asks for the machine without a facing, as isTechyMachine does.
        return level.getCapability(TechyCapabilities.MACHINE, pos, side);
    }

    /** Whether the block at {@code pos} is a Techy Techy machine, looked up without a side. */
    public static boolean isTechyMachine(Level level, BlockPos pos) {
        return machine(level, pos, null) != null;
    }

    /**
     * Every recipe type identifier Techy Techy registers, for recipe viewers and lookup tools.
     */
    public static List<Identifier> recipeTypes() {
        List<Identifier> ids = new ArrayList<>();
        // The order is fixed: process kinds first, then advanced processes, then knapping last.
        for (ProcessKind kind : ProcessKind.values()) {
            ids.add(Identifier.fromNamespaceAndPath(MOD_ID, kind.recipeName));
        }
        for (AdvancedProcess kind : AdvancedProcess.values()) {
            ids.add(Identifier.fromNamespaceAndPath(MOD_ID, kind.recipeName));
        }
        ids.add(Identifier.fromNamespaceAndPath(MOD_ID, "knapping"));
        // An immutable copy, so callers cannot change the returned list.
        return List.copyOf(ids);
    }

    // ── Mechanical rotation ─────────────────────────────────────────────────────

    private static final List<RotationBridge> ROTATION_BRIDGES = new CopyOnWriteArrayList<>();

    /**
     * Register a {@link RotationBridge}. Bridges are asked in registration order, first non-null wins,
     * and nothing is cached.
     */
    public static void registerRotationBridge(RotationBridge bridge) {
        // A null bridge is rejected here, so the lookup loop never calls find on null.
        ROTATION_BRIDGES.add(Objects.requireNonNull(bridge));
    }

    /**
     * What the block at {@code pos} offers rotation through: own capability first, then the registered
     * bridges (only when the position is loaded). {@code null} if nothing recognises the block.
     */
    public static @Nullable RotationSource rotationSource(ServerLevel level, BlockPos pos, Direction side) {
        RotationSource source = level.getCapability(TechyCapabilities.ROTATION_SOURCE, pos, side);
        // The machine's own capability always wins. Bridges are only asked for loaded positions,
        // so an unloaded spot returns null without reading its block state.
        if (source != null || ROTATION_BRIDGES.isEmpty() || !level.isLoaded(pos)) return source;

        BlockState state = level.getBlockState(pos);
        // The block entity is only fetched when the state declares one; bridges get null
        // otherwise.
        BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        for (RotationBridge bridge : ROTATION_BRIDGES) {
            source = bridge.find(level, pos, state, blockEntity, side);
            if (source != null) {
                return source;
            }
        }
        return null; // no bridge recognised the block
    }

    private TechyApi() {}
}
