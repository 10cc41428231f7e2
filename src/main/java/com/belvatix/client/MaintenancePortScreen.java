/*
 * Shows one row per maintenance problem on the steel-themed machine screen. Each row has a colored
 * marker and the problem's name, both drawn from the menu's open state every frame, plus a tooltip
 * naming the problem and its tool and a fix button. Clicking a fix button sends an inventory
 * button click to the server. On each tick, containerTick enables a button only while the menu
 * reports its problem open.
 */
package com.belvatix.client;

import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.menu.MaintenancePortMenu;
import com.belvatix.registry.MachineRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The maintenance port's screen: a fix button per problem, active while that problem is open. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class MaintenancePortScreen extends MachineScreen<MaintenancePortMenu> {
    private final List<Button> fixButtons = new ArrayList<>();

    public MaintenancePortScreen(MaintenancePortMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    @SubscribeEvent
    static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(MachineRegistries.MAINTENANCE_PORT_MENU.get(),
                MaintenancePortScreen::new);
    }

    private static final int ROW_Y = 16, ROW_HEIGHT = 9, ROW_TEXT_WIDTH = 116;

    @Override
    protected void init() {
        super.init();
        fixButtons.clear();
        for (MaintenanceProblem problem : MaintenanceProblem.values()) {
            // Ids start at 100, above the base screen's setting ids 0 to 7. For example, the
            // problem with ordinal 2 sends 102.
            int id = 100 + problem.ordinal();
            // Each row sits ROW_HEIGHT pixels below the previous one. For ordinal 2, the button's
            // top is topPos + 16 + 18 - 1 = topPos + 33.
            fixButtons.add(addRenderableWidget(Button.builder(Component.translatable("gui.belvatix.maintenance_fix"), b -> {
                if (minecraft != null && minecraft.gameMode != null) {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                }
            }).bounds(leftPos + 138, topPos + ROW_Y + problem.ordinal() * ROW_HEIGHT - 1, 30, ROW_HEIGHT).build()));
            tooltipArea(8, ROW_Y + problem.ordinal() * ROW_HEIGHT - 1, ROW_TEXT_WIDTH + 12, ROW_HEIGHT,
                    () -> Component.translatable("gui.belvatix.maintenance_row",
                            Component.translatable(problem.nameKey()), Component.translatable(problem.toolKey())));
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        for (MaintenanceProblem problem : MaintenanceProblem.values()) {
            // Indexing by ordinal works because init clears the list and adds one button per
            // problem in values() order.
            fixButtons.get(problem.ordinal()).active = menu.isOpen(problem);
        }
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        for (MaintenanceProblem problem : MaintenanceProblem.values()) {
            int rowY = y + ROW_Y + problem.ordinal() * ROW_HEIGHT;
            boolean open = menu.isOpen(problem);
            // The marker is red while the problem is open and green once it is fixed.
            graphics.fill(x + 8, rowY, x + 14, rowY + 6, open ? 0xFFE03A2A : 0xFF3AC84A);
            // Names are cut to ROW_TEXT_WIDTH pixels so the text ends before the fix button at x +
            // 138.
            graphics.text(font, font.plainSubstrByWidth(
                    Component.translatable(problem.nameKey()).getString(), ROW_TEXT_WIDTH),
                    x + 18, rowY - 1, open ? TEXT_WARNING : textColor(), false);
        }
    }
}
