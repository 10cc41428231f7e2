// Stand-in for the host: menu types whose client side gets extra data written by the server.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new ExtendedMenuType<>(factory);
    }
}

/**
 * In this stub only menu types made by create(factory) take the extra data; in NeoForge every
 * MenuType has this create method.
 */
final class ExtendedMenuType<T extends AbstractContainerMenu> extends MenuType<T> implements IMenuTypeExtension<T> {
    private final IContainerFactory<T> factory;

    ExtendedMenuType(IContainerFactory<T> factory) {
        super(factory, FeatureFlags.VANILLA_SET);
        this.factory = factory;
    }

    @Override
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        return factory.create(containerId, inventory, data);
    }
}
