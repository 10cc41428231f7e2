/*
 * Turns swarm modules into energy each tick and caps the draw at what the linked dynamos can still
 * take. The tick measures the dynamos' free room and converts it to a number of modules at 32,768
 * energy each. It claims that many from the swarm, the pinned one or the server's, and feeds the
 * result into the dynamos. Output and the modules drawn are recomputed from zero every tick, and
 * status reads them back.
 */
package com.belvatix.megastructure;

import com.belvatix.TechyConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Controller of the Swarm Receiver: claims energy from the {@link StellarSwarm} and feeds it into the
 *  linked dynamos, capped by the room they have free. */
public class SwarmReceiverBlockEntity extends MegaControllerBlockEntity {

    /**
     * Reset to 0 at the start of each tick, so a tick with no work reads as idle.
     */
    private int output;
    private double drawn;
    private StellarSwarm.@org.jspecify.annotations.Nullable State pinned;

    public SwarmReceiverBlockEntity(BlockPos pos, BlockState state) {
        super(MegaBlocks.SWARM_RECEIVER_ENTITY.get(), pos, state, MegaBlocks.SWARM_RECEIVER_PATTERN.get());
    }

    /** See {@link SwarmLaunchSiteBlockEntity#pinSwarm}. */
    public void pinSwarm(StellarSwarm.@org.jspecify.annotations.Nullable State swarm) {
        pinned = swarm;
    }

    public StellarSwarm.State swarm(ServerLevel level) {
        return pinned != null ? pinned : StellarSwarm.of(level.getServer());
    }

    /** Energy generated this tick. */
    public int output() {
        return output;
    }

    /** Collector modules drawn this tick. */
    public double drawn() {
        return drawn;
    }

    @Override
    public void serverTick(ServerLevel level) {
        output = 0;
        drawn = 0;
        if (tickStructure(level)) {
            long room = TechyConfig.fuelFor(dynamoRoom(level));
            // Take only what the dynamos can hold.
            double wanted = Math.min(2048.0, room / 32768.0);
            if (wanted > 0) {
                // The swarm may return less than was asked for, and the output below is based on
                // what it actually returned.
                drawn = swarm(level).claim(StellarSwarm.now(level.getServer()), wanted);
                // For example, drawing 1.5 modules gives floor(49,152) = 49,152, which is then
                // clamped to the room.
                output = (int) Math.min(room, Math.floor(drawn * 32768.0));
                if (output > 0) {
                    fillDynamos(level, com.belvatix.TechyConfig.generated(output));
                }
            }
        }
        if (structure.isFormed()) {
            // With no output, a dynamo with no free room is reported as OUTPUT_FULL, and any other
            // case as NO_FUEL.
            structure.setIdleReason(output > 0
                    ? com.belvatix.multiblock.IdleReason.WORKING
                    : dynamoRoom(level) <= 0
                        ? com.belvatix.multiblock.IdleReason.OUTPUT_FULL
                        : com.belvatix.multiblock.IdleReason.NO_FUEL);
        }
        setLit(output > 0);
        changedIfSaved();
    }

    @Override
    public @org.jspecify.annotations.Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        return output > 0
                ? Component.translatable("message.belvatix.swarm_receiver_running", output,
                        "%.1f".formatted(drawn))
                : Component.translatable("message.belvatix.swarm_receiver_idle");
    }

    @Override
    protected void moreInfo(java.util.List<Component> lines) {
        if (level instanceof ServerLevel server) {
            com.belvatix.megastructure.StellarSwarm.State swarm = swarm(server);
            lines.add(Component.translatable("message.belvatix.swarm_size",
                    (long) Math.floor(swarm.modules(StellarSwarm.now(server.getServer())))));
            // Also shows the swarm's total launches and its floored count of lost modules.
            lines.add(Component.translatable("message.belvatix.swarm_history",
                    swarm.launched(), (long) Math.floor(swarm.lost())));
        }
    }
}
