package com.belvatix.hearth;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.BoilerBlockEntity;
import com.belvatix.blockentity.BurningBoxBlockEntity;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.PrimitiveFurnaceBlockEntity;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A bellows.
 * <p>
 * Each tick it blows, it runs one extra tick of the fire it faces — a furnace, a burning box or a
 * primitive furnace — so the fire works faster without the bellows knowing what it feeds. Air
 * comes from hand pumping or from a rotation shaft.
 */
public class BellowsBlockEntity extends BlockEntity implements RotationNode, InfoProvider {

    /**
     * Which fire was already fanned on which game time, so one tick never fans a fire twice.
     * Weak on the key, so removed block entities drop out by themselves.
     */
    private static final Map<BlockEntity, Long> BLOWN_AT = new WeakHashMap<>();

    /** Ticks of hand-pumped blowing still queued. */
    private int blast;

    /** Rotation received from the shaft; each blow spends 4. */
    private int wind;

    /** How many extra ticks this bellows has given a fire. */
    private long blownTicks;

    public BellowsBlockEntity(BlockPos pos, BlockState state) {
        super(HearthBlocks.BELLOWS_ENTITY.get(), pos, state);
    }

    /** Ticks of hand-pumped blowing still queued. */
    public int queued() {
        return blast;
    }

    /** How many extra ticks this bellows has given a fire. */
    public long blownTicks() {
        return blownTicks;
    }

    /**
     * Queues 20 ticks of blowing, or nothing when that would take the queue past 60.
     *
     * @return whether the pump did anything.
     */
    public boolean pump(@Nullable Player player) {
        // Three pumps fill the queue to 60 ticks; a fourth is refused until at least 20 ticks have
        // been used.
        if (blast + 20 > 60)
            return false;
        blast += 20;
        // Pumping by hand tires the player a little.
        if (player != null && !player.getAbilities().instabuild)
            player.causeFoodExhaustion(0.05f);
        if (level != null)
            level.playSound(null, worldPosition, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.6f, 0.6f);
        setChanged();
        return true;
    }

    /** The way the nozzle points. */
    public Direction facing() {
        return getBlockState().getValue(BellowsBlock.FACING);
    }

    /**
     * The fire a bellows would fan at this position: a lit furnace with no burning box beneath it,
     * a burning box with neither a furnace nor a boiler above it, or a lit primitive furnace;
     * otherwise null.
     */
    public static @Nullable BlockEntity fire(ServerLevel level, BlockPos at) {
        BlockEntity target = level.getBlockEntity(at);
        return switch (target) {
            // A furnace with a burning box below it is left out, and so is a box under a furnace
            // or boiler, so neither block of such a stack is fanned.
            case AbstractFurnaceBlockEntity furnace
                    when furnace.litTimeRemaining > 0
                        && !(level.getBlockEntity(at.below()) instanceof BurningBoxBlockEntity) -> furnace;
            case BurningBoxBlockEntity box
                    when box.burnTime() > 0
                        && !(level.getBlockEntity(at.above()) instanceof AbstractFurnaceBlockEntity)
                        && !(level.getBlockEntity(at.above()) instanceof BoilerBlockEntity) -> box;
            case PrimitiveFurnaceBlockEntity oven when oven.getBlockState().getValue(MachineBlock.LIT) -> oven;
            case null, default -> null;
        };
    }

    /** Drives the shaft network, then blows on pumped air first and shaft wind second. */
    public void serverTick(ServerLevel level) {
        // Each bellows ticks the rotation network from its own position.
        RotationNet.get(level).tick(level, worldPosition);
        boolean blowing = false;
        // Pumped air is spent first, so shaft wind stays banked while the queue lasts.
        if (blast > 0) {
            blast--;
            blowing = true;
        } else if (wind >= 4) {
            wind -= 4;
            blowing = true;
        }
        if (blowing)
            blow(level);
        // Saves once a second rather than on every change to blast or wind.
        if (level.getGameTime() % 20L == 0L)
            setChanged();
    }

    private void blow(ServerLevel level) {
        BlockPos at = worldPosition.relative(facing());
        BlockEntity target = fire(level, at);
        if (target == null)
            return;
        long now = level.getGameTime();
        // A fire is fanned at most once per game tick, however many bellows face it.
        if (Long.valueOf(now).equals(BLOWN_AT.get(target)))
            return;
        // The fire is marked before ticking, so a paused machine still uses up this tick's
        // fanning.
        BLOWN_AT.put(target, now);
        if (target instanceof MachineBlockEntity machine) {
            // A paused machine takes the blow with no extra tick, and blownTicks does not rise.
            if (machine.paused())
                return;
            machine.serverTick(level);
        } else {
            BlockState state = level.getBlockState(at);
            // Vanilla fires have no serverTick here, so the ticker from their block state is run
            // instead.
            @SuppressWarnings("unchecked")
            BlockEntityTicker<BlockEntity> ticker = state.getTicker(level, (BlockEntityType<BlockEntity>) target.getType());
            if (ticker == null)
                return;
            ticker.tick(level, at, state, target);
        }
        blownTicks++;
        // Flames show on about one blow in eight, 0.55 blocks from the fire's centre toward the
        // bellows.
        if (level.getRandom().nextInt(8) == 0) {
            Direction f = facing();
            level.sendParticles(ParticleTypes.FLAME,
                    at.getX() + 0.5 - f.getStepX() * 0.55, at.getY() + 0.4,
                    at.getZ() + 0.5 - f.getStepZ() * 0.55, 2, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /**
     * Asks for exactly one blow's worth of rotation, and only when it would be used at once.
     */
    @Override
    public int wants() {
        // Draws shaft power only while out of air and facing a burning fire.
        if (level instanceof ServerLevel server && blast <= 0 && wind < 4
                && fire(server, worldPosition.relative(facing())) != null)
            return 4;
        return 0;
    }

    @Override
    public void receive(int rp) {
        // Negative input is ignored, and wind is capped at 8, two blows' worth.
        wind = Math.min(wind + Math.max(0, rp), 8);
    }

    @Override
    public void addInfo(List<Component> lines) {
        // Queued ticks are rounded up to whole seconds: 21 ticks show as 2.
        lines.add(Component.translatable(blast > 0
                ? "message.belvatix.bellows_blowing" : "message.belvatix.bellows_still",
                (blast + 19) / 20));
        if (level instanceof ServerLevel server && fire(server, worldPosition.relative(facing())) == null)
            lines.add(Component.translatable("message.belvatix.bellows_no_fire"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        blast = input.getIntOr("blast", 0);
        wind = input.getIntOr("wind", 0);
        blownTicks = input.getLongOr("blown", 0L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("blast", blast);
        output.putInt("wind", wind);
        output.putLong("blown", blownTicks);
    }
}
