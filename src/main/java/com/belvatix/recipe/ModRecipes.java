/*
 * Registers every machine recipe type and serializer, plus the shared recipe-book category, under
 * the belvatix namespace through three deferred registers. A static block walks AdvancedProcess
 * and then ProcessKind. For each constant it registers a type and a serializer under its
 * recipeName and stores the holders in enum maps. The lookup methods resolve those holders, so
 * they work only after register() has attached the registers to the mod event bus and registration
 * has run.
 */
package com.belvatix.recipe;

import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ProcessKind;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {

    private static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "belvatix");
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "belvatix");
    private static final DeferredRegister<RecipeBookCategory> BOOK_CATEGORIES =
            DeferredRegister.create(Registries.RECIPE_BOOK_CATEGORY, "belvatix");

    /** Shared recipe-book category — every MachineRecipe points here. */
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> MACHINE_CATEGORY =
            BOOK_CATEGORIES.register("machine", (Supplier<RecipeBookCategory>) RecipeBookCategory::new);

    /**
     * The static block fills one entry for every ProcessKind constant, so a lookup by any valid
     * constant finds a holder.
     */
    private static final Map<ProcessKind, DeferredHolder<RecipeType<?>, RecipeType<MachineRecipe>>> TYPE_HOLDERS =
            new EnumMap<>(ProcessKind.class);
    private static final Map<ProcessKind, DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MachineRecipe>>> SERIALIZER_HOLDERS =
            new EnumMap<>(ProcessKind.class);

    // Advanced-process recipe types and serializers.
    private static final Map<AdvancedProcess, DeferredHolder<RecipeType<?>, RecipeType<ProcessingRecipe>>> PROCESSING_TYPES =
            new EnumMap<>(AdvancedProcess.class);
    private static final Map<AdvancedProcess, DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ProcessingRecipe>>> PROCESSING_SERIALIZERS =
            new EnumMap<>(AdvancedProcess.class);

    static {
        // Both enums register into the same TYPES and SERIALIZERS registers. Their recipeName
        // values must therefore not collide, or DeferredRegister rejects the duplicate name.
        for (AdvancedProcess p : AdvancedProcess.values()) {
            // The id uses the same path as the registry entry, so each type's name matches the
            // name it is registered under.
            Identifier id = Identifier.fromNamespaceAndPath("belvatix", p.recipeName);
            PROCESSING_TYPES.put(p, TYPES.register(p.recipeName, () -> RecipeType.simple(id)));
            PROCESSING_SERIALIZERS.put(p, SERIALIZERS.register(p.recipeName,
                    () -> new RecipeSerializer<>(ProcessingRecipe.mapCodec(p), ProcessingRecipe.streamCodec(p))));
        }
        for (ProcessKind k : ProcessKind.values()) {
            Identifier id = Identifier.fromNamespaceAndPath("belvatix", k.recipeName);
            TYPE_HOLDERS.put(k, TYPES.register(k.recipeName, () -> RecipeType.simple(id)));
            SERIALIZER_HOLDERS.put(k, SERIALIZERS.register(k.recipeName,
                    () -> new RecipeSerializer<>(MachineRecipe.mapCodec(k), MachineRecipe.streamCodec(k))));
        }
    }

    /**
     * Fails from the holder's get() if called before the registers have bound.
     */
    public static RecipeType<MachineRecipe> type(ProcessKind kind) { return TYPE_HOLDERS.get(kind).get(); }
    public static RecipeSerializer<MachineRecipe> serializer(ProcessKind kind) { return SERIALIZER_HOLDERS.get(kind).get(); }

    public static RecipeType<ProcessingRecipe> processingType(AdvancedProcess kind) { return PROCESSING_TYPES.get(kind).get(); }
    public static RecipeSerializer<ProcessingRecipe> processingSerializer(AdvancedProcess kind) { return PROCESSING_SERIALIZERS.get(kind).get(); }

    /**
     * All three registers must be attached during mod construction; without this call the holders
     * above never bind.
     */
    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
        SERIALIZERS.register(modEventBus);
        BOOK_CATEGORIES.register(modEventBus);
    }

    /**
     * Holds only static state and is never instantiated.
     */
    private ModRecipes() {}
}
