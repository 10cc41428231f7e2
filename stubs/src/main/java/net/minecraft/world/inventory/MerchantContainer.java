// Stand-in for the host: the trade slots of a merchant's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class MerchantContainer extends SimpleContainer {
    public MerchantContainer() {
        super(3);
    }
}
