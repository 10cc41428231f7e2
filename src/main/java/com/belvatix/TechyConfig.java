/*
 * Declares the mod's server world rules, creates them as Setting objects on one shared builder,
 * builds them into a single SettingsFile and gives each a static read for gameplay code. Every
 * field is chained off BUILDER in declaration order, and SETTINGS is built only after all of them,
 * so the order of fields is part of the file's layout. register() hands the built file to the
 * Settings registry once. Most reads return a setting as is. A few combine a sub-switch with its
 * master switch, and the scaling methods multiply a value by a difficulty dial, some also by a
 * TechyBalance factor, then round and clamp the result into int range.
 */
package com.belvatix;

import com.belvatix.api.TechyBalance;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingTypes;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

import java.util.List;

/**
 * Techy Techy's world rules, kept in the server settings file {@code belvatix-server.toml}.
 */
public final class TechyConfig {
    /**
     * The builder is shared by every Setting below and fixes the file's id parts ("belvatix",
     * "server"), its server scope, file name, header and schema version 2, with a migrate step
     * registered for each of versions 1 and 2.
     */
    private static final SettingsFile.Builder BUILDER = SettingsFile
            .builder("belvatix", "server", Scope.SERVER)
            .fileName("belvatix-server.toml")
            .header("Techy Techy world rules. Changes made here while the game runs are picked up within a second or two.")
            .version(2)
            .migrate(1, migration -> {
                })
            .migrate(2, migration -> {
                });

    // ---- Balance: what blows up and what things cost ----------------------------------------

    private static final Setting<Boolean> EXPLOSIONS = BUILDER
            .comment("Machines, ports, transformers and buffers explode when fed too much voltage,",
                    "and dry boilers explode when water is added. When false, too-high voltage is simply refused",
                    "and a dry boiler just cools down.")
            .bool("explosions", true);

    /**
     * Read through cableBurning(). The text passed to comment() is what players see in the file,
     * so any change to the off behaviour should also be made in that text.
     */
    private static final Setting<Boolean> CABLE_BURNING = BUILDER
            .comment("Cables burn up when more amps flow through them than they are rated for, or a voltage above their tier",
                    "(off: too many amps just flow, and too high a voltage is refused).")
            .bool("cableBurning", true);

    /**
     * duration() divides tick counts by this value, so a larger value means faster machines, and
     * the value must stay above zero for that division.
     */
    private static final Setting<Double> MACHINE_SPEED = BUILDER
            .comment("Multiplies the speed of every processing machine (2.0 = recipes take half as long).")
            .decimal("machineSpeed", 1.0, 0.1, 10.0);

    // ---- What machines do and what they cost things -----------------------------------------

    private static final Setting<Boolean> MACHINE_SOUNDS = BUILDER
            .comment("Working machines make sounds.")
            .bool("machineSounds", true);

    /**
     * Master switch for pollutionEffects(), which returns false while this is off, whatever
     * POLLUTION_EFFECTS holds.
     */
    private static final Setting<Boolean> POLLUTION = BUILDER
            .comment("Burning machines pollute their chunk.")
            .bool("pollution", true);

    private static final Setting<Boolean> POLLUTION_EFFECTS = BUILDER
            .comment("Heavy pollution hurts players (weakness, hunger, poison) and kills leaves, grass and wild plants.")
            .bool("pollutionEffects", true);

    private static final Setting<Boolean> POLLUTION_SMOG = BUILDER
            .comment("Polluted air tints players' fog a sooty brown and closes it in, the more the dirtier (off: smoke particles only).")
            .bool("pollutionSmog", true);

    private static final Setting<Boolean> ACID_RAIN = BUILDER
            .comment("Rain in a chunk polluted to the acid level burns players out in it without a helmet; rain also washes some",
                    "pollution out of the air.")
            .bool("acidRain", true);

    /**
     * Unlike most switches here it defaults to false, so crops survive acid-level pollution unless
     * a server opts in.
     */
    private static final Setting<Boolean> POLLUTION_KILLS_CROPS = BUILDER
            .comment("Acid-level pollution kills crops too (off: only grass, leaves and wild plants wither).")
            .bool("pollutionKillsCrops", false);

    // ---- The difficulty dial: what everything costs and yields ------------------------------

    private static final Setting<Double> ENERGY_COST = BUILDER
            .comment("Difficulty: multiplies the FU per tick every machine uses (0.5 = half the power, 2.0 = double).")
            .decimal("energyCost", 1.0, 0.1, 10.0);

    /**
     * generated() and fuelFor() multiply this by the TechyBalance GENERATOR_OUTPUT value, so the
     * effective factor is their product: 2.0 here with a balance value of 1.5 gives 3.0.
     */
    private static final Setting<Double> GENERATOR_OUTPUT = BUILDER
            .comment("Difficulty: multiplies the FU generators make from the same fuel (turbines, engines, solar, fusion...).")
            .decimal("generatorOutput", 1.0, 0.1, 10.0);

    /**
     * pollution(int) multiplies this by the TechyBalance POLLUTION value. Its lower figure is 0.0
     * rather than 0.1, and 0.0 makes every scaled amount round to 0.
     */
    private static final Setting<Double> POLLUTION_RATE = BUILDER
            .comment("Multiplies how much pollution burning machines make.")
            .decimal("pollutionRate", 1.0, 0.0, 10.0);

    private static final Setting<Boolean> BARE_WIRE_SHOCKS = BUILDER
            .comment("Standing on a bare (uninsulated) wire that is carrying power gives a small shock.")
            .bool("bareWireShocks", true);

    /**
     * A whole number of FE per FU, read through feRatio(). At the default 4, 250 FU corresponds to
     * 1000 FE. The two FE switches below are described in terms of it.
     */
    private static final Setting<Integer> FE_RATIO = BUILDER
            .comment("FE (NeoForge energy, other mods' power) per FU in Power Converters.")
            .integer("feRatio", 4, 1, 16);

    private static final Setting<Boolean> BATTERY_BANK_FE = BUILDER
            .comment("Battery Banks also give FE (other mods' power) out of their front, at feRatio FE per FU.")
            .bool("batteryBankFe", true);

    private static final Setting<Boolean> FE_ITEM_CHARGING = BUILDER
            .comment("Other mods' FE chargers can charge our tools, batteries and armour (at feRatio FE per FU, and at most",
                    "their tier's rate a tick), and plain batteries give FE back out.")
            .bool("feItemCharging", true);

    private static final Setting<Boolean> MACHINE_WEATHER = BUILDER
            .comment("Electric machines holding energy explode when water runs into them (above or at a side), and rain on an",
                    "open top sparks fires and at last blows them up. A roof or a cover on top keeps the rain off.")
            .bool("machineWeather", true);

    /**
     * Master switch for chemicalHazards() and pipeTouchHazards(): each returns false while this is
     * off, without reading its own setting.
     */
    private static final Setting<Boolean> HAZARDS = BUILDER
            .comment("Carrying hot ingots burns and radioactive materials make you sick, unless you wear a full Hazmat (or Nano/Quantum) suit.",
                    "Steam machines' vents scald whatever stands on them.")
            .bool("hazards", true);

    private static final Setting<Boolean> CHEMICAL_HAZARDS = BUILDER
            .comment("Carried and leaking chemicals are dangerous (with hazards on): toxic, corrosive, carcinogenic, cryogenic and choking",
                    "fluids and dusts. A Respirator keeps out what you breathe; a full Hazmat suit keeps out everything.")
            .bool("chemicalHazards", true);

    private static final Setting<Boolean> MAINTENANCE = BUILDER
            .comment("Processing multiblocks need a Maintenance Port and slowly develop problems you fix with tools (off: no port needed, no problems).")
            .bool("maintenance", true);

    // ---- World: Time Dilators ---------------------------------------------------------------

    private static final Setting<Boolean> WORLD_ACCELERATOR = BUILDER
            .comment("Time Dilators work (off: they sit idle and use no power).")
            .bool("worldAccelerator", true);

    /**
     * Entries are block entity type ids as plain strings, read back as a list through
     * acceleratorBlacklist(). The default holds two spawner ids.
     */
    private static final Setting<List<String>> ACCELERATOR_BLACKLIST = BUILDER
            .comment("Block entity types a Time Dilator never speeds up, as ids like \"minecraft:mob_spawner\" (multiblock controllers and other accelerators are always left alone).")
            .list("worldAcceleratorBlacklist", SettingTypes.TEXT, List.of("minecraft:mob_spawner", "minecraft:trial_spawner"));

    // ---- Tweaks: small game rules ------------------------------------------------------------

    private static final Setting<Boolean> REACTOR_MELTDOWNS = BUILDER
            .comment("A Fission Reactor past its maximum heat melts down: an explosion (if explosions are on), toxic fallout and its fuel lost (off: it just SCRAMs).")
            .bool("reactorMeltdowns", true);

    private static final Setting<Boolean> SAFES_LOCKED = BUILDER
            .comment("A Safe opens (and breaks) only for the player who placed it, and for operators. Off: anyone may open one.")
            .bool("safesLocked", true);

    /**
     * Off by default. The number of buckets at which the rate bottoms out comes from
     * FLUID_VEIN_BUCKETS, read as a total through fluidVeinCapacity().
     */
    private static final Setting<Boolean> FLUID_VEIN_DEPLETION = BUILDER
            .comment("Fluid deposits run down as Drilling Rigs pump them: the rate falls with what has been pumped, to 15% of",
                    "its full rate once fluidVeinBuckets have come out, and stays there. Off: deposits never run dry.")
            .bool("fluidVeinDepletion", false);

    /**
     * Its top figure, 10,000,000, times the 1000 applied in fluidVeinCapacity() is beyond int
     * range, which is why that method multiplies in long.
     */
    private static final Setting<Integer> FLUID_VEIN_BUCKETS = BUILDER
            .comment("Buckets a chunk's fluid deposit gives before it is down to 15% of its rate (with fluidVeinDepletion on).")
            .integer("fluidVeinBuckets", 100000, 1000, 10_000_000);

    private static final Setting<Boolean> ITEM_CLEANUP = BUILDER
            .comment("When the dropped items lying in the loaded world pass itemCleanupThreshold, announce a cleanup in chat, count",
                    "down 10 seconds and remove every dropped item, to keep the server running smoothly. Off: never.")
            .bool("itemCleanup", true);

    /**
     * Counted across every loaded world, not per world. The default of 2000 triggers the cleanup
     * only when itemCleanup is on.
     */
    private static final Setting<Integer> ITEM_CLEANUP_THRESHOLD = BUILDER
            .comment("How many dropped items (item entities, across every loaded world) start a cleanup.")
            .integer("itemCleanupThreshold", 2000, 200, 100_000);

    private static final Setting<Boolean> NETHER_ORE_GRUDGE = BUILDER
            .comment("Breaking an ore in netherrack angers the zombified piglins within 32 blocks at the player.")
            .bool("netherOreGrudge", true);

    /**
     * Off by default, so old chunks are left as they are unless a server opts in.
     */
    private static final Setting<Boolean> RETROGEN_VEINS = BUILDER
            .comment("Lay our ore veins (and the samples over them) into chunks made before Techy Techy was added, or before an",
                    "update that changed veins, as those chunks load. Chunks made with the mod are never touched. Costs a few",
                    "milliseconds once for each old 3 x 3-chunk area while on; nothing while off.")
            .bool("retrogenVeins", false);

    /** Off: a machine's lost power costs it nothing but the tick it was denied. */
    private static final Setting<Boolean> POWER_LOSS_SETBACK = BUILDER
            .comment("A machine or multiblock that runs short of power in the middle of a recipe loses progress (two ticks for",
                    "each tick without enough) instead of just waiting. Off: it waits and keeps its progress.")
            .bool("powerLossSetback", true);

    /** Off: pipes refuse fluids they are not made for, and nothing leaks. */
    private static final Setting<Boolean> PIPE_HAZARDS = BUILDER
            .comment("Pipes take fluids they are not made for and pay: hot fluids melt them, acids corrode them, gases leak out",
                    "(off: such pipes refuse those fluids, and nothing leaks).")
            .bool("pipeHazards", true);

    /** Off: walking over a hot or cryogenic pipe is always safe, and never hurts. */
    private static final Setting<Boolean> PIPE_TOUCH_HAZARDS = BUILDER
            .comment("Touching a pipe that carries a hot fluid (steam, lava, molten metal, plasma) burns, and one carrying a",
                    "cryogenic fluid (liquid air, oxygen, helium) freezes; a full Hazmat or sealed suit protects, and creative",
                    "players are never hurt (off: pipes are safe to touch).")
            .bool("pipeTouchHazards", true);

    /** Off: Chunk Loaders sit as inert blocks, loading nothing and costing nothing. */
    private static final Setting<Boolean> CHUNK_LOADERS = BUILDER
            .comment("Chunk Loaders work (off: they sit idle and load nothing).")
            .bool("chunkLoaders", true);

    /** 0: no limit. */
    private static final Setting<Integer> CHUNK_LOADERS_PER_PLAYER = BUILDER
            .comment("How many Chunk Loaders one player may run at once (0: no limit).")
            .integer("chunkLoadersPerPlayer", 4, 0, 1024);

    // ---- Trees: leaves fall when cut off from their logs (default on) ------------------------

    /** Off: vanilla's slow leaf decay. */
    private static final Setting<Boolean> FAST_LEAF_DECAY = BUILDER
            .comment("Leaves cut off from every log fall within a second or so (off: vanilla's slow decay).")
            .bool("fastLeafDecay", true);

    /** Each leaf picks its own moment in this range. */
    private static final Setting<Integer> LEAF_FALL_MIN_TICKS = BUILDER
            .comment("The soonest a cut-off leaf falls, in ticks (each falls at a random time between this and leafFallMaxTicks).")
            .integer("leafFallMinTicks", 2, 0, 200);

    /**
     * Pairs with LEAF_FALL_MIN_TICKS. Each cut-off leaf falls at a random tick between the two, so
     * the defaults give 2 to 20 ticks.
     */
    private static final Setting<Integer> LEAF_FALL_MAX_TICKS = BUILDER
            .comment("The latest a cut-off leaf falls, in ticks.")
            .integer("leafFallMaxTicks", 20, 1, 400);

    // ---- Animal drops: rawhide and tallow (default on) ----------------------------------------

    /** Off: cows, horses and llamas drop plain leather. */
    private static final Setting<Boolean> RAWHIDE_DROPS = BUILDER
            .comment("Cows, mooshrooms, horses, donkeys, mules, llamas and trader llamas drop Rawhide instead of leather, as many as",
                    "they would give leather (looting counts). Rawhide is scraped with a knife and soaked in tannin to make leather.",
                    "Off: they drop vanilla leather.")
            .bool("rawhideDrops", true);

    /** Off: pigs drop only their pork. */
    private static final Setting<Boolean> TALLOW_DROPS = BUILDER
            .comment("Pigs also drop 0 to 2 Tallow (looting adds 1), for candles and lubricant. Off: pork only.")
            .bool("tallowDrops", true);

    // ---- Tags: prefer a specific mod's item where several share one ("name:ingots/copper") --

    /**
     * Mod ids whose version of an item a machine makes first when several mods make the same
     * tagged item, in this order. Empty, the default: outputs stay what the recipe says.
     */
    private static final Setting<List<String>> PREFERRED_NAMESPACES = BUILDER
            .comment("When a machine makes an item other mods also make (anything in the same c: tag, like c:ingots/copper), it makes",
                    "the first of these mods' version instead, e.g. [\"othermod\", \"minecraft\"]. Empty: the recipe's own item.",
                    "A machine's own choice (the small cycle button next to its output slot) wins over this.")
            .list("preferredNamespaces", SettingTypes.text(".*\\S.*", "a mod id like \"minecraft\""), List.of());

    /**
     * Must stay below every Setting field. Static fields initialise top to bottom, so build() runs
     * only once all settings above have been added to BUILDER, and a setting declared after this
     * line would be added after the file is built.
     */
    public static final SettingsFile SETTINGS = BUILDER.build();

    /** Registers the file with the settings system. */
    public static void register() {
        // Skip when a file with this id is already registered.
        if (Settings.file(SETTINGS.id()) == null) {
            // Settings.file returns null for an id not yet registered. Calling register() again
            // therefore leaves the first registration in place instead of adding the file twice.
            Settings.register(SETTINGS);
        }
    }

    // ---- typed reads, so the gameplay code can never misspell a setting ---------------------

    public static boolean explosions() {
        // Plain reads like this one return the setting's value unchanged. Only the combined reads
        // and the scaling methods further down add any logic.
        return EXPLOSIONS.get();
    }

    public static boolean pipeHazards() {
        return PIPE_HAZARDS.get();
    }

    public static boolean pipeTouchHazards() {
        // Short-circuits: when hazards() is false the touch setting is not read and the result is
        // false, so both must be on for pipes to burn or freeze.
        return hazards() && PIPE_TOUCH_HAZARDS.get();
    }

    public static boolean chunkLoaders() {
        return CHUNK_LOADERS.get();
    }

    public static int chunkLoadersPerPlayer() {
        // 0 means no limit, so callers must treat 0 as "unlimited", not as a cap of zero loaders.
        return CHUNK_LOADERS_PER_PLAYER.get();
    }

    public static boolean fastLeafDecay() {
        return FAST_LEAF_DECAY.get();
    }

    public static int leafFallMinTicks() {
        return LEAF_FALL_MIN_TICKS.get();
    }

    public static int leafFallMaxTicks() {
        return LEAF_FALL_MAX_TICKS.get();
    }

    public static boolean rawhideDrops() {
        return RAWHIDE_DROPS.get();
    }

    public static boolean tallowDrops() {
        return TALLOW_DROPS.get();
    }

    public static List<String> preferredNamespaces() {
        // The order of the list is meaningful: the first mod id that has a version of the item
        // wins. An empty list leaves the recipe's own output.
        return PREFERRED_NAMESPACES.get();
    }

    public static boolean cableBurning() {
        return CABLE_BURNING.get();
    }

    public static boolean batteryBankFe() {
        return BATTERY_BANK_FE.get();
    }

    public static boolean feItemCharging() {
        return FE_ITEM_CHARGING.get();
    }

    public static int feRatio() {
        // FE per FU. Callers converting FU to FE multiply by this, and those converting FE to FU
        // divide by it.
        return FE_RATIO.get();
    }

    public static boolean machineWeather() {
        return MACHINE_WEATHER.get();
    }

    public static boolean bareWireShocks() {
        return BARE_WIRE_SHOCKS.get();
    }

    public static boolean pollution() {
        return POLLUTION.get();
    }

    public static boolean pollutionSmog() {
        return POLLUTION_SMOG.get();
    }

    public static boolean acidRain() {
        return ACID_RAIN.get();
    }

    public static boolean pollutionKillsCrops() {
        return POLLUTION_KILLS_CROPS.get();
    }

    /** Pollution effects need pollution switched on as well. */
    public static boolean pollutionEffects() {
        return pollution() && POLLUTION_EFFECTS.get();
    }

    /** Scales a machine's per-tick FU cost by the difficulty setting, never below 1 per tick. */
    public static int energyCost(int euPerTick) {
        // The difficulty dial alone; unlike the generator and pollution dials, no TechyBalance
        // factor is applied here.
        double factor = ENERGY_COST.get();
        // At exactly 1.0 the input is returned unchanged, even 0 or a negative. Otherwise the
        // product is rounded, clamped to int range and raised to at least 1. With factor 1.5, 30
        // gives 45; with factor 0.1, 3 gives round(0.3) = 0, which becomes 1.
        return factor == 1.0 ? euPerTick
                : (int) Math.max(1L, Math.min(Integer.MAX_VALUE, Math.round(euPerTick * factor)));
    }

    /** Scales the FU a generator makes from fuel by the output settings. */
    public static int generated(int eu) {
        // The difficulty setting multiplies on top of the balance value.
        double factor = GENERATOR_OUTPUT.get() * TechyBalance.get(TechyBalance.Key.GENERATOR_OUTPUT);
        // There is no floor of 1 here, so small outputs can round to 0. With factor 3.0, 100 gives
        // 300, and the min keeps very large products inside int range.
        return factor == 1.0 ? eu : (int) Math.min(Integer.MAX_VALUE, Math.round(eu * factor));
    }

    /** The most unscaled FU of fuel whose scaled output still fits into {@code room} FU. */
    public static long fuelFor(long room) {
        // Uses the same product as generated(), so the two stay consistent for the same settings.
        double factor = GENERATOR_OUTPUT.get() * TechyBalance.get(TechyBalance.Key.GENERATOR_OUTPUT);
        // At factor 1.0 output equals fuel, so the room itself is the answer. A room of 0 or below
        // gives 0 through the max.
        if (factor == 1.0 || room <= 0) {
            return Math.max(0L, room);
        }
        // Any other factor goes to the two-argument form, which does the search.
        return fuelFor(room, factor);
    }

    /**
     * Public so callers can supply a factor directly. It therefore checks its own inputs instead
     * of relying on the one-argument form.
     */
    public static long fuelFor(long room, double factor) {
        // A zero or negative factor would make room / factor undefined or negative, so it returns
        // 0 before dividing.
        if (room <= 0 || factor <= 0.0) {
            return 0L;
        }
        // Start from the floating-point estimate and step down until the rounded output fits.
        long eu = (long) Math.floor(room / factor);
        // room / factor in floating point can land a little high, so the loop steps down until the
        // rounded output no longer exceeds room. With room 10 and factor 3.0: floor(3.33) = 3, and
        // round(9.0) = 9 fits, so the loop does not run.
        while (eu > 0 && Math.round(eu * factor) > room) {
            eu--;
        }
        // Never negative: the loop stops at 0, and the guard above returns 0 early.
        return eu;
    }

    /** What a burning machine belches per operation, scaled by the pollution dial. */
    public static int pollution(int amount) {
        // Rate dial times the TechyBalance POLLUTION value. A rate of 0.0 makes the factor 0, and
        // every amount then becomes 0.
        double factor = POLLUTION_RATE.get() * TechyBalance.get(TechyBalance.Key.POLLUTION);
        // As in generated(), there is no floor of 1. With factor 0.5, 7 gives round(3.5) = 4;
        // exactly 1.0 returns the amount unchanged.
        return factor == 1.0 ? amount : (int) Math.min(Integer.MAX_VALUE, Math.round(amount * factor));
    }

    public static boolean safesLocked() {
        return SAFES_LOCKED.get();
    }

    public static boolean machineSounds() {
        return MACHINE_SOUNDS.get();
    }

    /** Scales a machine's per-operation tick count by the speed setting, never below 1 tick. */
    public static int duration(int ticks) {
        // Read each call, so a changed speed applies to the next duration computed.
        double speed = MACHINE_SPEED.get();
        // Divides rather than multiplies, so speed 2.0 turns 200 ticks into 100. The max keeps the
        // result at 1 or more: 3 ticks at speed 10.0 rounds to 0 and becomes 1.
        return Math.max(1, (int) Math.round(ticks / speed));
    }

    public static boolean hazards() {
        return HAZARDS.get();
    }

    public static boolean chemicalHazards() {
        // Like pipeTouchHazards(), this needs the hazards master switch as well as its own.
        return hazards() && CHEMICAL_HAZARDS.get();
    }

    public static boolean maintenance() {
        return MAINTENANCE.get();
    }

    public static boolean reactorMeltdowns() {
        return REACTOR_MELTDOWNS.get();
    }

    public static boolean worldAccelerator() {
        return WORLD_ACCELERATOR.get();
    }

    public static List<String> acceleratorBlacklist() {
        // Returns id strings, not resolved types, so callers compare them against a block entity
        // type's id.
        return ACCELERATOR_BLACKLIST.get();
    }

    public static boolean retrogenVeins() {
        return RETROGEN_VEINS.get();
    }

    public static boolean netherOreGrudge() {
        return NETHER_ORE_GRUDGE.get();
    }

    public static boolean itemCleanup() {
        return ITEM_CLEANUP.get();
    }

    public static int itemCleanupThreshold() {
        return ITEM_CLEANUP_THRESHOLD.get();
    }

    public static boolean fluidVeinDepletion() {
        return FLUID_VEIN_DEPLETION.get();
    }

    public static boolean powerLossSetback() {
        return POWER_LOSS_SETBACK.get();
    }

    /** The fluidVeinBuckets setting times 1000: what a deposit gives before it is down to 15% of its rate. */
    public static long fluidVeinCapacity() {
        // The 1000L makes the multiplication happen in long: 10,000,000 buckets times 1000 is
        // beyond int range.
        return FLUID_VEIN_BUCKETS.get() * 1000L;
    }

    /**
     * Private and empty: the class holds only static settings and reads, and is never
     * instantiated.
     */
    private TechyConfig() {
    }
}
