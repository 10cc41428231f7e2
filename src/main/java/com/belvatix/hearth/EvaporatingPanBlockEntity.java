package com.belvatix.hearth;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.energy.Sunlight;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.HeatAcceptor;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/**
 * An evaporating pan: its water dries off under a bright open sky or with heat, and salty water
 * leaves salt dust behind, to be taken out by hand.
 */
public class EvaporatingPanBlockEntity extends BlockEntity implements HeatAcceptor, InfoProvider {

    /**
     * Holds 4000 mB of the fluids allowed by accepts, and any change to the contents runs
     * changed().
     */
    private final FluidTank tank = new FluidTank(4000, EvaporatingPanBlockEntity::accepts, true, false, this::changed);

    /** Sunny ticks counted toward the next millibucket dried. */
    private int sunTicks;

    /** Salty water dried since the last salt, in millibuckets; salt water counts double. */
    private int dried;

    /** Salt dust waiting in the pan, at most 16. */
    private int salt;

    public EvaporatingPanBlockEntity(BlockPos pos, BlockState state) {
        super(HearthBlocks.EVAPORATING_PAN_ENTITY.get(), pos, state);
    }

    /** What the pan holds: fresh water, sea water and salt water. */
    static boolean accepts(Fluid fluid) {
        return fluid.isSame(Fluids.WATER)
                || fluid.isSame(ModFluids.get(FluidKind.SEA_WATER))
                || fluid.isSame(ModFluids.get(FluidKind.SALT_WATER));
    }

    public FluidTank tank() {
        return tank;
    }

    /** Salt dust waiting in the pan. */
    public int salt() {
        return salt;
    }

    public static Item saltDust() {
        return ModItems.MATERIAL_ITEMS.get(Materials.SALT).get(Form.DUST).get();
    }

    /**
     * Whether the water in the pan carries salt: sea water and salt water always, any other water
     * when the pan stands in an ocean or beach biome.
     */
    public boolean salty() {
        // An empty pan is never salty, whatever the biome.
        if (tank.amount() <= 0)
            return false;
        if (tank.fluid().isSame(ModFluids.get(FluidKind.SEA_WATER)) || tank.fluid().isSame(ModFluids.get(FluidKind.SALT_WATER)))
            return true;
        return level != null && (level.getBiome(worldPosition).is(BiomeTags.IS_OCEAN)
                || level.getBiome(worldPosition).is(BiomeTags.IS_BEACH));
    }

    public void serverTick(ServerLevel level) {
        // The sun only dries the pan in bright, dry weather under an open sky.
        boolean outdoors = Sunlight.bright(level) && level.canSeeSky(worldPosition.above())
                && !level.isRainingAt(worldPosition.above());
        sunTick(level, outdoors);
        if (level.getGameTime() % 20L == 0L) {
            setChanged();
            if (tank.amount() > 0 && level.getRandom().nextInt(3) == 0 && sunTicks > 0)
                level.sendParticles(ParticleTypes.CLOUD, worldPosition.getX() + 0.5, worldPosition.getY() + 0.4,
                        worldPosition.getZ() + 0.5, 1, 0.25, 0.02, 0.25, 0.005);
        }
    }

    /** Every third sunny tick dries one millibucket, while the pan wants heat. */
    public void sunTick(ServerLevel level, boolean sunny) {
        // Three sunny ticks dry 1 mB, so a full 4000 mB pan takes 12000 sunny ticks. Sun is not
        // banked while the pan wants no heat.
        if (sunny && wantsHeat() && ++sunTicks >= 3) {
            sunTicks = 0;
            dry(1);
        }
    }

    // ---- HeatAcceptor ----

    /** Heat is of use while there is water and room for more salt. */
    @Override
    public boolean wantsHeat() {
        // Once salt reaches 16, all drying stops and the water stays until the salt is taken.
        return tank.amount() > 0 && salt < 16;
    }

    /** Each unit of heat dries one millibucket. */
    @Override
    public void acceptHeat() {
        if (wantsHeat())
            dry(1);
    }

    private void dry(int mb) {
        // Saltiness is read before draining, because draining the last millibucket empties the
        // tank and salty() would then be false.
        boolean saltWater = salty();
        boolean brine = tank.fluid().isSame(ModFluids.get(FluidKind.SALT_WATER));
        // The amount actually drained may be less than asked for, and only that amount counts
        // toward salt.
        int gone = tank.drain(mb);
        if (saltWater) {
            // Salt water yields salt twice as fast as other salty water.
            dried += brine ? gone * 2 : gone;
            // Once salt is full, leftover dried water is kept toward later salt.
            while (dried >= 1000 && salt < 16) {
                dried -= 1000;
                salt++;
            }
        }
        changed();
    }

    /** Takes out all the salt at once; empty when there is none. */
    public ItemStack takeSalt() {
        if (salt <= 0)
            return ItemStack.EMPTY;
        ItemStack out = new ItemStack(saltDust(), salt);
        salt = 0;
        changed();
        return out;
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // 0 empty, 1 water, 2 salt left behind.
            int content = tank.amount() > 0 ? 1 : salt > 0 ? 2 : 0;
            BlockState state = getBlockState();
            if (state.hasProperty(EvaporatingPanBlock.CONTENT)
                    && state.getValue(EvaporatingPanBlock.CONTENT) != content)
                level.setBlock(worldPosition, state.setValue(EvaporatingPanBlock.CONTENT, content), Block.UPDATE_ALL);
        }
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(tank));
        if (tank.amount() > 0)
            lines.add(Component.translatable(salty() ? "message.belvatix.pan_salty" : "message.belvatix.pan_fresh"));
        lines.add(Component.translatable("message.belvatix.pan_salt", salt, 16));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Salt is dropped when the block is removed and then zeroed, so it cannot drop twice.
        if (level != null && salt > 0)
            Block.popResource(level, pos, new ItemStack(saltDust(), salt));
        salt = 0;
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        SimpleFluidContent content = components.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        // An empty or missing component leaves the tank as it is.
        if (!content.isEmpty())
            tank.setContents(content.getFluid(), content.getAmount());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only a pan holding fluid writes the component, so empty pans carry none.
        if (tank.amount() > 0)
            components.set(ModDataComponents.FLUID_CONTENT.get(),
                    SimpleFluidContent.copyOf(new FluidStack(tank.fluid(), tank.amount())));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // Missing keys load as zero.
        super.loadAdditional(input);
        tank.deserialize(input.childOrEmpty("tank"));
        sunTicks = input.getIntOr("sun", 0);
        dried = input.getIntOr("dried", 0);
        salt = input.getIntOr("salt", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
        output.putInt("sun", sunTicks);
        output.putInt("dried", dried);
        output.putInt("salt", salt);
    }
}
