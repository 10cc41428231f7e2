/*
 * Defines the value records and enums stored per item or per fluid, each with a codec that checks
 * its JSON fields. It registers one data map type per record against the item or fluid registry
 * and offers static lookups over them. Item lookups return null for an empty stack and otherwise
 * read the data attached to the item's registry holder. Fluid lookups first swap a flowing fluid
 * for its source, so still and flowing forms share one entry.
 */
package com.belvatix.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.lib.util.SafeCodecs;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jspecify.annotations.Nullable;

/**
 * The data map types for fuels, coolants, hazards and UU-Matter costs, with
 * their value records and codecs. The associations themselves are data.
 */
public final class TechyDataMaps {

    /** Solid boiler fuel: how long one item burns. */
    public record BoilerFuel(int burnTicks) {
        /**
         * burn_ticks is required and must be positive, so a zero or negative entry fails to
         * decode.
         */
        public static final Codec<BoilerFuel> CODEC = RecordCodecBuilder.create(i -> i.group(
                ExtraCodecs.POSITIVE_INT.fieldOf("burn_ticks").forGetter(BoilerFuel::burnTicks)
        ).apply(i, BoilerFuel::new));
    }

    /** How a fluid fuel is burned. */
    public enum Generator implements StringRepresentable {
        COMBUSTION,
        GAS,
        SEMI_FLUID,
        NAQUADAH,
        GEOTHERMAL,
        STEAM,
        FUEL_CELL,
        ROCKET,
        PLASMA;

        /**
         * fromEnum matches on getSerializedName, so data files use lowercase names, e.g.
         * SEMI_FLUID is written "semi_fluid".
         */
        public static final Codec<Generator> CODEC = StringRepresentable.fromEnum(Generator::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps lowercasing independent of the default locale; under a Turkish
            // locale GEOTHERMAL would otherwise get a dotless i and stop matching its data name.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Fluid fuel: EU generated per millibucket burned, and which generator path. */
    public record FluidFuel(float euPerMb, Generator generator) {
        /**
         * eu_per_mb must lie in 0.001..1,000,000 inclusive; generator may be omitted, so
         * {"eu_per_mb": 2.5} decodes as FluidFuel(2.5, COMBUSTION).
         */
        public static final Codec<FluidFuel> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.floatRange(0.001f, 1_000_000f).fieldOf("eu_per_mb").forGetter(FluidFuel::euPerMb),
                Generator.CODEC.optionalFieldOf("generator", Generator.COMBUSTION).forGetter(FluidFuel::generator)
        ).apply(i, FluidFuel::new));
    }

    /** Coolant to hot variant pairing, with heat absorbed and hot fluid produced per mB. */
    public record Coolant(Fluid hot, int heatPerMb, int hotPerMb) {
        /**
         * heat_per_mb is required and positive; hot_per_mb defaults to 1 when absent, e.g. an
         * entry giving only hot and heat_per_mb 20 yields hotPerMb 1.
         */
        public static final Codec<Coolant> CODEC = RecordCodecBuilder.create(i -> i.group(
                SafeCodecs.FLUID.fieldOf("hot").forGetter(Coolant::hot),
                ExtraCodecs.POSITIVE_INT.fieldOf("heat_per_mb").forGetter(Coolant::heatPerMb),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("hot_per_mb", 1).forGetter(Coolant::hotPerMb)
        ).apply(i, Coolant::new));
    }

    /** Chemical hazard classes. */
    public enum Chemical implements StringRepresentable {
        TOXIC, CORROSIVE, CARCINOGENIC, CRYOGENIC, AIRBORNE;

        public static final Codec<Chemical> CODEC = StringRepresentable.fromEnum(Chemical::values);

        /** Whether this class acts when breathed in. */
        public boolean inhaled() {
            // CORROSIVE and CRYOGENIC are the only classes that return false.
            return this == TOXIC || this == CARCINOGENIC || this == AIRBORNE;
        }

        @Override
        public String getSerializedName() {
            // Same root-locale lowercasing as Generator, so "carcinogenic" and the other names
            // decode on any system.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Item hazard tags: radiation level (0..3), heat, and chemical classes. */
    public record Hazard(int radiation, boolean hot, List<Chemical> chemical) {
        /**
         * Every field is optional, so {} decodes as radiation 0, not hot, no chemicals; a
         * radiation of 4 fails to decode, and a repeated chemical stays repeated in the list.
         */
        public static final Codec<Hazard> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 3).optionalFieldOf("radiation", 0).forGetter(Hazard::radiation),
                Codec.BOOL.optionalFieldOf("hot", false).forGetter(Hazard::hot),
                Chemical.CODEC.listOf().optionalFieldOf("chemical", List.of()).forGetter(Hazard::chemical)
        ).apply(i, Hazard::new));

        /**
         * Shortcut for hazards without chemical classes, passing an immutable empty list.
         */
        public Hazard(int radiation, boolean hot) {
            this(radiation, hot, List.of());
        }
    }

    /** Fluid hazard tags: chemical classes and radiation level (0..3). */
    public record FluidHazard(List<Chemical> chemical, int radiation) {
        /**
         * Same defaults and 0..3 radiation range as Hazard; fields are matched by key, so their
         * order in the JSON does not matter.
         */
        public static final Codec<FluidHazard> CODEC = RecordCodecBuilder.create(i -> i.group(
                Chemical.CODEC.listOf().optionalFieldOf("chemical", List.of()).forGetter(FluidHazard::chemical),
                Codec.intRange(0, 3).optionalFieldOf("radiation", 0).forGetter(FluidHazard::radiation)
        ).apply(i, FluidHazard::new));

        /**
         * Radiation 0 here matches the codec's default for a missing field.
         */
        public FluidHazard(List<Chemical> chemical) {
            this(chemical, 0);
        }
    }

    /** UU-Matter cost of an item, in mB. */
    public record UuCost(int mb) {
        /**
         * mb is required and checked against 0..1,000,000, so a cost of zero is accepted.
         */
        public static final Codec<UuCost> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 1_000_000).fieldOf("mb").forGetter(UuCost::mb)
        ).apply(i, UuCost::new));
    }

    /**
     * Each map type is keyed on its registry and synced to clients with the same codec it loads
     * with; the false flag makes the sync not mandatory.
     */
    public static final DataMapType<Item, BoilerFuel> BOILER_FUELS = DataMapType
            .builder(id("boiler_fuels"), Registries.ITEM, BoilerFuel.CODEC)
            .synced(BoilerFuel.CODEC, false)
            .build();

    /**
     * Fluid maps should be read through the lookups below so flowing fluids resolve to their
     * source's entry.
     */
    public static final DataMapType<Fluid, FluidFuel> FLUID_FUELS = DataMapType
            .builder(id("fluid_fuels"), Registries.FLUID, FluidFuel.CODEC)
            .synced(FluidFuel.CODEC, false)
            .build();

    public static final DataMapType<Fluid, Coolant> COOLANTS = DataMapType
            .builder(id("coolants"), Registries.FLUID, Coolant.CODEC)
            .synced(Coolant.CODEC, false)
            .build();

    public static final DataMapType<Item, Hazard> HAZARDS = DataMapType
            .builder(id("hazards"), Registries.ITEM, Hazard.CODEC)
            .synced(Hazard.CODEC, false)
            .build();

    public static final DataMapType<Fluid, FluidHazard> FLUID_HAZARDS = DataMapType
            .builder(id("fluid_hazards"), Registries.FLUID, FluidHazard.CODEC)
            .synced(FluidHazard.CODEC, false)
            .build();

    public static final DataMapType<Item, UuCost> UU_MATTER_COSTS = DataMapType
            .builder(id("uu_matter_costs"), Registries.ITEM, UuCost.CODEC)
            .synced(UuCost.CODEC, false)
            .build();

    /** Isotope fuel: EU output per tick and how many ticks it lasts. */
    public record IsotopeFuel(int euPerTick, int ticks) {
        /**
         * Both fields are required: eu_per_tick must be 1..128 and ticks positive, e.g.
         * {"eu_per_tick": 32, "ticks": 1200}.
         */
        public static final Codec<IsotopeFuel> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(1, 128).fieldOf("eu_per_tick").forGetter(IsotopeFuel::euPerTick),
                ExtraCodecs.POSITIVE_INT.fieldOf("ticks").forGetter(IsotopeFuel::ticks)
        ).apply(i, IsotopeFuel::new));
    }

    public static final DataMapType<Item, IsotopeFuel> ISOTOPE_FUELS = DataMapType
            .builder(id("isotope_fuels"), Registries.ITEM, IsotopeFuel.CODEC)
            .synced(IsotopeFuel.CODEC, false)
            .build();

    @Nullable
    public static IsotopeFuel isotopeFuel(ItemStack stack) {
        // An empty stack returns null before any registry lookup; otherwise the item's holder
        // returns its entry, or null when the item has none.
        return stack.isEmpty() ? null
                : BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).getData(ISOTOPE_FUELS);
    }

    /** The item's UU-Matter cost, null for an empty stack or an item without one. */
    @Nullable
    public static UuCost uuCost(ItemStack stack) {
        return stack.isEmpty() ? null
                : BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).getData(UU_MATTER_COSTS);
    }

    @Nullable
    public static BoilerFuel boilerFuel(ItemStack stack) {
        // Same empty-stack guard and holder lookup as isotopeFuel, against the boiler fuel map.
        return stack.isEmpty() ? null
                : BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).getData(BOILER_FUELS);
    }

    @Nullable
    public static FluidFuel fluidFuel(Fluid fluid) {
        // No emptiness check applies to fluids; the source fluid's built-in holder is queried
        // directly.
        return source(fluid).builtInRegistryHolder().getData(FLUID_FUELS);
    }

    @Nullable
    public static Coolant coolant(Fluid fluid) {
        // Returns null for a fluid with no coolant entry; a flowing fluid gets its source's entry.
        return source(fluid).builtInRegistryHolder().getData(COOLANTS);
    }

    @Nullable
    public static Hazard hazard(ItemStack stack) {
        // An empty stack has no hazard, which callers see as null rather than a zero Hazard.
        return stack.isEmpty() ? null
                : BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).getData(HAZARDS);
    }

    @Nullable
    public static FluidHazard fluidHazard(Fluid fluid) {
        // Like coolant, reads through the source fluid, so flowing and still forms report the same
        // hazard.
        return source(fluid).builtInRegistryHolder().getData(FLUID_HAZARDS);
    }

    /** Fluid data is looked up on the source fluid; a flowing variant borrows
     * its source's entries. */
    private static Fluid source(Fluid fluid) {
        // For example, flowing water becomes still water here, while any fluid that is not a
        // FlowingFluid passes through unchanged.
        return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
    }

    private static Identifier id(String path) {
        // Every map id shares the belvatix namespace, e.g. id("coolants") gives belvatix:coolants.
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }

    /**
     * Private constructor; the class only holds static members.
     */
    private TechyDataMaps() {
    }
}
