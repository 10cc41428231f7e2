package com.belvatix.blockentity;

import com.belvatix.item.MonitorLinkCardItem;
import com.belvatix.machine.MachineDamage;
import com.belvatix.monitor.MonitorData;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.remote.RemoteLink;
import com.belvatix.remote.RemoteNet;
import com.belvatix.remote.RemoteTrust;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Panel logic of the {@link MonitorControllerBlockEntity}: reads the linked
 * cards' machines, builds one panel per card and ships them to the clients.
 */
public final class MonitorPanels {
    /** Only link cards may go into the controller. */
    static boolean isLinkCard(ItemStack stack) {
        return stack.is(PowerRegistry.MONITOR_LINK_CARD.get());
    }

    static @Nullable GlobalPos link(ItemStack card) {
        return MonitorLinkCardItem.link(card);
    }

    /**
     * Build a panel per card -- a "no signal" panel where the link is refused,
     * otherwise the machine's snapshot with its damage status applied -- round
     * them, update the alarm and send the list to tracking clients if it changed.
     */
    static void refresh(MonitorControllerBlockEntity controller, ServerLevel level) {
        var panels = new ArrayList<MonitorPanel>();
        for (ItemStack card : controller.cards()) {
            RemoteLink link = MonitorLinkCardItem.record(card);
            // A card with no record gets no refusal, and is snapshotted with a null target.
            String refusal = link == null ? null : refusal(controller, level, link);
            var target = link == null ? null : link.pos();
            var panel = refusal != null
                    ? MonitorData.noSignal(refusal)
                    : withDamage(level, target, MonitorData.snapshot(level.getServer(), target));
            // Panels are rounded before the equality test below, so only changes that survive
            // rounding trigger a send.
            panels.add(panel.rounded());
        }
        // The alarm is re-evaluated on every refresh, even when the panels are unchanged.
        controller.setAlarm(level, panels.stream().anyMatch(MonitorPanel::alarms));
        if (!panels.equals(controller.panels())) {
            // The panels are set before sending, so the packet carries the controller's stored
            // copy.
            controller.setPanels(panels);
            //  one packet per refreshed grid, to everyone tracking the chunk
            RemoteNet.MONITOR_PANELS.sendTrackingChunk(
                    level,
                    controller.getBlockPos(),
                    new RemoteNet.MonitorPanels(controller.getBlockPos(), controller.panels()));
        }
    }

    /**
     * Why the wall won't show this card's panel, or null. The link's own
     * refusal comes first; then, if the controller has an owner who did not
     * make the link, the owner must be allowed to read the target.
     */
    static @Nullable String refusal(
            MonitorControllerBlockEntity controller,
            ServerLevel level,
            RemoteLink link) {
        // The link's own refusal is checked first and wins over the owner check.
        var refusal = link.refusal(level.getServer(), null);
        if (refusal != null) return refusal;

        UUID owner = controller.owner();
        // With no owner, or when the owner made the link, the read permission is not checked.
        if (owner == null
                || link.by().isPresent() && link.by().get().equals(owner)) return null;
        return RemoteTrust.mayRead(level.getServer(), owner, link.pos()) ? null : "monitor.belvatix.not_allowed";
    }

    private static MonitorPanel withDamage(ServerLevel server, @Nullable GlobalPos target, MonitorPanel panel) {
        if (target == null) return panel;
        // The target may be in another dimension, so it is looked up through the server.
        ServerLevel level = server.getServer().getLevel(target.dimension());
        // An unloaded target keeps its panel unchanged.
        if (level == null || !level.isLoaded(target.pos())) return panel;
        //  damaged machines raise the panel's status: 2 when damaged, 3 when fully damaged
        if (level.getBlockEntity(target.pos()) instanceof MachineDamage damaged) {
            float damage = damaged.damage();
            // For example, damage 0.5 gives status 2 and 1.0 gives 3. The status is only ever
            // raised here, never lowered.
            int bad = damage >= 1 ? 3 : damage > 0 ? 2 : panel.status();
            return bad > panel.status()
                    ? new MonitorPanel(panel.title(), panel.lines(), panel.bars(), bad)
                    : panel;
        }
        return panel;
    }

    static void load(MonitorControllerBlockEntity controller, ValueInput input) {
        // Saved data without panels loads as an empty list.
        controller.setPanels(
                input.read("panels", MonitorPanel.LIST_CODEC).orElse(List.of()));
    }

    static void save(MonitorControllerBlockEntity controller, ValueOutput output) {
        output.store("panels", MonitorPanel.LIST_CODEC, controller.panels());
    }

    private MonitorPanels() {}
}
