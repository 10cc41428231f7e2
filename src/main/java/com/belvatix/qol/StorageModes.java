package com.belvatix.qol;

import com.belvatix.blockentity.BulkChestBlockEntity;
import com.belvatix.blockentity.TankBlockEntity;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.fluid.FluidNet;
import com.belvatix.machine.MachineSettings;
import com.belvatix.storage.BulkItemStorage;
import com.belvatix.tool.ToolTags;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * The chest and tank modes, bundled so both block entities carry the same features.
 *
 * Lock mode pins one resource to the container: while locked, only that resource is accepted. Void
 * overflow discards whatever does not fit instead of only accepting what does. Output pushes the contents
 * toward a configured face at a steady rate.
 */
public final class StorageModes {
    public boolean locked;
    public ItemResource lockedItem = ItemResource.EMPTY;
    public Fluid lockedFluid = Fluids.EMPTY;
    public boolean voidOverflow;
    public @Nullable Direction output;

    /** Whether this container will accept the given item. */
    public boolean acceptsItem(ItemResource resource) {
        // If locked but nothing is pinned, everything is accepted. This happens with a lock copied
        // from a stick whose ids did not resolve.
        return !locked || lockedItem.isEmpty() || lockedItem.equals(resource);
    }

    /** Whether this container will accept the given fluid. */
    public boolean acceptsFluid(Fluid fluid) {
        return !locked || lockedFluid == Fluids.EMPTY || lockedFluid.isSame(fluid);
    }

    /** Wires the item-side modes into a {@link BulkItemStorage}. */
    public void attach(BulkItemStorage storage) {
        // These are lambdas over the live fields, so later toggles apply without attaching again.
        storage.accepts = this::acceptsItem;
        storage.voids = () -> voidOverflow;
    }

    /** Toggles the lock; locking pins whatever the chest currently holds. */
    public Component toggleLock(BulkChestBlockEntity chest) {
        // Unlocking clears the pinned resource, so the next lock reads the current contents again.
        if (locked) {
            locked = false;
            lockedItem = ItemResource.EMPTY;
            return Component.translatable("message.belvatix.storage_unlocked");
        }
        var now = chest.contents();
        // Locking an empty container is refused, so this path never sets locked without a
        // resource.
        if (now.isEmpty())
            return Component.translatable("message.belvatix.storage_lock_empty").withStyle(ChatFormatting.RED);
        locked = true;
        lockedItem = now.resource();
        return Component.translatable("message.belvatix.storage_locked", now.resource().toStack(1).getHoverName());
    }

    /** Toggles the lock on a tank, pinning whatever it holds. */
    public Component toggleLock(TankBlockEntity tank) {
        if (locked) {
            locked = false;
            lockedFluid = Fluids.EMPTY;
            return Component.translatable("message.belvatix.storage_unlocked");
        }
        if (tank.tank().amount() <= 0)
            return Component.translatable("message.belvatix.storage_lock_empty").withStyle(ChatFormatting.RED);
        locked = true;
        lockedFluid = tank.tank().fluid();
        return Component.translatable("message.belvatix.storage_locked", lockedFluid.getFluidType().getDescription());
    }

    /** Toggles overflow voiding. */
    public Component toggleVoid() {
        voidOverflow = !voidOverflow;
        return Component.translatable(voidOverflow
                ? "message.belvatix.storage_void_on" : "message.belvatix.storage_void_off");
    }

    /** Sets the output face; clicking the current output turns output off. */
    public Component toggleOutput(Direction face) {
        // Clicking a different face moves the output there directly. Only the current face turns
        // it off.
        output = output == face ? null : face;
        return output == null
                ? Component.translatable("message.belvatix.storage_output_off")
                : Component.translatable("message.belvatix.storage_output_on", face.getName());
    }

    public static final int OUTPUT_INTERVAL = 8;     // ticks between output pushes
    public static final int ITEMS_PER_OUTPUT = 64;   // items moved per push
    public static final int MB_PER_OUTPUT = 8000;    // fluid moved per push

    /** Pushes the chest's contents toward its output face. */
    public void tickChest(BulkChestBlockEntity chest, ServerLevel level) {
        // Every container checks the same global game time, so all of them push on the same ticks
        // (0, 8, 16 …). At 64 items or 8000 mB per push, that averages 8 items or 1000 mB per
        // tick.
        if (level.getGameTime() % OUTPUT_INTERVAL != 0) return;
        outputNow(chest, level);
    }

    /** Pushes the tank's contents toward its output face. */
    public void tickTank(TankBlockEntity tank, ServerLevel level) {
        if (level.getGameTime() % OUTPUT_INTERVAL != 0) return;
        outputNow(tank, level);
    }

    /**
     * Pushes one batch out of the chest toward its output face and reports how many items moved — zero
     * when there is no output configured, nothing to send, or nowhere to put it.
     */
    public int outputNow(BulkChestBlockEntity chest, ServerLevel level) {
        if (output == null || chest.contents().isEmpty()) return 0;
        var dest = chest.getBlockPos().relative(output);
        // The handler is looked up on the neighbouring block, from the side that faces back toward
        // this container.
        var target = level.getCapability(Capabilities.Item.BLOCK, dest, output.getOpposite());
        if (target == null) return 0;
        // The filter lets any resource through, so at most ITEMS_PER_OUTPUT items leave per call,
        // whatever they are.
        return ResourceHandlerUtil.move(chest.storage(), target, resource -> true, ITEMS_PER_OUTPUT, null);
    }

    /** Pushes one batch out of the tank toward its output face. */
    public int outputNow(TankBlockEntity tank, ServerLevel level) {
        if (output == null || tank.tank().amount() <= 0) return 0;
        // The offer is capped by what the tank holds. A tank with 3000 mB offers 3000, and one
        // with 20000 mB offers 8000.
        int offered = Math.min(MB_PER_OUTPUT, tank.tank().amount());
        int sent = FluidNet.get(level).push(level, tank.getBlockPos(), tank.tank().fluid(), offered, output);
        // Only drain what was accepted; the rest stays in the tank.
        return tank.tank().drain(sent);
    }

    // --- item form: the modes ride on a dropped chest or tank as a data component ---

    /** The modes as a data component. */
    public record Saved(boolean locked, ItemResource lockedItem, Fluid lockedFluid, boolean voidOverflow,
            Optional<Direction> output) {
        public static final Codec<Saved> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("locked", false).forGetter(Saved::locked),
                ItemResource.CODEC.optionalFieldOf("locked_item", ItemResource.EMPTY).forGetter(Saved::lockedItem),
                BuiltInRegistries.FLUID.byNameCodec().optionalFieldOf("locked_fluid", Fluids.EMPTY)
                        .forGetter(Saved::lockedFluid),
                Codec.BOOL.optionalFieldOf("void_overflow", false).forGetter(Saved::voidOverflow),
                Direction.CODEC.optionalFieldOf("output").forGetter(Saved::output))
                .apply(instance, Saved::new));
    }

    /** Takes the modes from an item's component; no component means the defaults. */
    public void apply(@Nullable Saved saved) {
        locked = saved != null && saved.locked();
        lockedItem = saved == null ? ItemResource.EMPTY : saved.lockedItem();
        lockedFluid = saved == null ? Fluids.EMPTY : saved.lockedFluid();
        voidOverflow = saved != null && saved.voidOverflow();
        output = saved == null ? null : saved.output().orElse(null);
    }

    /** True when nothing differs from a new container, so the item needs no component. */
    public boolean isDefault() {
        return !locked && !voidOverflow && output == null;
    }

    public Saved saved() {
        return new Saved(locked, lockedItem, lockedFluid, voidOverflow, Optional.ofNullable(output));
    }

    /** Drops the keys {@link #save} writes, for a block whose modes travel as a component instead. */
    public static void discard(ValueOutput out) {
        for (String key : List.of("locked", "locked_item", "locked_fluid", "void_overflow", "output")) out.discard(key);
    }

    // --- persistence ---

    public void save(ValueOutput out) {
        // Only non-default values are written. load supplies the defaults for anything absent.
        if (locked) {
            out.putBoolean("locked", true);
            // The pinned resources are written only while locked, so an unlocked save carries no
            // stale resource.
            if (!lockedItem.isEmpty()) out.store("locked_item", ItemResource.CODEC, lockedItem);
            if (lockedFluid != Fluids.EMPTY)
                out.putString("locked_fluid", BuiltInRegistries.FLUID.getKey(lockedFluid).toString());
        }
        if (voidOverflow) out.putBoolean("void_overflow", true);
        if (output != null) out.putString("output", output.getName());
    }

    public void load(ValueInput in) {
        locked = in.getBooleanOr("locked", false);
        lockedItem = in.read("locked_item", ItemResource.CODEC).orElse(ItemResource.EMPTY);
        // An id that fails to parse falls back to no fluid.
        lockedFluid = in.getString("locked_fluid")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue)
                .orElse(Fluids.EMPTY);
        voidOverflow = in.getBooleanOr("void_overflow", false);
        // An unrecognised direction name loads as no output.
        output = in.getString("output").map(Direction::byName).orElse(null);
    }

    // --- interaction, shared by both container blocks ---

    /** Routes a right-click on a bulk chest or tank to the mode that applies. */
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Probe clicks pass through without touching anything.
        if (RemoteAccess.isProbe()) return;
        Level level = event.getLevel();
        BlockEntity be = level.getBlockEntity(event.getPos());
        StorageModes modes = of(be);
        if (modes == null) return;
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        boolean wrench = held.is(ToolTags.SCREWDRIVERS);
        // Sneak-clicking with an empty main hand toggles the lock.
        boolean lockGesture = held.isEmpty() && player.isSecondaryUseActive()
                && event.getHand() == InteractionHand.MAIN_HAND;
        // Any other click is left alone and continues as a normal interaction.
        if (!wrench && !lockGesture) return;
        // The click is cancelled on both sides before the client returns, so neither side goes on
        // to use the block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Mode changes happen only on the server.
        if (level.isClientSide()) return;
        if (!MachineSettings.mayEdit(player, level, event.getPos())) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.settings_not_allowed")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Component feedback;
        // The lock gesture needs an empty hand, so it never overlaps the screwdriver cases.
        // Screwdriver with sneak sets the output, and screwdriver alone toggles void.
        if (lockGesture) {
            // The lock pins an item or a fluid depending on the block, so the matching toggle is chosen by instance.
            feedback = be instanceof BulkChestBlockEntity chest
                    ? modes.toggleLock(chest)
                    : modes.toggleLock((TankBlockEntity) be);
        } else if (player.isSecondaryUseActive()) {
            // If no face is reported, the output defaults to UP.
            feedback = modes.toggleOutput(event.getFace() == null ? Direction.UP : event.getFace());
        } else {
            feedback = modes.toggleVoid();
        }
        be.setChanged();
        player.sendOverlayMessage(feedback);
    }

    /** The mode bundle for either container block, or {@code null} for anything else. */
    public static @Nullable StorageModes of(@Nullable BlockEntity be) {
        if (be instanceof BulkChestBlockEntity chest) return chest.modes;
        if (be instanceof TankBlockEntity tank) return tank.modes;
        return null;
    }

    /** Appends active modes to the given lines. */
    public void describe(List<Component> lines) {
        // The "?" shows when locked is set but neither resource is pinned.
        if (locked) {
            Component what = !lockedItem.isEmpty()
                    ? lockedItem.toStack(1).getHoverName()
                    : lockedFluid != Fluids.EMPTY ? lockedFluid.getFluidType().getDescription() : Component.literal("?");
            lines.add(Component.translatable("message.belvatix.storage_locked", what)
                    .withStyle(ChatFormatting.GOLD));
        }
        if (voidOverflow)
            lines.add(Component.translatable("message.belvatix.storage_void_on").withStyle(ChatFormatting.DARK_RED));
        if (output != null)
            lines.add(Component.translatable("message.belvatix.storage_output_on", output.getName())
                    .withStyle(ChatFormatting.GRAY));
    }

    // --- data stick: copies mode settings from one chest or tank to another ---

    private static final String STICK_KEY = "belvatix:storage_settings";

    /** Used on a storage block to copy its settings, or to paste them onto another. */
    public static InteractionResult dataStick(ItemStack stick, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockEntity be = level.getBlockEntity(context.getClickedPos());
        StorageModes modes = of(be);
        if (player == null || modes == null) return InteractionResult.PASS;
        boolean copying = player.isSecondaryUseActive();
        // A stick that holds no settings can only copy.
        CustomData data = stick.get(DataComponents.CUSTOM_DATA);
        // A stick counts as holding settings only if its custom data has STICK_KEY.
        boolean holds = data != null && data.copyTag().contains(STICK_KEY);
        // A plain click with an empty stick passes, so the stick's normal use is not blocked.
        if (!copying && !holds) return InteractionResult.PASS;
        // The client reports success without acting, to match the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Component name = level.getBlockState(context.getClickedPos()).getBlock().getName();
        // Copying is not gated by mayEdit; only pasting is.
        if (copying) {
            CompoundTag tag = modes.toTag();
            // Tagged by block kind so a tank's lock cannot be pasted onto a chest — they lock different resources.
            tag.putString("kind", be instanceof TankBlockEntity ? "tank" : "chest");
            if (!modes.lockedItem.isEmpty())
                tag.store("locked_resource", ItemResource.CODEC,
                        level.registryAccess().createSerializationContext(NbtOps.INSTANCE), modes.lockedItem);
            CustomData.update(DataComponents.CUSTOM_DATA, stick, t -> t.put(STICK_KEY, tag));
            player.sendOverlayMessage(Component.translatable("message.belvatix.settings_copied", name));
            return InteractionResult.SUCCESS;
        }
        if (!MachineSettings.mayEdit(player, level, context.getClickedPos())) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.settings_not_allowed")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // data is non-null here, because a paste needs holds to be true.
        CompoundTag tag = data.copyTag().getCompoundOrEmpty(STICK_KEY);
        // A snapshot without a kind never matches, so its lock is not applied.
        boolean sameKind = tag.getStringOr("kind", "").equals(be instanceof TankBlockEntity ? "tank" : "chest");
        modes.fromTag(tag, sameKind); // the lock only carries over between containers of the same kind
        if (sameKind)
            tag.read("locked_resource", ItemResource.CODEC,
                    level.registryAccess().createSerializationContext(NbtOps.INSTANCE))
                    .ifPresent(r -> modes.lockedItem = r);
        be.setChanged();
        player.sendOverlayMessage(Component.translatable("message.belvatix.settings_pasted", name));
        return InteractionResult.SUCCESS;
    }

    /** Snapshots these modes for another block's data stick. */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("locked", locked);
        // The item is recorded by its registry id here, and fromTag rebuilds it with
        // ItemResource.of; dataStick adds the full resource alongside it.
        if (!lockedItem.isEmpty())
            tag.putString("locked_item", BuiltInRegistries.ITEM.getKey(lockedItem.getItem()).toString());
        if (lockedFluid != Fluids.EMPTY)
            tag.putString("locked_fluid", BuiltInRegistries.FLUID.getKey(lockedFluid).toString());
        tag.putBoolean("void_overflow", voidOverflow);
        if (output != null) tag.putString("output", output.getName());
        return tag;
    }

    /**
     * Applies a data-stick snapshot. The locked resource only follows when {@code withLock} is true — it
     * names an item or a fluid, and those are not interchangeable.
     */
    public void fromTag(CompoundTag tag, boolean withLock) {
        // A paste always overwrites void and output. Keys missing from the snapshot reset them to
        // off and none.
        voidOverflow = tag.getBooleanOr("void_overflow", false);
        output = tag.getString("output").map(Direction::byName).orElse(null);
        // Without the lock, this block keeps its own lock and pinned resources unchanged.
        if (!withLock) return;
        // With the lock, the flag and both resources are replaced together. A resource missing
        // from the tag becomes empty.
        locked = tag.getBooleanOr("locked", false);
        lockedItem = tag.getString("locked_item")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.ITEM::getValue)
                .filter(i -> i != Items.AIR)
                .map(ItemResource::of)
                .orElse(ItemResource.EMPTY);
        lockedFluid = tag.getString("locked_fluid")
                .map(Identifier::tryParse)
                .map(BuiltInRegistries.FLUID::getValue)
                .orElse(Fluids.EMPTY);
    }
}
