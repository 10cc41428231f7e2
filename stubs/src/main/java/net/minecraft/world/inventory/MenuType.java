// Stand-in for the host: a kind of menu and the factory that builds it on the client.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = chest("generic_9x1", 1);
    public static final MenuType<ChestMenu> GENERIC_9x2 = chest("generic_9x2", 2);
    public static final MenuType<ChestMenu> GENERIC_9x3 = chest("generic_9x3", 3);
    public static final MenuType<ChestMenu> GENERIC_9x4 = chest("generic_9x4", 4);
    public static final MenuType<ChestMenu> GENERIC_9x5 = chest("generic_9x5", 5);
    public static final MenuType<ChestMenu> GENERIC_9x6 = chest("generic_9x6", 6);
    public static final MenuType<DispenserMenu> GENERIC_3x3 = register("generic_3x3",
            (id, inventory) -> new DispenserMenu(id, inventory, new SimpleContainer(9)));
    public static final MenuType<CraftingMenu> CRAFTING = register("crafting",
            (id, inventory) -> new CraftingMenu(id, inventory, ContainerLevelAccess.NULL));
    public static final MenuType<HopperMenu> HOPPER = register("hopper",
            (id, inventory) -> new HopperMenu(id, inventory, new SimpleContainer(5)));

    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> constructor) {
        MenuType<T> type = new MenuType<>(constructor, FeatureFlags.VANILLA_SET);
        BuiltInRegistries.MENU.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static MenuType<ChestMenu> chest(String name, int rows) {
        MenuType<ChestMenu>[] self = new MenuType[1];
        self[0] = register(name, (id, inventory) -> new ChestMenu(self[0], id, inventory, new SimpleContainer(rows * 9), rows));
        return self[0];
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
