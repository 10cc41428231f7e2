package com.belvatix.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.energy.VoltageTier;
import com.belvatix.lib.util.SafeCodecs;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.Overclock;
import com.belvatix.refining.NeutronActivationRecipe;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.research.Research;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * Recipe for the advanced processing machines: real item inputs, catalysts, up to two fluid inputs,
 * chance-rolled item outputs and fluid outputs. The machine kind is data ({@link AdvancedProcess}),
 * so every kind shares this one class.
 */
public class ProcessingRecipe implements Recipe<ProcessingInput> {
	/**
	 * The kind is never read from or written to JSON or the wire. The per-kind codec factories
	 * supply it, so one class serves every machine.
	 */
	private final AdvancedProcess kind;
	private final List<SizedIngredient> inputs;
	private final List<Ingredient> catalysts;
	private final Optional<FluidAmount> fluid;
	private final Optional<FluidAmount> secondFluid;
	private final List<ChanceOutput> outputs;
	private final List<FluidAmount> fluidOutputs;
	private final int duration;
	private final int euPerTick;
	private final int heat;
	private final boolean cleanroom;
	private final boolean sterile;

	public ProcessingRecipe(
			AdvancedProcess kind,
			List<SizedIngredient> inputs,
			List<Ingredient> catalysts,
			Optional<FluidAmount> fluid,
			Optional<FluidAmount> secondFluid,
			List<ChanceOutput> outputs,
			List<FluidAmount> fluidOutputs,
			int duration,
			int euPerTick,
			int heat,
			boolean cleanroom
	) {
		// Recipes built through this constructor are never sterile.
		this(kind, inputs, catalysts, fluid, secondFluid, outputs, fluidOutputs, duration, euPerTick, heat, cleanroom, false);
	}

	public ProcessingRecipe(
			AdvancedProcess kind,
			List<SizedIngredient> inputs,
			List<Ingredient> catalysts,
			Optional<FluidAmount> fluid,
			Optional<FluidAmount> secondFluid,
			List<ChanceOutput> outputs,
			List<FluidAmount> fluidOutputs,
			int duration,
			int euPerTick,
			int heat,
			boolean cleanroom,
			boolean sterile
	) {
		this.kind = kind;
		// List.copyOf makes the lists immutable and rejects null elements. The getters below
		// return these lists directly.
		this.inputs = List.copyOf(inputs);
		this.catalysts = List.copyOf(catalysts);
		this.fluid = fluid;
		this.secondFluid = secondFluid;
		this.outputs = List.copyOf(outputs);
		this.fluidOutputs = List.copyOf(fluidOutputs);
		this.duration = duration;
		this.euPerTick = euPerTick;
		this.heat = heat;
		// Sterile always implies cleanroom. A recipe read with "sterile": true and "cleanroom":
		// false reports cleanroom() as true.
		this.cleanroom = cleanroom || sterile;
		this.sterile = sterile;
	}

	/**
	 * Neutron activation recipes use their own subclass codec. Encoding casts back, so any recipe
	 * of that kind must be a NeutronActivationRecipe.
	 */
	public static MapCodec<ProcessingRecipe> mapCodec(AdvancedProcess kind) {
		if (kind == AdvancedProcess.NEUTRON_ACTIVATION) {
			return NeutronActivationRecipe.MAP_CODEC.xmap(r -> r, r -> (NeutronActivationRecipe)r);
		}
		return baseMapCodec(kind);
	}

	/**
	 * Limits apply only to JSON: up to 6 inputs, 2 catalysts, 6 outputs and 4 fluid outputs. Unset
	 * fields default to 200 ticks and 8 EU/t.
	 */
	public static MapCodec<ProcessingRecipe> baseMapCodec(AdvancedProcess kind) {
		MapCodec<ProcessingRecipe> codec =
				RecordCodecBuilder.mapCodec(i -> i.group(
								SizedIngredient.NESTED_CODEC.listOf(0, 6)
										.optionalFieldOf("inputs", List.of())
										.forGetter(ProcessingRecipe::inputs),
								Ingredient.CODEC.listOf(0, 2)
										.optionalFieldOf("catalysts", List.of())
										.forGetter(ProcessingRecipe::catalysts),
								FluidAmount.CODEC.optionalFieldOf("fluid")
										.forGetter(ProcessingRecipe::fluid),
								FluidAmount.CODEC.optionalFieldOf("second_fluid")
										.forGetter(ProcessingRecipe::secondFluid),
								ChanceOutput.CODEC.listOf(0, 6)
										.optionalFieldOf("outputs", List.of())
										.forGetter(ProcessingRecipe::outputs),
								FluidAmount.CODEC.listOf(0, 4)
										.optionalFieldOf("fluid_outputs", List.of())
										.forGetter(ProcessingRecipe::fluidOutputs),
								ExtraCodecs.POSITIVE_INT.optionalFieldOf("duration", 200).forGetter(ProcessingRecipe::duration),
								ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("eu_per_tick", 8).forGetter(ProcessingRecipe::euPerTick),
								ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("heat", 0).forGetter(ProcessingRecipe::heat),
								Codec.BOOL.optionalFieldOf("cleanroom", false).forGetter(ProcessingRecipe::cleanroom),
								Codec.BOOL.optionalFieldOf("sterile", false).forGetter(ProcessingRecipe::sterile)
						)
						.apply(i, (inputs, catalysts, fluid, secondFluid, outputs, fluidOutputs, duration, euPerTick, heat, cleanroom, sterile) ->
								new ProcessingRecipe(kind, inputs, catalysts, fluid, secondFluid, outputs, fluidOutputs, duration, euPerTick, heat, cleanroom, sterile)
						)
				);
		// A recipe with neither item nor fluid outputs fails to load instead of running for
		// nothing.
		return codec.validate(recipe -> recipe.outputs.isEmpty() && recipe.fluidOutputs.isEmpty()
				? DataResult.error(() -> "A recipe needs at least one item or fluid output")
				: DataResult.success(recipe));
	}

	public static StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> streamCodec(AdvancedProcess kind) {
		if (kind == AdvancedProcess.NEUTRON_ACTIVATION) {
			return NeutronActivationRecipe.STREAM_CODEC.map(r -> r, r -> (NeutronActivationRecipe)r);
		}
		return baseStreamCodec(kind);
	}

	/**
	 * The wire format checks no list sizes or ranges and relies on the server having validated the
	 * JSON.
	 */
	public static StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> baseStreamCodec(AdvancedProcess kind) {
		return StreamCodec.composite(
				SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()),
				ProcessingRecipe::inputs,
				Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()),
				ProcessingRecipe::catalysts,
				ByteBufCodecs.optional(FluidAmount.STREAM_CODEC),
				ProcessingRecipe::fluid,
				ByteBufCodecs.optional(FluidAmount.STREAM_CODEC),
				ProcessingRecipe::secondFluid,
				ChanceOutput.STREAM_CODEC.apply(ByteBufCodecs.list()),
				ProcessingRecipe::outputs,
				FluidAmount.STREAM_CODEC.apply(ByteBufCodecs.list()),
				ProcessingRecipe::fluidOutputs,
				ByteBufCodecs.VAR_INT,
				ProcessingRecipe::duration,
				ByteBufCodecs.VAR_INT,
				ProcessingRecipe::euPerTick,
				ByteBufCodecs.VAR_INT,
				ProcessingRecipe::heat,
				ByteBufCodecs.VAR_INT,
				ProcessingRecipe::cleanLevel,
				// Cleanroom and sterile travel as one int level: 1 cleanroom, 2 sterile.
				(inputs, catalysts, fluid, secondFluid, outputs, fluidOutputs, duration, euPerTick, heat, clean) ->
						new ProcessingRecipe(kind, inputs, catalysts, fluid, secondFluid, outputs, fluidOutputs, duration, euPerTick, heat, clean >= 1, clean >= 2)
		);
	}

	public AdvancedProcess kind() {
		return kind;
	}

	public List<SizedIngredient> inputs() {
		return inputs;
	}

	public List<Ingredient> catalysts() {
		return catalysts;
	}

	public Optional<FluidAmount> fluid() {
		return fluid;
	}

	public Optional<FluidAmount> secondFluid() {
		return secondFluid;
	}

	/** The fluid inputs that exist, in declared order. */
	public List<FluidAmount> fluidInputs() {
		// Each call builds a new mutable list with zero, one or two entries.
		List<FluidAmount> fluids = new ArrayList<>();
		fluid.ifPresent(fluids::add);
		secondFluid.ifPresent(fluids::add);
		return fluids;
	}

	public List<ChanceOutput> outputs() {
		return outputs;
	}

	public List<FluidAmount> fluidOutputs() {
		return fluidOutputs;
	}

	public int duration() {
		return duration;
	}

	public int euPerTick() {
		return euPerTick;
	}

	public int heat() {
		return heat;
	}

	public boolean cleanroom() {
		return cleanroom;
	}

	public boolean sterile() {
		return sterile;
	}

	/** The wire level: 0 open, 1 cleanroom, 2 sterile (sterile implies cleanroom in both readings). */
	private int cleanLevel() {
		// Sterile is tested first, so a recipe that is both sends 2.
		return sterile ? 2 : cleanroom ? 1 : 0;
	}

	/** Matches when every ingredient gets a slot, both fluids are present and a scan card still has room. */
	@Override
	public boolean matches(ProcessingInput input, Level level) {
		// Slot matching runs first. Absent fluids count as satisfied.
		return slotsFor(input) != null
				&& fluid.map(input::hasFluid).orElse(true)
				&& secondFluid.map(input::hasFluid).orElse(true)
				&& !cardFull(input);
	}

	/** Scan recipes pause while the input card has no room for a research from the outputs it doesn't hold yet. */
	private boolean cardFull(ProcessingInput input) {
		// Only scanning recipes write research, so every other kind never waits on a card.
		if (kind != AdvancedProcess.SCANNING) {
			return false;
		}

		ItemStack card = inputCard(input);
		// Without a data card there is nothing to fill, so the recipe may run.
		if (card == null) {
			return false;
		}

		for (ChanceOutput output : outputs) {
			String research = output.result().create().get(ModDataComponents.RESEARCH.get());
			// The card blocks only for a research it doesn't hold yet. Re-scanning held research
			// never needs room.
			if (research != null && !Research.holds(card, research) && !Research.hasRoom(card)) {
				return true;
			}
		}

		return false;
	}

	/** The data card among the stacks matched to this recipe's inputs, if any. */
	protected @Nullable ItemStack inputCard(ProcessingInput input) {
		// This uses the same slot assignment as matching and looks only at the input ingredients,
		// never the catalysts.
		int[] slots = slotsFor(input);
		if (slots == null) {
			return null;
		}

		for (int i = 0; i < inputs.size(); i++) {
			ItemStack stack = input.getItem(slots[i]);
			if (Research.isCard(stack)) {
				return stack;
			}
		}

		return null;
	}

	/**
	 * On scan recipes with a card that already holds research, an output of the card's item that names a
	 * research comes out as the input card with that research added, so the existing research carries over.
	 */
	private List<ItemStack> keepResearch(ProcessingInput input, List<ItemStack> made) {
		if (kind != AdvancedProcess.SCANNING) {
			return made;
		}

		ItemStack card = inputCard(input);
		// A blank card needs no carry-over, so the freshly made output stands.
		if (card == null || Research.all(card).isEmpty()) {
			return made;
		}

		List<ItemStack> kept = new ArrayList<>(made.size());
		for (ItemStack stack : made) {
			String research = stack.get(ModDataComponents.RESEARCH.get());
			// An output is swapped only when it names a research and is the same item as the card.
			// Other outputs pass through unchanged.
			kept.add(research != null && stack.is(card.getItem())
					? Research.with(card, research)
					: stack);
		}

		return kept;
	}

	/** {@link #maxOutputs()} with the input card's research kept. */
	public List<ItemStack> maxOutputs(ProcessingInput input) {
		return keepResearch(input, maxOutputs());
	}

	/** Whether this recipe's outputs carry over the input card's research (true for scanning). */
	public boolean outputsFromInput() {
		return kind == AdvancedProcess.SCANNING;
	}

	/** One consistent matching for every ingredient at once; null if the slots can't all be satisfied. */
	public int[] slotsFor(ProcessingInput input) {
		// The first inputs.size() entries hold input slots and the rest hold catalyst slots, in
		// declared order.
		int[] slots = new int[inputs.size() + catalysts.size()];
		return fill(input, 0, new boolean[input.size()], slots) ? slots : null;
	}

	/** Backtracking: gives each ingredient its own slot; inputs need real slots, catalysts any non-empty stack. */
	private boolean fill(ProcessingInput input, int ingredient, boolean[] used, int[] slots) {
		// All ingredients have a slot, so the assignment is complete.
		if (ingredient == inputs.size() + catalysts.size()) {
			return true;
		}

		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack stack = input.getItem(slot);
			// Inputs must sit in real slots. Catalysts may come from any slot but never from an
			// empty stack.
			boolean fits = ingredient < inputs.size()
					? input.isReal(slot) && inputs.get(ingredient).test(stack)
					: !stack.isEmpty() && catalysts.get(ingredient - inputs.size()).test(stack);
			if (!used[slot] && fits) {
				// The first fitting slot may be needed later. Example: input A takes iron or
				// copper, input B takes only iron, and the slots hold [iron, copper]. A first
				// takes slot 0, B fails, the search unwinds, A takes slot 1 and B takes slot 0.
				used[slot] = true;
				slots[ingredient] = slot;
				if (fill(input, ingredient + 1, used, slots)) {
					return true;
				}
				// Free the slot again so a sibling branch can use it.
				used[slot] = false;
			}
		}

		return false;
	}

	public List<ItemStack> results(ProcessingInput input, RandomSource random) {
		List<ItemStack> made = new ArrayList<>();
		for (ChanceOutput output : outputs) {
			// A chance of 1 or more short-circuits and draws no random number, so the number of
			// draws depends on the recipe.
			if (output.chance() >= 1f || random.nextFloat() < output.chance()) {
				made.add(output.result().create());
			}
		}

		return keepResearch(input, made);
	}

	/**
	 * Rolls under an overclocked machine: each output's chance is raised by its boost per voltage tier
	 * the machine runs above the recipe's natural tier, capped at certain. Falls back to the plain rolls
	 * when no tiers are given or no output is boosted.
	 */
	public List<ItemStack> results(ProcessingInput input, RandomSource random, int tiers) {
		// Without extra tiers or any boost, the plain rolls give the same result.
		if (tiers <= 0 || outputs.stream().noneMatch(output -> output.boost() > 0f)) {
			return results(input, random);
		}

		List<ItemStack> made = new ArrayList<>();
		for (ChanceOutput output : outputs) {
			// Example: chance 0.5 with boost 0.1 at 3 tiers gives 0.8. At 6 tiers it gives 1.1,
			// which is capped to 1.
			float chance = output.chance(tiers);
			if (chance >= 1f || random.nextFloat() < chance) {
				made.add(output.result().create());
			}
		}

		return keepResearch(input, made);
	}

	/** Every item output as if each roll succeeded (fluids via {@link #fluidOutputs()}). */
	public List<ItemStack> maxOutputs() {
		List<ItemStack> stacks = new ArrayList<>();
		for (ChanceOutput output : outputs) {
			stacks.add(output.result().create());
		}

		return stacks;
	}

	@Override
	public ItemStack assemble(ProcessingInput input) {
		// Only the first item output is returned, and fluid-only recipes give an empty stack. The
		// full results come from results().
		return outputs.isEmpty() ? ItemStack.EMPTY : outputs.getFirst().result().create();
	}

	public boolean isSpecial() {
		return true;
	}

	public boolean showNotification() {
		return false;
	}

	public String group() {
		return "";
	}

	public RecipeSerializer<ProcessingRecipe> getSerializer() {
		return ModRecipes.processingSerializer(kind);
	}

	@Override
	public RecipeType<ProcessingRecipe> getType() {
		return ModRecipes.processingType(kind);
	}

	@Override
	public PlacementInfo placementInfo() {
		// These recipes can't be placed from the recipe book.
		return PlacementInfo.NOT_PLACEABLE;
	}

	public RecipeBookCategory recipeBookCategory() {
		return ModRecipes.MACHINE_CATEGORY.get();
	}

	public record FluidAmount(Fluid fluid, int amount) {
		public static final Codec<FluidAmount> CODEC =
				RecordCodecBuilder.create(i -> i.group(
						SafeCodecs.FLUID.fieldOf("fluid").forGetter(FluidAmount::fluid),
						ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(FluidAmount::amount)
				).apply(i, FluidAmount::new));

		public static final StreamCodec<RegistryFriendlyByteBuf, FluidAmount> STREAM_CODEC =
				StreamCodec.composite(
						ByteBufCodecs.registry(Registries.FLUID), FluidAmount::fluid,
						ByteBufCodecs.VAR_INT, FluidAmount::amount,
						FluidAmount::new
				);
	}

	/** An item output that rolls against {@code chance}; {@code boost} is chance added per voltage tier an overclocked machine runs above the recipe's natural tier. */
	public record ChanceOutput(ItemStackTemplate result, float chance, float boost) {
		public ChanceOutput(ItemStackTemplate result, float chance) {
			this(result, chance, 0f);
		}

		/** Chance after {@code tiers} voltage tiers above this recipe's natural tier, capped at 1. */
		public float chance(int tiers) {
			// Negative tier counts are treated as 0, so boost never lowers the chance.
			return Math.min(1f, chance + boost * Math.max(0, tiers));
		}

		/** Tiers a machine runs above the recipe's natural tier, taking the recipe's tier as at least LV. */
		public static int tiersAbove(VoltageTier machine, int recipeEuPerTick) {
			// Recipes whose EU/t falls below LV are counted as LV, which gives fewer tiers above.
			int recipe = Math.max(VoltageTier.LV.ordinal(), Overclock.recipeTier(recipeEuPerTick).ordinal());
			return Math.max(0, machine.ordinal() - recipe);
		}

		public static final Codec<ChanceOutput> CODEC =
				RecordCodecBuilder.create(i -> i.group(
						ItemStackTemplate.CODEC.fieldOf("result").forGetter(ChanceOutput::result),
						Codec.floatRange(0f, 1f).optionalFieldOf("chance", 1f).forGetter(ChanceOutput::chance),
						Codec.floatRange(0f, 1f).optionalFieldOf("boost", 0f).forGetter(ChanceOutput::boost)
				).apply(i, ChanceOutput::new));

		public static final StreamCodec<RegistryFriendlyByteBuf, ChanceOutput> STREAM_CODEC =
				StreamCodec.composite(
						ItemStackTemplate.STREAM_CODEC, ChanceOutput::result,
						ByteBufCodecs.FLOAT, ChanceOutput::chance,
						ByteBufCodecs.FLOAT, ChanceOutput::boost,
						ChanceOutput::new
				);
	}
}
