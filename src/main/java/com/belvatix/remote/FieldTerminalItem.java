package com.belvatix.remote;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.item.DataStickItem;
import com.belvatix.machine.MachineSettings;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The Field Terminal: keeps a list of linked multiblock controllers, and using it
 * in hand opens a panel showing each machine's state, its problems and how far
 * along it is.
 *
 * Links are stored as {@link GlobalPos} (the same kind of position data sticks carry).
 * Shift+right-clicking a controller links it, or unlinks it if it is already linked.
 */
public class FieldTerminalItem extends Item {
    /** Most controllers one terminal can link. */
    public static final int MAX_LINKS = 16;

    public FieldTerminalItem(Properties properties) {
        super(properties);
    }

    // --- the list, as data ---

    public static List<GlobalPos> links(ItemStack stack) {
        return records(stack).stream().map(RemoteLink::pos).toList();
    }

    /** The stored links, with the data each one was made with. */
    public static List<RemoteLink> records(ItemStack stack) {
        // A stack without the component reads as an empty list. Stored lists are immutable copies,
        // which is why toggle edits a fresh ArrayList.
        return stack.getOrDefault(RemoteBlocks.TERMINAL_LINKS.get(), List.of());
    }

    /** Toggles a block on the list — link if absent, unlink if present. Returns whether
     *  the block ends up linked; false with a full list too. */
    public static boolean toggle(ItemStack stack, RemoteLink target) {
        List<RemoteLink> links = new ArrayList<>(records(stack));
        // The match is on position only, so a link stored with different data at the same position
        // is still removed.
        if (links.removeIf(link -> link.pos().equals(target.pos()))) {
            stack.set(RemoteBlocks.TERMINAL_LINKS.get(), List.copyOf(links));
            return false;
        }
        // A full list also returns false with nothing changed, which looks the same as an unlink.
        // link() checks for a full list first so it can report that case.
        if (links.size() >= MAX_LINKS) return false;
        links.add(target);
        stack.set(RemoteBlocks.TERMINAL_LINKS.get(), List.copyOf(links));
        return true;
    }

    // --- interaction ---

    /** The item in the player's main or off hand. */
    public static ItemStack held(Player player, boolean mainHand) {
        return player.getItemInHand(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // Only sneak-use is handled here. PASS lets the block's own interaction run for ordinary
        // clicks and for blocks that are not controllers.
        if (player == null || !player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof MultiblockControllerEntity)) {
            return InteractionResult.PASS;
        }
        // The client returns SUCCESS so the click is consumed there too. The list itself changes
        // only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        link(player, stack, RemoteLink.of(level, context.getClickedPos(), player));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client nothing happens. The panel is built and sent from the server.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
        ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // With a Data Stick in the other hand, link the controller the stick points to.
        if (other.getItem() instanceof DataStickItem) {
            GlobalPos source = MachineSettings.sourcePos(other);
            if (source == null) {
                RemoteNet.tell(player, Component.translatable("message.belvatix.terminal_stick_empty"));
            } else if (!(source.dimension() == level.dimension() && level.isLoaded(source.pos())
                    && level.getBlockEntity(source.pos()) instanceof MultiblockControllerEntity)) {
                RemoteNet.tell(player, Component.translatable("message.belvatix.terminal_not_controller"));
            } else {
                // The link goes onto the terminal's stack; the data stick is left unchanged.
                link(player, stack, RemoteLink.of(level, source.pos(), player));
            }
            return InteractionResult.SUCCESS;
        }
        // Otherwise open the panel.
        RemoteNet.TERMINAL_OPEN.sendTo(serverPlayer,
                new RemoteNet.TerminalOpen(hand == InteractionHand.MAIN_HAND, panel(serverPlayer, stack)));
        return InteractionResult.SUCCESS;
    }

    private static void link(Player player, ItemStack stack, RemoteLink target) {
        Level level = player.level();
        // Permission is checked before toggling, so it applies to unlinking as well as linking.
        if (!MachineSettings.mayEdit(player, level, target.pos().pos())) {
            RemoteNet.tell(player, Component.translatable("message.belvatix.terminal_not_allowed"));
            return;
        }
        // The linked state is taken before toggling so the right message can be chosen afterwards.
        boolean was = links(stack).contains(target.pos());
        if (!was && links(stack).size() >= MAX_LINKS) {
            RemoteNet.tell(player,
                    Component.translatable("message.belvatix.terminal_full", MAX_LINKS));
            return;
        }
        toggle(stack, target);
        // The name is read from the player's level. Both callers have already confirmed the target
        // is in that level.
        Component name = level.getBlockState(target.pos().pos()).getBlock().getName();
        RemoteNet.tell(player, was
                ? Component.translatable("message.belvatix.terminal_unlinked", name)
                : Component.translatable("message.belvatix.terminal_linked",
                        name, links(stack).size(), MAX_LINKS));
    }

    // --- the readout ---

    /** The panel payload: one entry per link, refused links included. Server-side. */
    public static RemoteNet.TerminalPanel panel(ServerPlayer player, ItemStack stack) {
        List<RemoteNet.Entry> entries = new ArrayList<>();
        MinecraftServer server = player.level().getServer();
        for (RemoteLink link : records(stack)) {
            // A link the player may not read shows only the refusal reason.
            String refusal = link.refusal(server, player);
            // A refused link gets the MISSING state, the refusal text as its name, and no lines.
            if (refusal != null) {
                entries.add(new RemoteNet.Entry(link.pos(), Component.translatable(refusal),
                        MachineStatus.State.MISSING.ordinal(), List.of()));
                continue;
            }
            // getLevel may return null for a dimension the server does not have. entry() shows
            // that case as unloaded.
            entries.add(entry(server.getLevel(link.pos().dimension()), link.pos()));
        }
        return new RemoteNet.TerminalPanel(entries);
    }

    /** One machine's entry, built from the live block. Server-side. */
    public static RemoteNet.Entry entry(@org.jspecify.annotations.Nullable ServerLevel level, GlobalPos pos) {
        // A missing level or unloaded position is reported as UNLOADED with a placeholder name,
        // and the block is not read.
        if (level == null || !level.isLoaded(pos.pos())) {
            return new RemoteNet.Entry(pos,
                    Component.translatable("gui.belvatix.terminal.unknown"),
                    MachineStatus.State.UNLOADED.ordinal(), List.of());
        }
        if (!(level.getBlockEntity(pos.pos()) instanceof MachineBlockEntity machine)) {
            // No machine here anymore: shown as missing, the link is kept.
            return new RemoteNet.Entry(pos, level.getBlockState(pos.pos()).getBlock().getName(),
                    MachineStatus.State.MISSING.ordinal(), List.of());
        }
        // The state travels as its ordinal, so reordering MachineStatus.State changes what the
        // receiving side displays.
        MachineStatus.State state = MachineStatus.of(level, machine);
        List<Component> lines = new ArrayList<>();
        switch (state) {
            case MAINTENANCE -> {
                MutableComponent names = Component.empty();
                List<Component> problems = MachineStatus.problemNames(level, machine);
                for (int i = 0; i < problems.size(); i++) {
                    // A separator goes before every name except the first, giving "a, b, c".
                    names.append(i == 0 ? Component.empty() : Component.literal(", ")).append(problems.get(i));
                }
                lines.add(Component.translatable("gui.belvatix.terminal.problems", names));
            }
            case WORKING -> {
                float progress = machine.progressFill();
                // A negative progress value means the machine reports none, so no progress line is
                // added. For example, 0.456 shows as 46.
                if (progress >= 0f) {
                    lines.add(Component.translatable("gui.belvatix.terminal.progress",
                            Math.round(progress * 100f)));
                }
            }
            case NO_POWER -> lines.add(Component.translatable("gui.belvatix.terminal.energy",
                    Math.round(Math.max(0f, MachineStatus.energyFill(level, machine)) * 100f)));
            default -> { }
        }
        // Fill up to two lines with the machine's own non-blank info lines.
        for (Component line : InfoProvider.gather(machine)) {
            // A state line counts toward the two-line cap, so after one there is room for only one
            // info line.
            if (lines.size() >= 2) break;
            // Blank lines are skipped and do not count toward the cap.
            if (!line.getString().isBlank()) lines.add(line);
        }
        return new RemoteNet.Entry(pos, machine.getBlockState().getBlock().getName(), state.ordinal(), lines);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        builder.accept(Component.translatable("tooltip.belvatix.field_terminal_links",
                links(stack).size(), MAX_LINKS).withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("tooltip.belvatix.field_terminal_how")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
