/*
 * Runs an MV machine that stores up to 400,000 EU and, through apply, pays a weather's EU cost to
 * set the level's clear, rain and thunder timers for 12000 ticks. The Weather enum ties each
 * weather to a consumable item and a cost, and of maps a stack back to its weather or null. The
 * static set writes the timers and flags straight into the level's WeatherData, so it needs no
 * controller instance. Each tick only checks overvoltage and lights the block when the buffer
 * could pay for CLEAR.
 */
package com.belvatix.blockentity;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.WeatherData;

import org.jspecify.annotations.Nullable;

public class WeatherControllerBlockEntity extends TieredMachineBlockEntity {
    public static final int DURATION = 12000; // 10 minutes
    /**
     * Enough for four CLEAR or RAIN changes, or one THUNDER plus one other.
     */
    public static final long CAPACITY = 400_000;

    /**
     * The consumable and EU each weather costs: thunder the most.
     */
    public enum Weather {
        CLEAR(Items.SUNFLOWER, 100_000),
        RAIN(Items.WATER_BUCKET, 100_000),
        THUNDER(Items.GUNPOWDER, 250_000);

        public final Item consumable;
        public final int eu;

        Weather(Item consumable, int eu) {
            this.consumable = consumable;
            this.eu = eu;
        }

        /**
         * Returns the first weather whose consumable matches the stack, or null for any other
         * item, including an empty stack.
         */
        public static @Nullable Weather of(ItemStack stack) {
            for (Weather weather : values())
                if (stack.is(weather.consumable)) return weather;
            return null;
        }
    }

    public WeatherControllerBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.WEATHER_CONTROLLER.get(), pos, state, 0, VoltageTier.MV);
    }

    /**
     * The cast loses nothing, since 400,000 fits in an int.
     */
    @Override
    protected int capacity() { return (int)CAPACITY; }

    /**
     * Sets the weather for 10 minutes, paid for with stored EU.
     */
    public Component apply(ServerLevel level, Weather weather) {
        // When useEnergy reports too little stored EU, the weather is left as it is and the
        // message gives the cost and the current energy.
        if (!useEnergy(weather.eu))
            return Component.translatable("message.belvatix.weather_needs_eu", weather.eu, energy);
        set(level, weather);
        setChanged();
        // Locale.ROOT keeps the key suffix ("clear", "rain", "thunder") the same under any system
        // locale.
        return Component.translatable("message.belvatix.weather_set." + weather.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Fills the energy buffer.
     */
    public void chargeForTesting() {
        // Sets the buffer straight to capacity, bypassing any charging.
        energy = capacity();
    }

    public static void set(ServerLevel level, Weather weather) {
        WeatherData data = level.getWeatherData();
        // CLEAR sets only the clear timer; RAIN sets only the rain timer and the raining flag;
        // THUNDER sets the rain and thunder timers and both flags.
        data.setClearWeatherTime(weather == Weather.CLEAR ? DURATION : 0);
        data.setRainTime(weather == Weather.CLEAR ? 0 : DURATION);
        data.setThunderTime(weather == Weather.THUNDER ? DURATION : 0);
        data.setRaining(weather != Weather.CLEAR);
        data.setThundering(weather == Weather.THUNDER);
        // Marks the weather data as changed so it gets saved.
        data.setDirty();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // When this returns true the tick ends before the lit state is updated.
        if (explodeIfOvervolted(level)) return;
        // CLEAR and RAIN both cost 100,000, so lit means either can be paid for, while THUNDER may
        // still need more.
        setLit(energy >= Weather.CLEAR.eu);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.weather_controller_info"));
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    @Override public int[] getSlotsForFace(Direction side) { return new int[0]; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }
    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }
}
