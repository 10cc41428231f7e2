// Stand-in for the host: IGuiHelper, making the recipe viewer's drawables.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.level.ItemLike;

public class IGuiHelper {
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new IDrawable(item);
    }
}
