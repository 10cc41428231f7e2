// Stand-in for the host: the game's own fluids (empty, water, lava), registered under minecraft:.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid WATER;
    public static final FlowingFluid LAVA;
    /**
     * The game's Fluids declares the flowing water and lava fields public; here only this package
     * can read them.
     */
    static final FlowingFluid FLOWING_WATER;
    static final FlowingFluid FLOWING_LAVA;

    static {
        FluidType water = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water")
                .density(1000).viscosity(1000).temperature(300));
        // This lava type sets no light level, whereas NeoForge's lava type gives 15.
        FluidType lava = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava")
                .density(3000).viscosity(6000).temperature(1300));
        Host[] waters = Host.pair(water, true);
        Host[] lavas = Host.pair(lava, false);
        WATER = register("water", waters[0]);
        FLOWING_WATER = register("flowing_water", waters[1]);
        LAVA = register("lava", lavas[0]);
        FLOWING_LAVA = register("flowing_lava", lavas[1]);
    }

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(id), fluid);
        return fluid;
    }

    private static final class Empty extends Fluid {
        @Override
        protected boolean isEmpty() {
            return true;
        }

        @Override
        public FluidType getFluidType() {
            return EMPTY_TYPE;
        }
    }

    private static final FluidType EMPTY_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));

    // Water or lava, still or flowing.
    private static final class Host extends FlowingFluid {
        private final FluidType type;
        private final boolean water;
        private Host source;
        private Host flowing;

        private Host(FluidType type, boolean water) {
            this.type = type;
            this.water = water;
        }

        static Host[] pair(FluidType type, boolean water) {
            Host still = new Host(type, water);
            Host moving = new Host(type, water);
            still.source = moving.source = still;
            still.flowing = moving.flowing = moving;
            return new Host[] {still, moving};
        }

        @Override
        public Fluid getSource() {
            return source;
        }

        @Override
        public Fluid getFlowing() {
            return flowing;
        }

        @Override
        public FluidType getFluidType() {
            return type;
        }

        @Override
        public Item getBucket() {
            return water ? Items.WATER_BUCKET : Items.LAVA_BUCKET;
        }
    }
}
