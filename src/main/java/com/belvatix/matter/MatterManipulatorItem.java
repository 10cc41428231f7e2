package com.belvatix.matter;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.machine.MachineSettings;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The Matter Manipulator: one battery-powered tool with three modes, cycled by sneak + right-click:
 *
 * <ul>
 *   <li><b>Copy</b> — right-click two corners to copy the rectangle into the tool.</li>
 *   <li><b>Paste</b> — right-click a block to rebuild the copy against the clicked face.</li>
 *   <li><b>Settings</b> — sneak + right-click a machine to copy its settings onto the tool; right-click
 *       two corners to paste them onto every machine of that kind inside.</li>
 * </ul>
 *
 * A plain right-click in the air clears a pending corner.
 *
 * Building costs energy: {@code eu_per_block} charge per placed block, paid from the held tool's own
 * battery, plus the blocks from the placer's inventory; creative mode pays neither. Big jobs spread
 * over ticks — see {@link MatterManipulator}.
 *
 * <p>All persistent state lives in the stack (custom data: mode, anchor corner, the template); a small
 * single-entry cache avoids re-parsing that NBT on repeated reads.
 */
public class MatterManipulatorItem extends BatteryItem {

    /**
     * Namespaces the tool's own compound inside custom data, so other data on the stack is left
     * alone.
     */
    static final String KEY = "belvatix:matter_manipulator";

    /** Single-entry parse cache (keyed by the CustomData identity) for {@link #data}. */
    private static volatile @Nullable Read lastRead;

    public enum Mode {
        COPY,
        PASTE,
        SETTINGS;

        /** The lang key for this mode's label. */
        public String langKey() {
            return "gui.belvatix.matter_manipulator.mode." + name().toLowerCase(Locale.ROOT);
        }
    }

    public MatterManipulatorItem(final Properties properties) {
        super(properties, VoltageTier.IV, 25_600_000L);
    }

    /** The tool's own tag — mode, anchor corner, copied template. The result may be cached and shared,
     *  so it must not be modified; change the tool through {@link #update}. */
    static CompoundTag data(final ItemStack stack) {
        final var data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            // With no custom data, each call gets a fresh tag, which is not cached.
            return new CompoundTag(); // transient empty instance, never persisted
        }
        final var read = lastRead;
        // This is an identity check. update() stores a new CustomData, so any change to the stack
        // misses the cache.
        if (read != null && read.from == data) {
            return read.tag;
        }
        // copyTag detaches the cached tag from the component. getCompoundOrEmpty yields an empty
        // compound when the key is absent.
        final var tag = data.copyTag().getCompoundOrEmpty(KEY);
        lastRead = new Read(data, tag);
        return tag;
    }

    /** Parse snapshot keyed by the CustomData instance it came from. */
    private record Read(CustomData from, CompoundTag tag) {}

    /** Rewrites the tool's tag inside its custom data: the caller changes it, and it is stored back. */
    static void update(final ItemStack stack, final Consumer<CompoundTag> change) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, all -> {
            // The compound is put back after the change, so a newly created one is stored too.
            final CompoundTag ours = all.getCompoundOrEmpty(KEY);
            change.accept(ours);
            all.put(KEY, ours);
        });
    }

    public static Mode mode(final ItemStack stack) {
        final Mode[] all = Mode.values();
        // floorMod keeps any stored int in range. For example, 4 gives 1 (PASTE) and -1 gives 2
        // (SETTINGS).
        return all[Math.floorMod(data(stack).getIntOr("mode", 0), all.length)];
    }

    public static @Nullable BlockPos corner(final ItemStack stack) {
        final Optional<int[]> xyz = data(stack).getIntArray("corner");
        // Anything but exactly three ints counts as no corner.
        return xyz.filter(a -> a.length == 3).map(a -> new BlockPos(a[0], a[1], a[2])).orElse(null);
    }

    /** The dimension the first corner was saved in; empty when none was recorded. The manipulator is
     *  portable, so a corner saved in one dimension must not be paired with a second one elsewhere. */
    public static String cornerDimension(final ItemStack stack) {
        // An empty result means no dimension check; otherDimension treats it as matching any
        // level.
        return data(stack).getStringOr("corner_dim", "");
    }

    /** Clears (null) or records the anchor corner. */
    static void setCorner(final ItemStack stack, final @Nullable BlockPos pos) {
        // Given a position, this overload records no dimension, so that corner would pair with one
        // in any level.
        setCorner(stack, pos, null);
    }

    /** Records the anchor corner along with the dimension it was saved in. */
    static void setCorner(final ItemStack stack, final @Nullable BlockPos pos, @Nullable final Level level) {
        update(stack, tag -> {
            // The old dimension is always dropped first, so it never outlives the corner it
            // belonged to.
            tag.remove("corner_dim");
            if (pos == null) {
                tag.remove("corner");
            } else {
                tag.putIntArray("corner", new int[]{pos.getX(), pos.getY(), pos.getZ()});
                if (level != null) {
                    tag.putString("corner_dim", level.dimension().identifier().toString());
                }
            }
        });
    }

    /** The held template's bounds, or null when nothing has been copied yet. */
    public static @Nullable Template templateBounds(final ItemStack stack) {
        return data(stack).getCompound("template").map(Template::bounds).orElse(null);
    }

    /** How many blocks the held template rebuilds. */
    public static int templateBlocks(final ItemStack stack) {
        return data(stack).getCompound("template")
                .flatMap(t -> t.getIntArray("cells"))
                .map(a -> a.length / 4)
                .orElse(0);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        if (!player.isSecondaryUseActive()) {
            // A plain right-click clears a pending anchor corner (so you can re-pick). With nothing
            // pending the click is left alone.
            if (corner(stack) == null) {
                // PASS leaves the click to any other handling.
                return InteractionResult.PASS;
            }
            // Only the server changes the stack. The client still returns SUCCESS, so the hand
            // swings.
            if (!level.isClientSide()) {
                setCorner(stack, null);
                if (player instanceof ServerPlayer server) {
                    RemoteAccess.tell(server, Component.translatable("message.belvatix.matter_corner_cleared"));
                }
            }
            return InteractionResult.SUCCESS;
        }
        if (!level.isClientSide()) {
            // Cycles COPY, then PASTE, then SETTINGS, then back to COPY.
            final Mode next = Mode.values()[(mode(stack).ordinal() + 1) % Mode.values().length];
            // A mode's rectangle is its own: a corner saved under another mode would be ignored or,
            // worse, reinterpreted, so a switch hands over an empty one.
            update(stack, tag -> {
                tag.putInt("mode", next.ordinal());
                tag.remove("corner");
                tag.remove("corner_dim");
            });
            if (player instanceof ServerPlayer server) {
                RemoteAccess.tell(server, Component.translatable("message.belvatix.matter_mode",
                        Component.translatable(next.langKey())));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        final ItemStack stack = context.getItemInHand();
        final Mode mode = mode(stack);
        // A sneak-click on a block is passed on (so it can cycle the mode in use()), except on a machine
        // in settings mode, where it copies that machine's settings.
        final boolean settingsShiftTarget = mode == Mode.SETTINGS
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof MachineBlockEntity;
        if (player.isSecondaryUseActive() && !settingsShiftTarget) {
            return InteractionResult.PASS;
        }
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS; // the server decides, keeping the hand swinging
        }
        if (!(player instanceof ServerPlayer server)) {
            return InteractionResult.PASS;
        }
        // Only block clicks are gated; mode switching and clearing a corner in use() still work
        // while disabled.
        if (!MatterSettings.ENABLED.get()) {
            RemoteAccess.tell(server, Component.translatable("message.belvatix.matter_disabled")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        final var pos = context.getClickedPos();
        return switch (mode) {
            case COPY -> MatterManipulator.markCopy(server, stack, pos);
            // The anchor is the neighbour on the clicked face, so the copy builds outward from the
            // surface instead of over the clicked block.
            case PASTE -> MatterManipulator.startPaste(server, stack, pos.relative(context.getClickedFace()));
            // A sneak-click here is always on a machine and copies its settings; a plain click marks a
            // paste area corner.
            case SETTINGS -> player.isSecondaryUseActive()
                    ? MatterManipulator.copySettings(server, stack, pos)
                    : MatterManipulator.markSettings(server, stack, pos);
        };
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context, final TooltipDisplay display, final Consumer<Component> builder, final TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        builder.accept(Component.translatable("tooltip.belvatix.matter_mode",
                Component.translatable(mode(stack).langKey())).withStyle(ChatFormatting.GOLD));
        final var box = templateBounds(stack);
        if (box != null) {
            final var size = box.size();
            builder.accept(Component.translatable("tooltip.belvatix.matter_copy",
                    size.getX(), size.getY(), size.getZ(), templateBlocks(stack))
                    .withStyle(ChatFormatting.AQUA));
        }
        final Component settings = MachineSettings.source(stack);
        if (settings != null) {
            builder.accept(Component.translatable("tooltip.belvatix.data_stick_settings", settings)
                    .withStyle(ChatFormatting.GOLD));
        }
        builder.accept(Component.translatable("tooltip.belvatix.matter_how").withStyle(ChatFormatting.DARK_GRAY));
    }
}
