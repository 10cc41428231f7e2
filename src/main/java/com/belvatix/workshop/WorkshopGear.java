package com.belvatix.workshop;

import com.belvatix.BelvaTix;
import com.belvatix.energy.Sunlight;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.ElectricGear;
import com.belvatix.item.gear.ToggleGearItem;
import com.belvatix.lib.integration.Wearables;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The workshop's electric gear: the Aerodyne chestplate, which flies and soaks up
 * part of each hit, and the solar helmet, which charges the batteries the player wears.
 */
public final class WorkshopGear {

	private WorkshopGear() {}

    /** The Aerodyne chestplate's energy store. */
	public static final long AERODYNE_CAPACITY = 51200000L;

    /** What a launch costs: Flying is expensive to start, cheaper to hold. */
	public static final int THRUST_EU_PER_TICK = 160;
	/**
	 * Hover costs a quarter of thrust. Both are checked and drained per tick.
	 */
	public static final int HOVER_EU_PER_TICK = 40;

	/** Each jump climbs this far and this fast, and never more than the ceiling. */
	public static final double LIFT = 0.24;
	/**
	 * Rising at 0.7, a jump tick would give 0.94, and it is held to 0.85.
	 */
	public static final double MAX_RISE = 0.85;

	/** While hovering the wearer floats down slowly instead of falling at terminal velocity. */
	public static final double HOVER_SINK = -0.06;

    /** The share of every hit the suit takes on itself, paid in energy. Higher absorbs more of each hit, but the chestplate runs dry sooner. */
	public static final float ABSORBS = 0.25F;

	/** What the solar helmet gathers per tick, handed out every {@link #SOLAR_INTERVAL} ticks. */
	public static final int SOLAR_EU_PER_TICK = 8;
	public static final int SOLAR_INTERVAL = 20;

	/**
	 * The armour that flies: Thrust on jump, a slow drift while hover is on, and
	 *  energy for both. Shift stops the drift.
	 */
	public static class AerodyneChestplate extends ToggleGearItem {
		public AerodyneChestplate(Item.Properties properties) {
			super(properties, VoltageTier.IV, AERODYNE_CAPACITY, "hover", false);
		}
		@Override
		public void appendHoverText(ItemStack stack, Item.TooltipContext context,
				TooltipDisplay display, Consumer<Component> builder,
				TooltipFlag flag) {
			super.appendHoverText(stack, context, display, builder, flag);
			// The percentage is derived from ABSORBS, so 0.25 shows as 25.
			builder.accept(Component.translatable("tooltip.belvatix.aerodyne_chestplate",
							Math.round(ABSORBS * 100))
					.withStyle(ChatFormatting.GRAY));
		}
	}

	public static class SolarHelmet extends Item {
		public SolarHelmet(Item.Properties properties) { super(properties); }
		@Override
		public void appendHoverText(ItemStack stack, Item.TooltipContext context,
				TooltipDisplay display, Consumer<Component> builder,
				TooltipFlag flag) {
			builder.accept(Component.translatable("tooltip.belvatix.solar_helmet", SOLAR_EU_PER_TICK)
					.withStyle(ChatFormatting.GRAY));
		}
	}

	public static Item.Properties armour(Item.Properties properties, ArmorType type, String asset,
							int defense, float toughness) {
		ResourceKey<EquipmentAsset> model = ResourceKey.create(EquipmentAssets.ROOT_ID,
				Identifier.fromNamespaceAndPath("belvatix", asset));
		// Durability and enchantability are 0, and only the piece's own type gets defence. It
		// repairs with netherite's tag.
		ArmorMaterial material = new ArmorMaterial(0, Map.of(type, defense),
				0, SoundEvents.ARMOR_EQUIP_NETHERITE, toughness, 0.0F,
				ItemTags.REPAIRS_NETHERITE_ARMOR, model);
		return ToggleGearItem.wearable(properties, type.getSlot(), asset)
				.attributes(material.createAttributes(type));
	}

	public static void onPlayerTick(PlayerTickEvent.Post event) { tick(event.getEntity()); }

    /**
	 * Runs the chestplate's flight every tick, and on the server the helmet's
	 * charging every {@link #SOLAR_INTERVAL} ticks.
	 */
	public static void tick(Player player) {
		ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
		// Flight runs on both sides, but energy is only taken on the server.
		if (chest.getItem() instanceof AerodyneChestplate) {
			fly(player, chest);
		}
		// The helmet pays out once every 20 ticks, and only on the server.
		if (player instanceof ServerPlayer serverPlayer
				&& serverPlayer.tickCount % SOLAR_INTERVAL == 0
				&& serverPlayer.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof SolarHelmet) {
			solar(serverPlayer);
		}
	}

	/**
	 * Thrust on the jump key (server) or the client's own jump binding (predicted).
	 */
	private static void fly(Player player, ItemStack chest) {
		// The chestplate must stay both a BatteryItem and a ToggleGearItem; this cast and the one
		// in the hover branch rely on it.
		BatteryItem battery = (BatteryItem) chest.getItem();
		// Creative flight and standing on the ground cost nothing.
		if (player.getAbilities().flying || player.onGround()) {
			return;
		}
		// The server acts on the client's last reported input. The client predicts with its own
		// binding, so the lift does not wait for a round trip.
		boolean jump = player instanceof ServerPlayer serverPlayer
				? serverPlayer.getLastClientInput().jump()
				: player.level().isClientSide() && BelvaTix.jumpHeld.test(player);
		Vec3 motion = player.getDeltaMovement();
		if (jump && battery.energy(chest) >= THRUST_EU_PER_TICK) {
			player.setDeltaMovement(motion.x, Math.min(motion.y + LIFT, MAX_RISE), motion.z);
			player.resetFallDistance();
			ElectricGear.keepAloft(player);
			if (!player.level().isClientSide()) {
				battery.setEnergy(chest, battery.energy(chest) - THRUST_EU_PER_TICK);
			}
		} else if (((ToggleGearItem) chest.getItem()).on(chest) && !player.isShiftKeyDown() && motion.y < HOVER_SINK
				&& battery.energy(chest) >= HOVER_EU_PER_TICK) {
			// Hover only acts while falling faster than HOVER_SINK. A fall at -0.5 becomes -0.06,
			// while rising or sinking more slowly costs nothing.
			player.setDeltaMovement(motion.x, HOVER_SINK, motion.z);
			player.resetFallDistance();
			ElectricGear.keepAloft(player);
			if (!player.level().isClientSide()) {
				battery.setEnergy(chest, battery.energy(chest) - HOVER_EU_PER_TICK);
			}
		}
	}

	/** Whether the sun reaches the wearer's head: daylight, open sky above, no rain. */
	public static boolean sunOn(Player player) {
		var pos = BlockPos.containing(player.getEyePosition());
		return Sunlight.bright(player.level())
				&& player.level().canSeeSky(pos)
				&& !player.level().isRainingAt(pos);
	}

	/** Shares one interval's worth of solar energy among the worn batteries, in
	 *  slot order; a full battery takes nothing. */
	public static void solar(Player player) {
		if (!sunOn(player)) {
			return;
		}
		// 8 x 20 = 160 EU per payout, computed in int.
		long offered = SOLAR_EU_PER_TICK * SOLAR_INTERVAL;
		for (ItemStack stack : Wearables.worn(player)) {
			if (offered <= 0) {
				break;
			}
			if (stack.getItem() instanceof BatteryItem battery) {
				// A full battery has no room and is skipped, and earlier slots fill first.
				long room = battery.capacity - battery.energy(stack);
				long took = Math.min(room, offered);
				if (took <= 0) {
					continue;
				}
				battery.setEnergy(stack, battery.energy(stack) + took);
				offered -= took;
			}
		}
	}

	/** The suit as armour: Part of the hit is paid for in energy instead of
	 *  health, as long as the charge covers it. Damage that bypasses armour,
	 *  fall damage among it, is left alone. */
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		// Non-players and armour-bypassing damage pass through untouched.
		if (!(event.getEntity() instanceof Player player)
				|| event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
			return;
		}
		ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
		if (!(chest.getItem() instanceof AerodyneChestplate aerodyne)) {
			return;
		}

		float soaked = event.getAmount() * ABSORBS;
		// The cost is 1000 EU per point soaked, with at least 1. An 8-point hit soaks 2.0 and
		// costs 2000 EU.
		int cost = Math.max(1, Math.round(soaked * 1000.0F));
		// Too little charge means no absorption at all, not a partial one.
		if (aerodyne.energy(chest) < cost) {
			return;
		}
		aerodyne.setEnergy(chest, aerodyne.energy(chest) - cost);
		event.setAmount(Math.max(0.0F, event.getAmount() - soaked));
	}
}
