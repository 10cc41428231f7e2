package com.belvatix.research;

import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Research ids stored on {@link ModItems#DATA_STICK}/{@link PowerRegistry#DATA_ORB} cards.
 * A stick holds a few ids, the Data Orb holds many. Storage is the {@link MachineRegistries#RESEARCH_LIST}
 * list, with the single {@link ModDataComponents#RESEARCH} string still read so existing stamps keep working.
 */
public final class Research {
    /** How many ids a Data Stick holds. */
    public static final int MAX_PER_CARD = 8;
    /** How many ids a Data Orb holds. */
    public static final int MAX_PER_ORB = 32;

    private Research() {}

    public static boolean isCard(ItemStack stack) {
        return stack.is(ModItems.DATA_STICK.get()) || stack.is(PowerRegistry.DATA_ORB.get());
    }

    /** Max ids this card can hold. */
    public static int capacity(ItemStack card) {
        // Any stack that is not a Data Orb gets the stick capacity, even a non-card, so callers
        // need isCard as well, as hasRoom does.
        return card.is(PowerRegistry.DATA_ORB.get()) ? MAX_PER_ORB : MAX_PER_CARD;
    }

    /** Every research id on the card - the list plus the legacy single-string component. */
    public static List<String> all(ItemStack card) {
        List<String> out = new ArrayList<>();
        if (!isCard(card)) return out;
        // The legacy string goes first, and list entries equal to it are skipped, so an id stored
        // in both components shows up once.
        String legacy = card.get(ModDataComponents.RESEARCH.get());
        if (legacy != null) out.add(legacy);
        List<String> map = card.get(MachineRegistries.RESEARCH_LIST.get());
        if (map != null) for (String id : map) if (!out.contains(id)) out.add(id);
        return out;
    }

    /** Tooltip lines for everything the card holds, named where the registry knows the id. */
    public static void describe(ItemStack card, Consumer<Component> lines) {
        for (String id : all(card)) {
            Identifier key = Identifier.tryParse(id);
            // Ids that fail to parse or are not registered items fall back to the raw id text.
            Component name = key != null && BuiltInRegistries.ITEM.containsKey(key)
                    ? BuiltInRegistries.ITEM.getValue(key).getName(BuiltInRegistries.ITEM.getValue(key).getDefaultInstance())
                    : Component.literal(id);
            lines.accept(Component.translatable("tooltip.belvatix.data_stick_research", name)
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    public static boolean holds(ItemStack card, String id) {
        return all(card).contains(id);
    }

    public static boolean hasRoom(ItemStack card) {
        // The legacy id counts toward capacity, so a stick with a legacy id and 7 list ids is
        // already full.
        return isCard(card) && all(card).size() < capacity(card);
    }

    /**
     * A copy of {@code card} (count 1) holding {@code id} too. The given stack is left unchanged.
     */
    public static ItemStack with(ItemStack card, String id) {
        ItemStack copy = card.copyWithCount(1);
        // holds also sees the legacy string, so an id stamped that way is not copied into the
        // list. The result is still a count-1 copy.
        if (holds(copy, id)) return copy;
        List<String> list = new ArrayList<>(copy.getOrDefault(MachineRegistries.RESEARCH_LIST.get(), List.of()));
        list.add(id);
        // Stores a fresh immutable list rather than changing the one read from the component.
        copy.set(MachineRegistries.RESEARCH_LIST.get(), List.copyOf(list));
        return copy;
    }
}
