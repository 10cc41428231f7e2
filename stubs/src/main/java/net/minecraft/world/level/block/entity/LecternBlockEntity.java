// Stand-in for the host: a lectern's block entity, holding one book.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.LECTERN, pos, state);
    }

    public ItemStack getBook() {
        return book;
    }

    public boolean hasBook() {
        return !book.isEmpty();
    }

    /**
     * The game also resolves the book's text and resets the page count and current page here. This
     * stub only stores the stack.
     */
    public void setBook(ItemStack book) {
        this.book = book;
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        book = input.read("Book", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (!book.isEmpty()) output.store("Book", ItemStack.OPTIONAL_CODEC, book);
    }
}
