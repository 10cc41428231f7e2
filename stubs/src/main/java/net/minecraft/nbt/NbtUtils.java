// Stand-in for the host: block states written to and read from NBT-like data (block id and properties).
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        CompoundTag properties = new CompoundTag();
        for (Property<?> property : state.getProperties()) properties.putString(property.getName(), text(state.getValue(property)));
        if (!properties.isEmpty()) tag.put("Properties", properties);
        return tag;
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", ""));
        if (id == null) return Blocks.AIR.defaultBlockState();
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value()).orElse(null);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (Property<?> property : state.getProperties()) {
            String wanted = properties.getStringOr(property.getName(), null);
            if (wanted != null) state = with(state, property, wanted);
        }
        return state;
    }

    private static String text(Object value) {
        return value instanceof StringRepresentable s ? s.getSerializedName() : String.valueOf(value);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String wanted) {
        for (T value : property.getPossibleValues()) if (text(value).equals(wanted)) return state.setValue(property, value);
        // When no possible value's text matches, the state keeps its earlier value without any
        // message; the game logs a warning that the property could not be read.
        return state;
    }
}
