/*
 * Decides which item stacks are hot or radioactive and, every INTERVAL ticks per player, burns and
 * poisons players who are not fully protected. The radioactive-item table and the hot-ingot set
 * are built from the registered items on first query and cached from then on. apply checks every
 * inventory stack and the fallout severity at the player's position. Tongs cancel the burn, and a
 * hazard event may change or cancel the result before damage and effects land. tooltip labels
 * stacks using the same hot and radiation queries.
 */
package com.belvatix.hazard;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.api.event.HazardEvent;
import com.belvatix.compat.DataMapValues;
import com.belvatix.compat.TechyEvents;
import com.belvatix.item.ElectricArmorItem;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jspecify.annotations.Nullable;

/**
 * Hot metal, radioactive materials.
 */
public final class Hazards {

    /**
     * Each player is checked once per this many ticks; onPlayerTick offsets the count by entity id
     * so players are spread across the cycle.
     */
    public static final int INTERVAL = 20;
    /** Longer than the check interval, so the effect never blinks off between checks. */
    private static final int EFFECT_TICKS = 60;

    /**
     * Damage type used for the burn dealt in apply.
     */
    public static final ResourceKey<DamageType> HOT_MATERIAL = ResourceKey.create(Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("belvatix", "hot_material"));

    /**
     * How radioactive a material is, applied to every item it is shaped into.
     */
    private static final Map<TechMaterial, Integer> RADIOACTIVE = Map.of(
            Materials.URANIUM, 2, Materials.THORIUM, 1, Materials.URANINITE, 1,
            Materials.PITCHBLENDE, 1, Materials.MONAZITE, 1,
            Materials.NAQUADAH, 3, Materials.PLUTONIUM, 3);

    /** Built lazily by scanning the material forms and the power registry. */
    private static Map<Item, Integer> radiationByItem;

    /**
     * Later puts overwrite earlier ones in this order: material forms, then the power registry,
     * then nuclear, refining and advanced chemistry kinds. An item with a material level of 2 that
     * the power registry lists at 1 therefore ends up at 1.
     */
    private static Map<Item, Integer> radiationByItem() {
        if (radiationByItem == null) {
            Map<Item, Integer> map = new HashMap<>();
            RADIOACTIVE.forEach((material, level) -> {
                Map<Form, DeferredItem<Item>> forms = ModItems.MATERIAL_ITEMS.get(material);
                if (forms != null) {
                    forms.values().forEach(item -> map.put(item.get(), level));
                }
            });
            map.putAll(PowerRegistry.radioactiveItems());
            // The nuclear fuel-cycle, refining and advanced chemistry items carry their own level.
            com.belvatix.nuclear.NuclearBlocks.NUCLEAR_ITEMS.forEach((kind, item) -> {
                // Kinds with radiation 0 are skipped, so they never erase a level that an earlier
                // source set for the same item.
                if (kind.radiation > 0) map.put(item.get(), kind.radiation);
            });
            com.belvatix.refining.RefiningBlocks.REFINING_ITEMS.forEach((kind, item) -> {
                if (kind.radiation > 0) map.put(item.get(), kind.radiation);
            });
            com.belvatix.chem.AdvancedChemItems.ALL.forEach((kind, item) -> {
                if (kind.radiation > 0) map.put(item.get(), kind.radiation);
            });
            radiationByItem = map;
        }
        return radiationByItem;
    }

    /**
     * Radiation level of a stack: its own, or that of the fluid it carries,
     * whichever is higher.
     */
    public static int radiation(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        // The built-in level, or 0 for an unlisted item, is only the fallback passed to
        // DataMapValues.radiation. The result is then maxed with the fluid's level, so a level-0
        // container holding a level-2 fluid reads 2.
        int own = DataMapValues.radiation(stack,
                radiationByItem().getOrDefault(stack.getItem(), 0));
        return Math.max(own, fluidRadiation(stack));
    }

    /**
     * Radioactivity of whatever fluid the stack is carrying.
     */
    private static int fluidRadiation(ItemStack stack) {
        SimpleFluidContent content = stack.get(ModDataComponents.FLUID_CONTENT.get());
        // A missing component, an empty fluid, or a fluid with no hazard entry all count as 0.
        if (content == null || content.isEmpty()) {
            return 0;
        }
        TechyDataMaps.FluidHazard hazard = TechyDataMaps.fluidHazard(content.getFluid());
        return hazard == null ? 0 : hazard.radiation();
    }

    /** Whether the stack is hot: the data map first, hot ingots otherwise. */
    public static boolean hot(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        TechyDataMaps.Hazard hazard = TechyDataMaps.hazard(stack);
        // A data-map entry decides outright, even when it marks a hot ingot as not hot; the
        // hot-ingot set is consulted only when there is no entry.
        return hazard != null ? hazard.hot() : hotIngots().contains(stack.getItem());
    }

    private static @Nullable Set<Item> hotIngots;

    /** Every material's hot ingot. */
    private static Set<Item> hotIngots() {
        Set<Item> set = hotIngots;
        if (set == null) {
            set = new HashSet<>();
            for (Map<Form, DeferredItem<Item>> forms : ModItems.MATERIAL_ITEMS.values()) {
                DeferredItem<Item> hot = forms.get(Form.HOT_INGOT);
                if (hot != null) {
                    set.add(hot.get());
                }
            }
            // Cached as an immutable copy, so the scan of material forms runs once.
            hotIngots = set = Set.copyOf(set);
        }
        return set;
    }

    // True if every armor slot holds hazmat armor or powered electric armor.
    public static boolean protectedFrom(Player player) {
        // All four slots must pass one by one, each holding either a hazmat piece or armor for
        // which ElectricArmorItem.powered(worn, 1) holds. A mixed set still counts, but a single
        // empty slot fails the check.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack worn = player.getItemBySlot(slot);
            if (!(worn.getItem() instanceof HazmatArmorItem) && !ElectricArmorItem.powered(worn, 1)) {
                return false;
            }
        }
        return true;
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Adding the entity id staggers players: with INTERVAL 20, a player with id 7 runs when
        // tickCount is 13, 33, 53 and so on.
        if ((player.tickCount + player.getId()) % INTERVAL != 0) {
            return;
        }
        // Effects are applied only on the server side.
        if (player.level() instanceof ServerLevel level) {
            apply(player, level);
        }
    }

    /**
     * Tongs pick up hot metal safely: holding them in either hand cancels the
     * burn (though not the radiation).
     */
    public static boolean holdsTongs(Player player) {
        return player.getMainHandItem().is(MachineMultiblocks.TONGS.get())
                || player.getOffhandItem().is(MachineMultiblocks.TONGS.get());
    }

    public static void apply(Player player, ServerLevel level) {
        // Creative players, spectators and fully protected players skip everything, including
        // fallout.
        if (!TechyConfig.hazards() || player.isCreative() || player.isSpectator()
                || protectedFrom(player)) {
            return;
        }

        boolean hot = false;
        int radiation = 0;
        // The burn is set by any single hot stack. Radiation is the highest level found, not a
        // sum, unlike Radiation.reading, which adds stacks up.
        for (ItemStack stack : player.getInventory()) {
            if (hot(stack)) {
                hot = true;
            }
            radiation = Math.max(radiation, radiation(stack));
        }
        // Fallout severity (0 to 3) competes by max with the items, so standing in a chunk with at
        // least SEVERE dose gives level 3 whatever is carried.
        radiation = Math.max(radiation, Fallout.radiation(level, player.blockPosition()));
        // Tongs clear only the burn; radiation from the same stacks still applies.
        if (hot && holdsTongs(player)) {
            hot = false;
        }

        // Ask before doing anything — a listener can change or cancel it here.
        if (hot || radiation > 0) {
            // The event fires only when there is something to report. Its values then replace both
            // the hot flag and the radiation level, so a listener can raise them as well as lower
            // them.
            HazardEvent event = TechyEvents.hazard(player, radiation, hot);
            if (event == null) {
                return; // something cancelled it: nothing burns, nothing rots
            }
            hot = event.isHot();
            radiation = event.getRadiation();
        }

        if (hot) {
            // Damage is twice the configured HAZARD_DAMAGE balance value, followed by two seconds
            // of fire.
            player.hurtServer(level, level.damageSources().source(HOT_MATERIAL),
                    (float) (2 * TechyBalance.get(TechyBalance.Key.HAZARD_DAMAGE)));
            player.igniteForSeconds(2);
        }

        // Radiation: the higher the level, the more effects stack up.
        if (radiation >= 1) {
            // Each effect lasts EFFECT_TICKS (60) but is renewed every 20 ticks, so it stays on
            // while exposure lasts. Level 3 applies all four effects, each at amplifier 0.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 0, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, EFFECT_TICKS, 0, true, true));
        }
        if (radiation >= 2) {
            player.addEffect(new MobEffectInstance(MobEffects.POISON, EFFECT_TICKS, 0, true, true));
        }
        if (radiation >= 3) {
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, EFFECT_TICKS, 0, true, true));
        }
    }

    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (hot(stack)) {
            event.getToolTip().add(Component.translatable("tooltip.belvatix.hazard.hot")
                    .withStyle(ChatFormatting.RED));
        }
        // The translation key ends in the level number, so each level that can occur needs its own
        // key, such as radioactive.2.
        int radiation = radiation(stack);
        if (radiation > 0) {
            event.getToolTip().add(Component.translatable("tooltip.belvatix.hazard.radioactive." + radiation)
                    .withStyle(ChatFormatting.GREEN));
        }
    }

    private Hazards() {
    }
}
