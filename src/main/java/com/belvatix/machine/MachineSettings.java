package com.belvatix.machine;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.Cover;
import com.belvatix.cover.CoverItem;
import com.belvatix.cover.CoverType;

import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The settings copied with a configurator stick: copy a machine's settings and covers, and
 * paste them on to another machine so you don't have to set it up by hand.
 */
public final class MachineSettings {
    /**
     * Custom data key under which the copied settings are stored on the stick.
     */
    private static final String KEY = "belvatix:machine_settings";
    /**
     * Use a configurator stick on a machine: sneak-use copies its settings on to the stick, plain use pastes the stick's settings on to it.
     */
    public static InteractionResult use(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        // PASS lets other use handlers run when there is no player or the block isn't a machine.
        if (player == null || !(level.getBlockEntity(pos) instanceof MachineBlockEntity machine)) return InteractionResult.PASS;
        boolean copy = player.isSecondaryUseActive();
        //nothing to paste from an empty stick
        if (!copy && !holdsSettings(stack)) return InteractionResult.PASS;
        // By now both sides have returned PASS in the same cases. The client stops here with
        // SUCCESS, and all changes happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        //the block's name for the messages
        Component name = level.getBlockState(pos).getBlock().getName();
        if (copy) {
            copy(stack, machine, level.getBlockState(pos), level);
            player.sendOverlayMessage(Component.translatable("message.belvatix.settings_copied", name));
            return InteractionResult.SUCCESS;
        }
        // Only pasting needs permission; copying above is done without this check.
        if (mayEdit(player, level, pos)) {
            // This runs before the paste, so the covers fitted here are already on the machine
            // when the saved settings are loaded on to it.
            int fitted = fitCovers(stack, machine, level.getBlockState(pos), player);
            paste(stack, machine, level.getBlockState(pos), level);
            player.sendOverlayMessage(fitted > 0 ? Component.translatable("message.belvatix.settings_pasted_fitted", name, fitted) : Component.translatable("message.belvatix.settings_pasted", name));
        } else {
            player.sendOverlayMessage(Component.translatable("message.belvatix.settings_not_allowed").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }
    //Fits the saved covers on to the empty sides of the target machine using the covers in the user's inventory. Returns the amount of fitted covers.
    public static int fitCovers(ItemStack stick, MachineBlockEntity machine, BlockState state, Player player) {
        Optional<CompoundTag> tag = Optional.ofNullable(stick.get(DataComponents.CUSTOM_DATA)).map(CustomData::copyTag).map(it -> it.getCompound(KEY)).orElseGet(Optional::empty);
        if (tag.isEmpty()) return 0;
        // Sides are turned from the facing saved at copy time to this machine's facing. If either
        // facing is missing, sides are used as saved.
        UnaryOperator<Direction> remap = turn(tag.get().getString("facing").map(Direction::byName).orElse(null), facing(state).orElse(null));
        CompoundTag data = tag.get().getCompoundOrEmpty("settings");
        int fitted = 0;
        for (Direction side : Direction.values()) {
            // Each cover is stored under cover_<side> in the settings tag, by its side before
            // turning.
            Optional<String> typeName = data.getCompound("cover_" + side.getName()).flatMap(it -> it.getString("type"));
            //no cover saved on this side
            if (typeName.isEmpty()) continue;
            CoverType type;
            try {
                type = CoverType.valueOf(typeName.get());
            } catch (IllegalArgumentException ignored) {
                // An unknown type name skips this side instead of failing the whole paste.
                continue;
            }
            Direction target = remap.apply(side);
            //facades aren't fitted, and sides that already have a cover are skipped
            if (type == CoverType.FACADE || machine.cover(target) != null) continue;
            //searches for the cover in the inventory for equipping
            ItemStack source = ItemStack.EMPTY;
            // Takes the first matching stack in inventory order.
            for (ItemStack in : player.getInventory()) if (in.getItem() instanceof CoverItem item && item.type == type) {
                source = in;
                break;
            }
            // A player with infinite materials gets the cover fitted even without one in the
            // inventory, and nothing is consumed.
            if (!source.isEmpty() || player.hasInfiniteMaterials()) {
                // If the machine refuses the cover, nothing is consumed or counted.
                if (machine.addCover(target, type)) {
                    //give ownership
                    machine.cover(target).owner = player.getUUID();
                    machine.cover(target).ownerName = player.getGameProfile().name();
                    if (!source.isEmpty()) source.consume(1, player);
                    fitted++;
                }
            }
        }
        return fitted;
    }
    /**
     * Whether the player may change the settings of the machine at this position.
     */
    public static boolean mayEdit(Player player, Level level, BlockPos pos) {
        //game modes that can't place blocks can't edit either
        GameType type = player.gameMode();
        // A null game mode doesn't block editing here; building and interaction rights still
        // apply.
        if (type != null && type.isBlockPlacingRestricted()) return false;
        return player.mayBuild() && level.mayInteract(player, pos);
    }
    /**
     * Whether the stick holds copied settings.
     */
    public static boolean holdsSettings(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Only the key's presence is checked; its contents are not validated here.
        return data != null && data.copyTag().contains(KEY);
    }
    /**
     * Name of the block the settings were copied from, or null.
     */
    public static @Nullable Component source(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // An unparsable or unregistered id gives null. containsKey is checked first because the
        // block registry falls back to a default value for unknown ids.
        return data.copyTag().getCompound(KEY).flatMap(it -> it.getString("block")).map(Identifier::tryParse)
                .filter(BuiltInRegistries.BLOCK::containsKey).map(BuiltInRegistries.BLOCK::getValue).map(Block::getName)
                .orElse(null);
    }
    /**
     * The block the settings were copied from, or null.
     */
    public static @Nullable Block sourceBlock(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        return data.copyTag().getCompound(KEY).flatMap(it -> it.getString("block")).map(Identifier::tryParse)
                .filter(BuiltInRegistries.BLOCK::containsKey).map(BuiltInRegistries.BLOCK::getValue).orElse(null);
    }
    /**
     * Where the settings were copied from, or null.
     */
    public static @Nullable GlobalPos sourcePos(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        Optional<CompoundTag> tag = data.copyTag().getCompound(KEY);
        // Both the packed position and the dimension are needed; without either there is no source
        // position.
        if (tag.isEmpty() || tag.get().getLong("pos").isEmpty()) return null;
        Identifier dimension = tag.get().getString("dimension").map(Identifier::tryParse).orElse(null);
        if (dimension == null) return null;
        // The position is stored packed into one long by BlockPos.asLong.
        return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dimension), BlockPos.of(tag.get().getLong("pos").get()));
    }
    /**
     * Copy to the stick, for copying to another block.
     */
    public static void copy(ItemStack stack, MachineBlockEntity machine, BlockState state, Level level) {
        // Problems while writing the settings are dropped, not reported.
        ProblemReporter errors = ProblemReporter.DISCARDING;
        TagValueOutput output = TagValueOutput.createWithContext(errors, level.registryAccess());
        machine.saveSettings(output);
        CompoundTag tag = new CompoundTag();
        tag.putString("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        //for turning the sides when pasting
        facing(state).ifPresent(it -> tag.putString("facing", it.getName()));
        //source
        tag.putLong("pos", machine.getBlockPos().asLong());
        tag.putString("dimension", level.dimension().identifier().toString());
        tag.put("settings", output.buildResult());
        // Only this key is replaced, so other custom data on the stick stays, and copying again
        // overwrites the earlier settings.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, it -> it.put(KEY, tag));
    }
    /**
     * Paste from the stick to the selected block, turning the sides to the block's facing.
     */
    public static boolean paste(ItemStack stack, MachineBlockEntity machine, BlockState state, Level level) {
        Optional<CompoundTag> tag = Optional.ofNullable(stack.get(DataComponents.CUSTOM_DATA)).map(CustomData::copyTag).map(it -> it.getCompound(KEY)).orElseGet(Optional::empty);
        // Returns false only when the stick holds no settings; problems while reading are dropped
        // and still give true.
        if (tag.isEmpty()) return false;
        Optional<Direction> from = tag.get().getString("facing").map(Direction::byName);
        UnaryOperator<Direction> remap = turn(from.orElse(null), facing(state).orElse(null));
        ProblemReporter errors = ProblemReporter.DISCARDING;
        ValueInput input = TagValueInput.create(errors, level.registryAccess(), tag.get().getCompoundOrEmpty("settings"));
        // The remap is handed to the machine so that per-side settings can be turned.
        machine.loadSettings(input, remap);
        return true;
    }
    /**
     * The facing direction from the blockstate: the horizontal facing, or the full facing if the block has no horizontal one.
     */
    private static Optional<Direction> facing(BlockState state) {
        // FACING may point up or down, in which case turn leaves every side where it was.
        return state.getOptionalValue(BlockStateProperties.HORIZONTAL_FACING).or(() -> state.getOptionalValue(BlockStateProperties.FACING));
    }
    /**
     * Maps sides by the horizontal turn from one facing to the other; vertical sides stay. Identity unless both facings are horizontal and differ.
     */
    public static UnaryOperator<Direction> turn(@Nullable Direction from, @Nullable Direction to) {
        if (from == null || to == null || from.getAxis().isVertical() || to.getAxis().isVertical() || from == to) return UnaryOperator.identity();
        // Counts the clockwise quarter turns from the saved facing to the new one, using the
        // horizontal data values (south 0, west 1, north 2, east 3). North to east gives 1. East
        // to north gives -1, which floorMod turns into 3.
        int turns = Math.floorMod(to.get2DDataValue() - from.get2DDataValue(), 4);
        return direction -> {
            if (direction.getAxis().isVertical()) return direction;
            Direction result = direction;
            // Each turn rotates around the vertical axis. For example, a side saved as west on a
            // north-facing machine ends up as north on an east-facing one.
            for (int i = 0; i < turns; i++) result = result.getClockWise();
            return result;
        };
    }
    /**
     * Writes a cover's settings.
     */
    public static void saveCover(ValueOutput output, Cover cover) {
        // loadCover compares this name with the target cover's type, so renaming a CoverType
        // constant makes saved covers of that type get ignored.
        output.putString("type", cover.type.name());
        output.putBoolean("importing", cover.importing);
        if (cover.filter != null) output.putString("filter", BuiltInRegistries.ITEM.getKey(cover.filter).toString());
        if (cover.fluid != null) output.putString("fluid", BuiltInRegistries.FLUID.getKey(cover.fluid).toString());
        if (cover.tag != null) output.putString("tag", cover.tag.location().toString());
        if (cover.tagPattern != null) output.putString("tag_pattern", cover.tagPattern);
        if (cover.fluidTag != null) output.putString("fluid_tag", cover.fluidTag.location().toString());
        // Stored as a one-item stack; the count carries no meaning.
        if (cover.exactFilter != null) output.store("exact_filter", ItemStack.CODEC, cover.exactFilter.toStack(1));
        output.putInt("amount", cover.amount);
        output.putInt("low", cover.low);
        output.putInt("exact", cover.exact);
        output.putInt("high", cover.high);
        output.putInt("channel", cover.channel);
        output.putInt("mode", cover.mode);
        output.putBoolean("blacklist", cover.blacklist);
        // These are stored by ordinal, so reordering the Transfer or Redstone constants changes
        // what saved data means.
        output.putInt("transfer", cover.transfer.ordinal());
        output.putInt("redstone", cover.redstone.ordinal());
    }
    /**
     * Reads saved settings into a cover; data saved for another cover type is ignored.
     */
    public static void loadCover(ValueInput input, Cover cover) {
        //saved for another cover type
        if (!input.getStringOr("type", "").equals(cover.type.name())) return;
        cover.importing = input.getBooleanOr("importing", cover.importing);
        // Unlike the numbers below, a missing filter key clears the value instead of keeping it.
        // Air and the empty fluid, which the registries give for unknown ids, count as no filter.
        cover.filter = input.getString("filter").map(Identifier::tryParse).map(BuiltInRegistries.ITEM::getValue).filter(it -> it != Items.AIR).orElse(null);
        cover.fluid = input.getString("fluid").map(Identifier::tryParse).map(BuiltInRegistries.FLUID::getValue).filter(it -> it != Fluids.EMPTY).orElse(null);
        // Tag keys are created without checking that the tag exists.
        cover.tag = input.getString("tag").map(Identifier::tryParse).map(it -> TagKey.create(Registries.ITEM, it)).orElse(null);
        cover.fluidTag = input.getString("fluid_tag").map(Identifier::tryParse).map(it -> TagKey.create(Registries.FLUID, it)).orElse(null);
        cover.setTagPattern(input.getString("tag_pattern").orElse(null));
        // This must run after the filter is loaded, because the exact filter is read against the
        // new filter.
        cover.exactFilter = Cover.exactFilter(input, cover.filter);
        // Filters, tags and importing above are still loaded for a wireless cover with a frequency
        // owner.
        if (cover.type.kind == CoverType.WIRELESS_REDSTONE && !cover.frequencyOwner.isEmpty()) {
            //a wireless cover with a frequency owner keeps its channel and the rest; only the thresholds are loaded
            cover.amount = input.getIntOr("amount", cover.amount);
            cover.low = input.getIntOr("low", cover.low);
            cover.high = input.getIntOr("high", cover.high);
            return;
        }
        cover.amount = input.getIntOr("amount", cover.amount);
        cover.low = input.getIntOr("low", cover.low);
        cover.high = input.getIntOr("high", cover.high);
        cover.channel = input.getIntOr("channel", cover.channel);
        cover.exact = input.getIntOr("exact", cover.exact);
        cover.mode = input.getIntOr("mode", cover.mode);
        cover.blacklist = input.getBooleanOr("blacklist", cover.blacklist);
        //out-of-range ordinals wrap around
        cover.transfer = Cover.Transfer.values()[Math.floorMod(input.getIntOr("transfer", cover.transfer.ordinal()), Cover.Transfer.values().length)];
        cover.redstone = Cover.Redstone.values()[Math.floorMod(input.getIntOr("redstone", cover.redstone.ordinal()), Cover.Redstone.values().length)];
    }
    /**
     * Parses a side mode by name; empty if unknown.
     */
    public static Optional<SideMode> side(String name) {
        try {
            // The name must match a constant exactly, including case.
            return Optional.of(SideMode.valueOf(name));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
    /**
     * No instances; only the static methods are used.
     */
    private MachineSettings() {
    }
}
