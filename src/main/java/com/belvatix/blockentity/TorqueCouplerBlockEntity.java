package com.belvatix.blockentity;

import com.belvatix.api.RotationSource;
import com.belvatix.api.TechyApi;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.TorqueCouplerBlock;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A torque coupler's brain: a rotation node that takes its front neighbor's
 * rotation offer, converts it at the configured ratio, and relays back to the
 * neighbor its share of what was drawn.
 */
public class TorqueCouplerBlockEntity extends BlockEntity implements RotationNode {

    /** The front neighbor, or null while nothing rotational stands there. */
    private @Nullable RotationSource source;
    /** The front neighbor is worth looking up again. */
    private boolean stale = true;
    /** The position the capability listener is registered at. */
    private @Nullable BlockPos listening;
    /** This tick's haul: what the neighbor offered, and the converted offer. */
    private int taken;
    private int passed;
    /** What was actually drawn this tick. */
    private int drawn;
    /** Neighbor lookups made so far. */
    private long lookups;

    public TorqueCouplerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.TORQUE_COUPLER_ENTITY.get(), pos, state);
    }

    /** Lets the rotation net settle this position. */
    public void serverTick(ServerLevel level) {
        // Settling is done by the rotation net for this position.
        RotationNet.get(level).tick(level, worldPosition);
    }

    /** Marks the front neighbor for a fresh lookup. */
    public void sourceChanged() {
        stale = true;
    }

    /** The converted pass-through rate for a given intake, capped at 256. */
    public static int convert(int rp) {
        if (rp <= 0) {
            return 0;
        }
        double rate = TechyBalance.get(TechyBalance.Key.ROTATION_COUPLER);
        // Floored and capped at 256. With a ratio of 0.5, an intake of 100 gives 50.
        return (int) Math.min(256.0, Math.floor(rp * rate));
    }

    // ------------------------------------------------------------------
    // RotationNode

    @Override
    public int offer() {
        // Offers nothing on the client or with no level.
        if (!(level instanceof ServerLevel server)) {
            return 0;
        }
        if (stale) {
            look(server);
        }
        // Negative offers from the neighbor count as 0.
        taken = source == null ? 0 : Math.max(0, source.rotationOffer());
        passed = convert(taken);
        return passed;
    }

    @Override
    public void drawn(int rp) {
        drawn = rp;
        if (source == null) {
            return;
        }
        // Relays the draw back in proportion, rounded up and capped at what was taken.
        source.rotationDrawn(passed <= 0 ? 0 : (int) Math.min(taken, Math.ceil((double) rp * taken / passed)));
    }

    // ------------------------------------------------------------------

    private void look(ServerLevel level) {
        // Cleared before the lookup, so a listener firing afterward still marks the neighbor stale
        // again.
        stale = false;
        lookups++;
        Direction input = getBlockState().getValue(TorqueCouplerBlock.FACING);
        BlockPos front = worldPosition.relative(input);
        // Registers only when the front position changes, so listeners do not pile up at one spot.
        if (!front.equals(listening)) {
            listening = front;
            // The listener drops itself once the coupler is removed or listens elsewhere.
            level.registerCapabilityListener(front, () -> {
                if (!isRemoved() && front.equals(listening)) {
                    stale = true;
                    return true;
                }
                return false;
            });
        }
        source = TechyApi.rotationSource(level, front, input.getOpposite());
    }

    public boolean hasSource() {
        return source != null;
    }

    public long lookups() {
        return lookups;
    }

    public int passed() {
        return passed;
    }

    public Component statusLine() {
        if (source == null) {
            return Component.translatable("message.belvatix.torque_coupler_no_source");
        }
        return Component.translatable("message.belvatix.torque_coupler_status",
            taken, passed, drawn);
    }
}
