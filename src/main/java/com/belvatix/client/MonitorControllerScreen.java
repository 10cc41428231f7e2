/*
 * Provides the client screen for the monitor controller menu: it registers a factory for the menu
 * type, adds an alarm button whose click goes to the server as inventory button id 100, and draws
 * the wall's size and an alarm indicator from values the menu exposes. The button is created in
 * init and its label is rewritten on every container tick from the menu's alarm output, so init
 * must run before containerTick.
 */
package com.belvatix.client;

import com.belvatix.menu.MonitorControllerMenu;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The controller's screen: the wall's status and its alarm toggle. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class MonitorControllerScreen extends MachineScreen<MonitorControllerMenu> {

    private Button alarmButton;

    public MonitorControllerScreen(MonitorControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    @SubscribeEvent
    static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(MachineRegistries.MONITOR_CONTROLLER_MENU.get(),
                (menu, inventory, title) -> new MonitorControllerScreen(menu, inventory, title));
    }

    @Override
    protected void init() {
        super.init();
        // The click only sends the request; the label changes once the menu reports a different
        // alarm output.
        alarmButton = addRenderableWidget(Button.builder(alarmLabel(), button -> {
            // The click is dropped when either the client or its game mode is null.
            if (this.minecraft != null && this.minecraft.gameMode != null) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
            }
        }).bounds(leftPos + 96, topPos + 16, 72, 14).build());
    }

    private Component alarmLabel() {
        return Component.translatable(menu.alarmOutput()
                ? "gui.belvatix.monitor_alarm_on" : "gui.belvatix.monitor_alarm_off");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        alarmButton.setMessage(alarmLabel());
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        // A wall width of zero stands for no wall, so the text switches to the no-wall message and
        // the size is not shown.
        Component wall = menu.wallWidth() == 0
                ? Component.translatable("gui.belvatix.monitor_no_wall")
                : Component.translatable("gui.belvatix.monitor_wall", menu.wallWidth(), menu.wallHeight());
        // Red when there is no wall or no power, otherwise the theme's text color.
        graphics.text(font, wall, x + 8, y + 17, menu.wallWidth() == 0 || !menu.powered()
                ? 0xFFB00000 : textColor(), false);
        if (menu.alarm()) {
            // A 5x5 red square beside the status text marks an active alarm.
            graphics.fill(x + 88, y + 19, x + 93, y + 24, 0xFFE03A2A);
        }
    }
}
