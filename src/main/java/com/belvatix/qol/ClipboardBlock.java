/*
 * Handles a wall clipboard that holds one book and quill in its block entity. Placement takes the
 * facing from the clicked side and rejects floor and ceiling clicks. useItemOn swaps the held book
 * in, useWithoutItem sends page one to the player, and the entity's addInfo shows the first line
 * of that page. The entity owns the stack: it saves the stack under the key book, loads it back,
 * and drops it into the world when the block is removed.
 */
package com.belvatix.qol;

import com.belvatix.blockentity.InfoProvider;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A clipboard hung on a wall. A book and quill clips to it (swapping out any clipped one); an
 * empty hand reads the first page, and looking at it shows the first line.
 */
public class ClipboardBlock extends BaseEntityBlock {
    /**
     * This reuses the vanilla horizontal facing property, so only the four horizontal directions
     * are valid.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public ClipboardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Returning null cancels placement, so a click on a floor or ceiling places nothing; on a
        // wall, FACING is the clicked face and points out of the wall.
        return face.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, face) : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything other than a book and quill, or a missing entity, falls through to the
        // empty-hand use, which reads the page.
        if (!stack.is(Items.WRITABLE_BOOK) || !(level.getBlockEntity(pos) instanceof Entity board)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide()) {
            ItemStack old = board.book;
            // split(1) moves one book out of the held stack into the board.
            board.book = stack.split(1);
            // setChanged marks the entity dirty so the new book is saved with the chunk.
            board.setChanged();
            // The book that was clipped before goes back to the inventory, or drops at the player
            // if it does not fit; if the board was empty, nothing is returned.
            if (!old.isEmpty() && !player.getInventory().add(old)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), old);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof Entity board) {
            String page = board.firstPage();
            // If there is no book or page one is empty, the translatable empty message is sent
            // instead of a blank line.
            player.sendSystemMessage(page.isEmpty()
                    ? Component.translatable("message.belvatix.clipboard_empty")
                    : Component.literal(page));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is handled as the rotation that the mirror gives for the current facing, which
        // reuses rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The clipped book and quill. */
    public static class Entity extends BlockEntity implements InfoProvider {
        /**
         * ItemStack.EMPTY when no book is clipped, never null.
         */
        private ItemStack book = ItemStack.EMPTY;

        public Entity(BlockPos pos, BlockState state) {
            super(QolBlocks.CLIPBOARD_ENTITY.get(), pos, state);
        }

        /** Page 1 of the clipped book; empty when there is none. */
        public String firstPage() {
            WritableBookContent content = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
            // Returns the raw text of page 1, or an empty string when the stack has no book
            // content or no pages; callers read the empty string as no book.
            return content == null || content.pages().isEmpty() ? "" : content.pages().getFirst().raw();
        }

        @Override
        public void addInfo(List<Component> lines) {
            String page = firstPage();
            // Only the first text line is shown; a page with the lines Fuel and Check boiler adds
            // only Fuel.
            if (!page.isEmpty()) lines.add(Component.literal(page.lines().findFirst().orElse("")));
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            super.preRemoveSideEffects(pos, state);
            // Drops the book at the block's position, then clears the field so the same stack
            // cannot be dropped twice.
            if (level != null && !book.isEmpty()) Block.popResource(level, pos, book);
            book = ItemStack.EMPTY;
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A missing key loads as empty, which matches saveAdditional writing nothing for an
            // empty book.
            book = input.read("book", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            if (!book.isEmpty()) output.store("book", ItemStack.OPTIONAL_CODEC, book);
        }
    }
}
