/*
 * Keeps up to four slots of metal pieces, a temperature driven by heat sources, and a map of
 * molten metal totals in millibuckets. Heat sources call acceptHeat during a tick, and serverTick
 * turns the count into a temperature change. Every tenth game tick one piece melts, and right
 * after that two molten metals may fuse into an alloy. Molten metal leaves the pot by pouring into
 * a fired mold, or by being chipped out as pieces through takeBack, chipOut or block removal. The
 * piece-to-millibucket table and the alloy list are static caches shared by every crucible.
 */
package com.belvatix.blockentity;

import com.mojang.serialization.Codec;
import com.belvatix.item.CeramicMoldItem;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.CrucibleMetals;
import com.belvatix.machine.HeatAcceptor;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.MachineMultiblocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The crucible pot. Heat arrives via {@link HeatAcceptor}; temperature
 * rises while fed and cools passively. Metal items inside melt down
 * into per-metal molten totals, and two molten metals fuse when an alloy
 * recipe matches their ratio. Molten metal is poured into a fired ceramic
 * mold.
 */
public class CrucibleBlockEntity extends BlockEntity implements HeatAcceptor, InfoProvider {
    public static final int SLOTS = 4;
    private static final int TEMP_MIN = 300;
    private static final int TEMP_MAX = 1600;
    /**
     * Each acceptHeat call in a tick adds this many degrees, so three sources raise 300 to 312 in
     * one tick.
     */
    private static final int HEAT_PER_SOURCE = 4;
    private static final int MELT_INTERVAL = 10;
    /**
     * 2304 mB in all, which is sixteen pieces worth 144 mB each, summed across every metal.
     */
    private static final int MAX_MOLTEN_MB = 4 * 576;

    // Item -> its metal and the millibuckets one such piece is worth.
    private record Melt(TechMaterial material, int mb) {}
    /**
     * Built on first use by meltable() and shared by all crucibles; null until then.
     */
    private static @Nullable Map<Item, Melt> meltable;

    /**
     * Walks every material that has a listed melting point and maps the item of each of its forms
     * found in the table below to that form's worth. Materials that melt above TEMP_MAX are still
     * mapped, and meltable(ItemStack) filters them out. putIfAbsent keeps the first mapping if two
     * materials name the same item.
     */
    private static Map<Item, Melt> meltable() {
        if (meltable == null) {
            Map<Item, Melt> map = new HashMap<>();
            Map<Form, Integer> sizes = Map.ofEntries(
                    Map.entry(Form.INGOT, 144), Map.entry(Form.NUGGET, 16),
                    Map.entry(Form.DUST, 144), Map.entry(Form.SMALL_DUST, 36),
                    Map.entry(Form.TINY_DUST, 16), Map.entry(Form.PLATE, 144),
                    Map.entry(Form.ROD, 72), Map.entry(Form.RAW, 144),
                    Map.entry(Form.CRUSHED, 144), Map.entry(Form.PURIFIED, 144),
                    Map.entry(Form.DOUBLE_INGOT, 288));
            for (TechMaterial m : Materials.ALL) {
                // A negative melting point means the material is not listed, so none of its items
                // are mapped.
                if (CrucibleMetals.meltingPoint(m.id()) < 0) {
                    continue;
                }
                sizes.forEach((form, mb) -> {
                    if (!m.hasForm(form)) {
                        return;
                    }
                    Item item = item(m.itemId(form));
                    // Ids that are not registered come back as air and are left out.
                    if (item != Items.AIR) {
                        map.putIfAbsent(item, new Melt(m, mb));
                    }
                });
            }
            meltable = map;
        }
        return meltable;
    }

    /**
     * Unknown ids come back as air, and callers check for that. For example, "x" is looked up as
     * "belvatix:x".
     */
    private static Item item(String id) {
        // A namespaceless id is this addon's own.
        return BuiltInRegistries.ITEM
                .getValue(Identifier.parse(id.contains(":") ? id : "belvatix:" + id));
    }

    /** Whether an item can go in the pot. */
    public static boolean meltable(ItemStack stack) {
        // A piece is accepted only if it is mapped and its metal can melt below TEMP_MAX; an ingot
        // of a metal that melts at 1800 is refused.
        Melt melt = meltable().get(stack.getItem());
        return melt != null && melts(melt.material);
    }

    // An unlisted (negative) melting point, or one above the pot's top heat,
    // does not melt.
    private static boolean melts(TechMaterial material) {
        int point = CrucibleMetals.meltingPoint(material.id());
        return point >= 0 && point <= TEMP_MAX;
    }

    /** One alloy recipe restated as materials: the proportions to fuse. */
    public record Alloy(String a, int partsA, String b, int partsB, TechMaterial result) {}

    // Cached until the level's recipe map changes.
    private static @Nullable List<Alloy> alloys;
    /**
     * The recipe map object the alloy cache was built from; it is compared by identity, so a new
     * map object forces a rebuild.
     */
    private static @Nullable Object alloysFrom;

    private static List<Alloy> alloys(ServerLevel level) {
        Object recipes = level.recipeAccess().recipeMap();
        if (alloys == null || alloysFrom != recipes) {
            alloys = alloysOf(level.recipeAccess().recipeMap()
                    .byType(ModRecipes.processingType(AdvancedProcess.ALLOY_SMELTING)).stream()
                    .map(holder -> holder.value()).toList());
            alloysFrom = recipes;
        }
        return alloys;
    }

    /** The alloy recipes, reduced to two melt-mapped materials and a result. */
    public static List<Alloy> alloysOf(Iterable<ProcessingRecipe> recipes) {
        List<Alloy> list = new ArrayList<>();
        for (ProcessingRecipe r : recipes) {
            if (r.inputs().size() != 2 || r.outputs().size() != 1) {
                continue;
            }
            Melt a = firstMelt(r.inputs().get(0).ingredient());
            Melt b = firstMelt(r.inputs().get(1).ingredient());
            Melt out = meltable().get(r.outputs().getFirst().result().create().getItem());
            if (a == null || b == null || out == null || a.material == b.material
                    || !melts(a.material) || !melts(b.material)) {
                continue;
            }
            list.add(new Alloy(a.material.id(), r.inputs().get(0).count() * a.mb,
                    b.material.id(), r.inputs().get(1).count() * b.mb, out.material));
        }
        return list;
    }

    @Nullable
    private static Melt firstMelt(Ingredient ingredient) {
        // The first of the ingredient's items that has a melt entry.
        return ingredient.items().map(h -> meltable().get(h.value())).filter(Objects::nonNull)
                .findFirst().orElse(null);
    }

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /**
     * Keyed by material id; insertion order fixes the order used by pour, chipOut and addInfo.
     */
    private final Map<String, Integer> molten = new LinkedHashMap<>();
    private int temperature = TEMP_MIN;
    /**
     * The number of acceptHeat calls since the last serverTick, which resets it.
     */
    private int heats;

    public CrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.CRUCIBLE_ENTITY.get(), pos, state);
    }

    public int temperature() {
        return temperature;
    }

    public Map<String, Integer> molten() {
        return molten;
    }

    public List<ItemStack> items() {
        return items;
    }

    private int moltenTotal() {
        return molten.values().stream().mapToInt(Integer::intValue).sum();
    }

    @Override
    public boolean wantsHeat() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty() && meltable(stack) && moltenTotal()
                    + meltable().get(stack.getItem()).mb <= MAX_MOLTEN_MB) {
                return true;
            }
        }
        return molten.size() == 1;
    }

    @Override
    public void acceptHeat() {
        heats++;
    }

    public void serverTick(ServerLevel level) {
        int before = temperature;
        // With heat, the rise is capped: 1598 with two sources gives min(1600, 1606) = 1600. With
        // no heat the pot loses one degree per tick and stops at TEMP_MIN.
        temperature = heats > 0
                ? Math.min(TEMP_MAX, temperature + heats * HEAT_PER_SOURCE)
                : Math.max(TEMP_MIN, temperature - 1);
        heats = 0;
        // Melting runs only on game times divisible by MELT_INTERVAL, which is at most one piece
        // per ten ticks.
        if (level.getGameTime() % MELT_INTERVAL == 0) {
            meltOne(level);
        }
        if (temperature != before) {
            setChanged();
        }
    }

    /**
     * Melts the first slot whose piece is hot enough. If that piece would overflow the cap, the
     * method returns at once and later slots are not tried, even if they hold smaller pieces that
     * would fit.
     */
    private void meltOne(ServerLevel level) {
        for (ItemStack stack : items) {
            Melt melt = meltable().get(stack.getItem());
            if (melt == null || stack.isEmpty() || temperature < CrucibleMetals.meltingPoint(melt.material.id())) {
                continue;
            }
            if (moltenTotal() + melt.mb > MAX_MOLTEN_MB) {
                return;
            }
            stack.shrink(1);
            // Adds to the metal's existing total, or starts a new entry.
            molten.merge(melt.material.id(), melt.mb, Integer::sum);
            alloy(level);
            level.playSound(null, worldPosition, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.4F, 1.2F);
            setChanged();
            return; // one piece per interval
        }
    }

    // Two molten metals that a known recipe names, in the right ratio, fuse.
    private void alloy(ServerLevel level) {
        if (molten.size() != 2) {
            return;
        }
        List<String> metals = new ArrayList<>(molten.keySet());
        for (Alloy alloy : alloys(level)) {
            String a = alloy.a;
            String b = alloy.b;
            if (!metals.contains(a) || !metals.contains(b)) {
                continue;
            }
            double want = (double) alloy.partsA / (alloy.partsA + alloy.partsB);
            double have = (double) molten.get(a) / (molten.get(a) + molten.get(b));
            if (Math.abs(have - want) > want * 0.1) {
                continue;
            }
            int total = moltenTotal();
            molten.clear();
            // The alloy keeps the combined volume of both metals.
            molten.put(alloy.result.id(), total);
            return;
        }
    }

    /** Try to put items in the pot; reports whether the stack was meltable. */
    public boolean insert(ItemStack stack) {
        if (!meltable(stack)) {
            return false;
        }
        // Merge with matching pieces first, then fill empty slots.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    // Moves the whole remainder into the first empty slot, which leaves the stack
                    // empty and ends both loops.
                    items.set(i, stack.split(stack.getCount()));
                }
            }
        }
        setChanged();
        return true;
    }

    /** Empty slots back to a hand; failing that, molten to its pieces. */
    public void takeBack(Player player) {
        boolean any = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            any |= !stack.isEmpty();
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
            }
            items.set(i, ItemStack.EMPTY);
        }
        if (!any) {
            // Nothing in the slots to undo: chip out the hardened metal instead.
            for (ItemStack chip : chipOut()) {
                if (!player.getInventory().add(chip)) {
                    Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), chip);
                }
            }
        }
        setChanged();
    }

    /** Empties the pot into nuggets or ingots of each metal; a remainder
     * smaller than one piece is lost. */
    public List<ItemStack> chipOut() {
        List<ItemStack> out = new ArrayList<>();
        molten.forEach((id, mb) -> {
            TechMaterial material = Materials.byId(id);
            boolean nuggets = material.hasForm(Form.NUGGET);
            int count = mb / (nuggets ? 16 : 144);
            Form form = nuggets ? Form.NUGGET : Form.INGOT;
            Item item = item(material.itemId(form));
            while (count > 0 && item != Items.AIR) {
                out.add(new ItemStack(item, Math.min(count, item.getDefaultMaxStackSize())));
                count -= item.getDefaultMaxStackSize();
            }
        });
        molten.clear();
        setChanged();
        return out;
    }

    /** A pour's outcome: the cast, or why there was none. */
    public record Pour(ItemStack cast, @Nullable Component problem) {}

    /** Pour into a fired mold of the molten metal's shape. */
    public Pour pour(ItemStack mold) {
        if (!(mold.getItem() instanceof CeramicMoldItem ceramic) || !ceramic.fired) {
            return new Pour(ItemStack.EMPTY, Component.translatable("message.belvatix.crucible_fire_the_mold"));
        }
        if (molten.isEmpty()) {
            return new Pour(ItemStack.EMPTY, Component.translatable("message.belvatix.crucible_empty"));
        }
        if (molten.size() > 1) {
            return new Pour(ItemStack.EMPTY, Component.translatable("message.belvatix.crucible_mixed"));
        }
        Map.Entry<String, Integer> entry = molten.entrySet().iterator().next();
        TechMaterial material = Materials.byId(entry.getKey());
        if (temperature < CrucibleMetals.meltingPoint(material.id())) {
            return new Pour(ItemStack.EMPTY, Component.translatable("message.belvatix.crucible_set"));
        }
        if (entry.getValue() < ceramic.shape.mb) {
            return new Pour(ItemStack.EMPTY, Component.translatable("message.belvatix.crucible_too_little", ceramic.shape.mb));
        }
        if (!material.hasForm(ceramic.shape.form)) {
            return new Pour(ItemStack.EMPTY, Component.translatable("message.belvatix.crucible_no_shape", material.displayName()));
        }
        int left = entry.getValue() - ceramic.shape.mb;
        if (left > 0) {
            entry.setValue(left);
        } else {
            molten.clear();
        }
        // The level may be null when the block entity is not yet in a world, such as in tests.
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.5F, 1.4F);
        }
        setChanged();
        return new Pour(new ItemStack(item(material.itemId(ceramic.shape.form))), null);
    }

    /** Test hook: jump the temperature. */
    public void setTemperatureForTesting(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.crucible_temperature", temperature));
        molten.forEach((id, mb) -> lines.add(Component.literal(mb + " mB ")
                .append(Component.literal(Materials.byId(id).displayName()))
                .append(Component.translatable(temperature >= CrucibleMetals.meltingPoint(id)
                        ? "message.belvatix.crucible_molten" : "message.belvatix.crucible_solid"))));
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                lines.add(Component.literal(stack.getCount() + " x ").append(stack.getHoverName()));
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            Containers.dropContents(level, pos, items);
            // Molten metal comes out as pieces.
            for (ItemStack stack : chipOut()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, input.read("item" + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        }
        temperature = input.getIntOr("temperature", TEMP_MIN);
        molten.clear();
        input.read("molten", Codec.unboundedMap(Codec.STRING, Codec.INT)).ifPresent(molten::putAll);
        // Drop metals whose material no longer exists.
        molten.keySet().removeIf(id -> Materials.ALL.stream().noneMatch(m -> m.id().equals(id)));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                output.store("item" + i, ItemStack.OPTIONAL_CODEC, items.get(i));
            }
        }
        output.putInt("temperature", temperature);
        if (!molten.isEmpty()) {
            output.store("molten", Codec.unboundedMap(Codec.STRING, Codec.INT), molten);
        }
    }
}
