// Stand-in for the host: a menu with a crafting grid and a result container.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class AbstractCraftingMenu extends AbstractContainerMenu {
    private final int width;
    private final int height;
    protected final CraftingContainer craftSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    protected AbstractCraftingMenu(MenuType<?> type, int containerId, int width, int height) {
        super(type, containerId);
        this.width = width;
        this.height = height;
        this.craftSlots = new Grid(width, height);
    }

    protected void addCraftingGridSlots(int left, int top) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                addSlot(new Slot(craftSlots, col + row * width, left + col * 18, top + row * 18));
            }
        }
    }

    public int getGridWidth() {
        return width;
    }

    public int getGridHeight() {
        return height;
    }

    public abstract Slot getResultSlot();

    public abstract List<Slot> getInputGridSlots();

    public abstract RecipeBookType getRecipeBookType();

    protected abstract Player owner();

    protected void beginPlacingRecipe() {
    }

    protected void finishPlacingRecipe(ServerLevel level, RecipeHolder<CraftingRecipe> recipe) {
    }

    private final class Grid extends SimpleContainer implements CraftingContainer {
        private final int gridWidth;
        private final int gridHeight;

        Grid(int gridWidth, int gridHeight) {
            super(gridWidth * gridHeight);
            this.gridWidth = gridWidth;
            this.gridHeight = gridHeight;
        }

        @Override
        public int getWidth() {
            return gridWidth;
        }

        @Override
        public int getHeight() {
            return gridHeight;
        }

        /**
         * In this stub the menu hears of grid changes through setChanged. Minecraft's crafting
         * grid instead calls slotsChanged from its setItem and removeItem, and its setChanged does
         * nothing.
         */
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    }
}
