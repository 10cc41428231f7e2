/*
 * Registers two advancement criterion triggers and fires them from the mod's API events. A formed
 * multiblock credits players near its controller with the structure name. A rocket launch credits
 * its player rider and player passengers with the rocket tier. register must receive the mod event
 * bus so the deferred triggers get registered, while the event listeners go on the game bus. Each
 * trigger's Instance codec reads a criterion's conditions, and its trigger method tests them
 * against the event values.
 */
package com.belvatix.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.api.event.MultiblockEvent;
import com.belvatix.api.event.RocketLaunchEvent;

import java.util.Optional;

import net.minecraft.advancements.predicates.MinMaxBounds;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Modded advancement triggers, fired from the mod's API events. */
public final class TechyTriggers {
	/** Players within this many blocks of a controller get credit when its multiblock forms. */
	public static final int FORMED_REACH = 48;
	/**
	 * Registered under the "belvatix" namespace, so the criteria ids are
	 * belvatix:multiblock_formed and belvatix:rocket_launched.
	 */
	private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS = DeferredRegister.create(Registries.TRIGGER_TYPE,
		"belvatix");
	/**
	 * The holder is bound once TRIGGERS has been registered on the mod bus; the listeners below
	 * call get() on it.
	 */
	public static final DeferredHolder<CriterionTrigger<?>, MultiblockFormedTrigger> MULTIBLOCK_FORMED = TRIGGERS.register("multiblock_formed",
		MultiblockFormedTrigger::new);
	public static final DeferredHolder<CriterionTrigger<?>, RocketLaunchedTrigger> ROCKET_LAUNCHED = TRIGGERS.register("rocket_launched",
		RocketLaunchedTrigger::new);

	/**
	 * Registers the deferred triggers on the given mod bus, then adds both listeners to
	 * NeoForge.EVENT_BUS.
	 */
	public static void register(IEventBus modEventBus) {
		TRIGGERS.register(modEventBus);
		NeoForge.EVENT_BUS.addListener(TechyTriggers::formed);
		// LOWEST priority runs this after other listeners. Passing false for receiving canceled
		// events skips launches that an earlier listener canceled.
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RocketLaunchEvent.class, TechyTriggers::launched);
	}

	private static void formed(MultiblockEvent.Formed event) {
		// Comparing squared values avoids a square root: 48 * 48 = 2304. A player 40 blocks from
		// the controller centre gives 1600 and is credited, while one at 50 gives 2500 and is not.
		double reach = FORMED_REACH * FORMED_REACH;
		// Only players in the event's own level are checked.
		for (ServerPlayer player : event.getLevel().players()) {
			if (event.getController().distToCenterSqr(player.position()) <= reach) {
				MULTIBLOCK_FORMED.get().trigger(player, event.getStructure());
			}
		}
	}

	/** The rider and every other player aboard the rocket get credit. */
	private static void launched(RocketLaunchEvent event) {
		// The rider is credited only when it is a server player.
		if (event.getRider() instanceof ServerPlayer rider) {
			ROCKET_LAUNCHED.get().trigger(rider, event.getTier());
		}
		for (Entity passenger : event.getRocket().getPassengers()) {
			// Skipping the rider stops a rider who is also listed as a passenger from being
			// triggered twice.
			if (passenger instanceof ServerPlayer aboard && aboard != event.getRider()) {
				ROCKET_LAUNCHED.get().trigger(aboard, event.getTier());
			}
		}
	}

	/** Fires when a multiblock forms; an absent {@code structure} matches any structure. */
	public static final class MultiblockFormedTrigger extends SimpleCriterionTrigger<MultiblockFormedTrigger.Instance> {
		@Override
		public Codec<Instance> codec() {
			return Instance.CODEC;
		}

		public void trigger(ServerPlayer player, String structure) {
			// A criterion without a structure matches everything. One with a structure must equal
			// the event's name exactly, by case-sensitive String.equals.
			trigger(player, instance -> instance.structure().map(structure::equals).orElse(true));
		}

		public record Instance(Optional<Holder<LootItemCondition>> player, Optional<String> structure)
				implements SimpleCriterionTrigger.SimpleInstance {
			/**
			 * Both fields are optional, so a criterion with no conditions decodes successfully.
			 */
			public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
				LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
				Codec.STRING.optionalFieldOf("structure").forGetter(Instance::structure)
			).apply(i, Instance::new));
		}
	}

	/** Fires when a rocket launches; {@code tier} bounds the rocket tier and defaults to any. */
	public static final class RocketLaunchedTrigger extends SimpleCriterionTrigger<RocketLaunchedTrigger.Instance> {
		@Override
		public Codec<Instance> codec() {
			return Instance.CODEC;
		}

		public void trigger(ServerPlayer player, int tier) {
			// A criterion without a tier decodes to MinMaxBounds.Ints.ANY, which accepts every
			// tier.
			trigger(player, instance -> instance.tier().matches(tier));
		}

		public record Instance(Optional<Holder<LootItemCondition>> player, MinMaxBounds.Ints tier)
				implements SimpleCriterionTrigger.SimpleInstance {
			public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
				LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
				MinMaxBounds.Ints.CODEC.optionalFieldOf("tier", MinMaxBounds.Ints.ANY).forGetter(Instance::tier)
			).apply(i, Instance::new));
		}
	}

	private TechyTriggers() {}
}
