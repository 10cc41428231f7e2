package com.belvatix.knapping;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Head on stick: a knapped head with a stick right under it makes its rock tool, stamped with the
 * head's stone (flint, obsidian or plain rock).
 */
public class KnappedToolRecipe extends CustomRecipe {
    public static final KnappedToolRecipe INSTANCE = new KnappedToolRecipe();
    public static final MapCodec<KnappedToolRecipe> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, KnappedToolRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return tool(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        Item tool = tool(input);
        return tool == null ? ItemStack.EMPTY : KnapMaterial.of(input.getItem(0, 0)).stamp(new ItemStack(tool));
    }

    /** The tool whose head sits on top of a stick, the grid holding nothing else; else null. */
    private static @Nullable Item tool(CraftingInput input) {
        // The input is trimmed to its filled cells, so a head over a stick is exactly one column of two.
        if (input.width() != 1 || input.height() != 2 || !input.getItem(0, 1).is(Items.STICK)) return null;
        ItemStack head = input.getItem(0, 0);
        String path = BuiltInRegistries.ITEM.getKey(head.getItem()).getPath();
        for (Item tool : Knapping.tools()) {
            if (Knapping.toolHead(tool).equals(path)) return tool;
        }
        return null;
    }

    @Override
    public RecipeSerializer<KnappedToolRecipe> getSerializer() {
        return Knapping.TOOL_SERIALIZER.get();
    }
}
