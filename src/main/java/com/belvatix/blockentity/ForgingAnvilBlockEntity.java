/*
 * Holds a stack of ingots or plates on an anvil and turns hammer strikes into products. Workable
 * items come from a static map, built lazily from each material's ingot and plate items. A strike
 * picks an AnvilWork from the struck face and sneaking, then checks the resting form, the
 * material's target form and the stack size. It counts strikes toward that work and, when the
 * count is reached, consumes the input and pops the product up above the block. Every landed
 * strike adds wear, and at 512 the block is destroyed. Changes are saved and pushed to clients as
 * the saved data.
 */
package com.belvatix.blockentity;

import com.belvatix.block.ForgingAnvilBlock;
import com.belvatix.machine.AnvilWork;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The forging anvil's memory: the stack resting on it, the work being done
 * and the strikes landed toward it so far, plus the anvil's own wear.
 *
 * <p>Which piece works at all is read from the materials: any item that is a
 * material's {@link Form#INGOT} or {@link Form#PLATE}.
 */
public class ForgingAnvilBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity
        implements InfoProvider {
    /** Workable items and what they are, built on first use. */
    private static @Nullable Map<Item, Piece> pieces;

    /**
     * A workable item's material and whether it is that material's ingot or plate.
     */
    private record Piece(TechMaterial material, Form form) {}

    /** The stack resting on the anvil. */
    private ItemStack piece = ItemStack.EMPTY;
    /** What is being made of it, and strikes landed toward it. */
    private @Nullable AnvilWork work;
    /**
     * Strikes toward the current work, reset by lay, takeBack, a change of work and completion.
     */
    private int strikes;
    /**
     * Lifetime strikes, never reset; the anvil breaks at 512.
     */
    private int wear;

    public ForgingAnvilBlockEntity(BlockPos pos, BlockState state) {
        super(com.belvatix.registry.MachineMultiblocks.FORGING_ANVIL_ENTITY.get(), pos, state);
    }

    private static Map<Item, Piece> pieces() {
        // Built once on first call, so items registered later are not picked up.
        if (pieces == null) {
            Map<Item, Piece> map = new HashMap<>();
            for (TechMaterial m : Materials.ALL) {
                for (Form form : List.of(Form.INGOT, Form.PLATE)) {
                    if (!m.hasForm(form)) continue;
                    // Ids that resolve to air are left out.
                    Item item = item(m.itemId(form));
                    // When two materials share an item, the first in Materials.ALL keeps it.
                    if (item != Items.AIR) map.putIfAbsent(item, new Piece(m, form));
                }
            }
            pieces = map;
        }
        return pieces;
    }

    private static Item item(String id) {
        // A bare id gets the mod namespace, so "x_plate" becomes "belvatix:x_plate".
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "belvatix:" + id));
    }

    /** Whether the stack is an ingot or plate the anvil can work. */
    public static boolean workable(ItemStack stack) {
        return pieces().containsKey(stack.getItem());
    }

    public ItemStack piece() {
        return piece;
    }

    public int wear() {
        return wear;
    }

    /**
     * Sets wear directly, without marking the entity changed or sending an update.
     */
    public void setWearForTesting(int wear) {
        this.wear = wear;
    }

    /**
     * Lay the stack, or as much as fits, on the anvil; false when it is not
     * workable or a different item already rests there.
     */
    public boolean lay(ItemStack stack) {
        if (!workable(stack)) return false;
        if (piece.isEmpty()) {
            // An empty anvil takes the whole stack, leaving the offered stack empty.
            piece = stack.split(stack.getCount());
        } else if (ItemStack.isSameItemSameComponents(piece, stack)) {
            // Merges up to the max stack size: 50 resting, 20 offered and a max of 64 moves 14 and
            // leaves 6 in hand.
            int moved = Math.min(stack.getCount(), piece.getMaxStackSize() - piece.getCount());
            piece.grow(moved);
            stack.shrink(moved);
        } else {
            return false;
        }
        // Any successful lay restarts the strike count, even when merging the same item.
        strikes = 0;
        changed();
        return true;
    }

    /** Give the resting stack back to the player, dropping what does not fit. */
    public void takeBack(Player player) {
        // Whatever the inventory does not take is dropped at the player's position.
        if (!piece.isEmpty() && !player.getInventory().add(piece)) {
            net.minecraft.world.Containers.dropItemStack(player.level(),
                    player.getX(), player.getY(), player.getZ(), piece);
        }
        piece = ItemStack.EMPTY;
        strikes = 0;
        changed();
    }

    /** The work a strike on this face would do: the top, the horn side, or another horizontal side. */
    public @Nullable AnvilWork workFor(Direction face, boolean sneaking) {
        Direction horn = getBlockState().getValue(ForgingAnvilBlock.FACING);
        // Maps the face to 0 for the top, 1 for the FACING (horn) side, 2 for other horizontal
        // sides and -1 for the bottom; AnvilWork.of may give null.
        int kind = face == Direction.UP ? 0
                : face == horn ? 1
                : face.getAxis().isHorizontal() ? 2 : -1;
        return AnvilWork.of(kind, sneaking);
    }

    /** Strikes the resting piece on the given face and returns the message for the player. */
    public Component strike(ServerLevel level, Direction face, boolean sneaking,
            ItemStack hammer, @Nullable Player player) {
        Piece on = pieces().get(piece.getItem());
        AnvilWork next = workFor(face, sneaking);
        // An empty stack's item is not in the map, so this also covers a bare anvil.
        if (on == null) return Component.translatable("message.belvatix.anvil_empty");
        // The face's work must start from the form that is resting.
        if (next == null || next.from != on.form) {
            return Component.translatable("message.belvatix.anvil_wrong_face");
        }
        if (!on.material.hasForm(next.makes)) {
            return Component.translatable("message.belvatix.anvil_no_form", on.material.displayName());
        }
        if (piece.getCount() < next.takes) {
            return Component.translatable("message.belvatix.anvil_needs", next.takes);
        }
        // Switching to a different work restarts the count; repeating the same one continues it.
        if (next != work) {
            work = next;
            strikes = 0;
        }
        // The hammer only takes damage when a player is given.
        if (player != null) hammer.hurtAndBreak(1, player, InteractionHand.MAIN_HAND);
        level.playSound(null, worldPosition, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS,
                0.4F, 1.4F + level.getRandom().nextFloat() * 0.2F);
        // Built before the increment, so the first strike of three reads 1 of 3.
        Component told = Component.translatable("message.belvatix.anvil_strike",
                Integer.valueOf(strikes + 1), Integer.valueOf(next.strikes));
        if (++strikes >= next.strikes) {
            strikes = 0;
            piece.shrink(next.takes);
            ItemStack made = new ItemStack(item(on.material.itemId(next.makes)), next.count);
            ItemEntity drop = new ItemEntity(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5, made);
            // A small upward push so the product pops off the top.
            drop.setDeltaMovement(0, 0.12, 0);
            level.addFreshEntity(drop);
            told = Component.translatable("message.belvatix.anvil_made",
                    Integer.valueOf(made.getCount()), made.getHoverName());
        }
        // Wear counts every landed strike, including one that completes work; the break returns
        // before changed(), and destroyBlock is told to drop nothing.
        if (++wear >= 512) {
            level.playSound(null, worldPosition, SoundEvents.ANVIL_DESTROY,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            level.destroyBlock(worldPosition, false);
            return Component.translatable("message.belvatix.anvil_broke");
        }
        changed();
        return told;
    }

    /**
     * Saves the change and, on the server, sends a block update with flag 2 so clients see the
     * resting stack.
     */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public void addInfo(List<Component> lines) {
        if (!piece.isEmpty()) {
            lines.add(Component.literal(piece.getCount() + " x ").append(piece.getHoverName()));
        }
        // Wear as a whole percentage of 512, for example 256 gives 50.
        lines.add(Component.translatable("message.belvatix.anvil_wear",
                100 * wear / 512));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The resting stack is dropped above the block's position as the block is removed.
        if (level != null && !piece.isEmpty()) {
            net.minecraft.world.Containers.dropItemStack(level, pos.getX() + 0.5,
                    pos.getY() + 1, pos.getZ() + 0.5, piece);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        piece = input.read("piece", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        strikes = input.getIntOr("strikes", 0);
        // An unknown work name loads as null, so the next strike starts that work afresh.
        work = input.getString("work")
                .flatMap(name -> java.util.Arrays.stream(AnvilWork.values())
                        .filter(w -> w.name().equals(name)).findFirst())
                .orElse(null);
        wear = input.getIntOr("wear", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The piece is omitted when empty, and loading then falls back to EMPTY.
        if (!piece.isEmpty()) output.store("piece", ItemStack.OPTIONAL_CODEC, piece);
        output.putInt("strikes", strikes);
        if (work != null) output.putString("work", work.name());
        output.putInt("wear", wear);
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
            getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same custom data that is saved: piece, strikes, work and wear.
        return saveCustomOnly(registries);
    }
}
