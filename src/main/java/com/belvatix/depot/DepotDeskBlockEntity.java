package com.belvatix.depot;

import com.belvatix.blockentity.TieredMachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.lib.Operators;
import com.belvatix.machine.MachineSettings;
import com.belvatix.wireless.WirelessGrid;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Depot Desk: a powered machine that opens a view into a {@link DepotNetwork} channel.
 *
 * <p>The desk is claimed by the first player who opens it; afterwards only players allowed by
 * {@link #mayUse} can open it. It holds no items itself.
 */
public class DepotDeskBlockEntity extends TieredMachineBlockEntity implements DepotAnchor {
    /** Base EU drawn per {@link #draw}. */
    public static final int EU_BASE = 1;
    /** Every this many links add one EU to a {@link #draw}. */
    public static final int LINKS_PER_EU = 8;

    /** The owner key; empty until claimed. */
    private String owner = "";
    private String ownerName = "";
    private int channel;
    private final WirelessGrid.Placer placer = new WirelessGrid.Placer();
    /** The player who claimed the desk. */
    private @Nullable UUID placerId;

    public DepotDeskBlockEntity(BlockPos pos, BlockState state) {
        this(DepotRegistry.DESK_ENTITY.get(), pos, state, VoltageTier.LV);
    }

    protected DepotDeskBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, VoltageTier voltage) {
        super(type, pos, state, 0, voltage);
    }

    @Override
    public @Nullable ServerLevel anchorLevel() {
        // This is null on the client, where there is no server level.
        return level instanceof ServerLevel server ? server : null;
    }

    @Override
    public BlockPos anchorPos() {
        return worldPosition;
    }

    @Override
    public boolean stillThere(Player player) {
        return !isRemoved() && player.isAlive() && player.level() == level
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    public String owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName;
    }

    public int channel() {
        return channel;
    }

    /**
     * The channel this desk is keyed to.
     */
    @Override
    public DepotChannel key() {
        return new DepotChannel(placer.key(level, owner), channel);
    }

    /**
     * Makes {@code player} the owner and placer of this desk.
     */
    public void claim(Player player) {
        owner = WirelessGrid.ownerOf(player);
        ownerName = player.getGameProfile().name();
        placer.set(player);
        placerId = player.getUUID();
        setChanged();
    }

    @Override
    public void setChannel(int value) {
        // Channels are kept within 0..999; for example, 1200 becomes 999 and -3 becomes 0.
        channel = Math.clamp(value, 0, 999);
        setChanged();
    }

    /**
     * Whether {@code player} may use this desk: they must be allowed to edit here, and the desk must be
     * unclaimed, keyed to them, claimed by them, or they must be an operator.
     */
    @Override
    public boolean mayUse(ServerPlayer player) {
        if (level == null || !MachineSettings.mayEdit(player, level, worldPosition)) return false;
        // An empty owner means unclaimed, and any player allowed to edit here may use the desk.
        // The key's owner is compared, not the owner field itself.
        return owner.isEmpty()
                || key().owner().equals(WirelessGrid.ownerOf(player))
                || player.getUUID().equals(placerId)
                || Operators.isOperator(player);
    }

    /**
     * Draws {@link #EU_BASE} plus one EU per {@link #LINKS_PER_EU} links; false if the energy is missing.
     */
    @Override
    public boolean draw(int sourceLinks) {
        // Integer division: links 0 to 7 draw 1 EU, 8 to 15 draw 2 EU, and 16 draw 3 EU.
        return useEnergy(EU_BASE + sourceLinks / LINKS_PER_EU);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // A tick only checks voltage; energy is drawn through draw() by whatever uses the desk.
        explodeIfOvervolted(level);
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // An unclaimed desk goes to whoever opens it first; anyone else who may not use it is refused.
        if (inventory.player instanceof ServerPlayer player) {
            // The claim has to come before mayUse: this way the first opener becomes the owner and
            // then passes the check.
            if (owner.isEmpty()) claim(player);
            if (!mayUse(player)) {
                player.sendOverlayMessage(Component.translatable("message.belvatix.depot_desk_not_yours", ownerName));
                return null;
            }
            return menu(containerId, inventory);
        }
        // On the client no menu is built here.
        return null;
    }

    /**
     * The menu this desk opens; subclasses may open their own.
     */
    protected net.minecraft.world.inventory.AbstractContainerMenu menu(int containerId, Inventory inventory) {
        return new DepotDeskMenu(containerId, inventory, this);
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // No face exposes a slot, so automation can neither insert nor extract.
        return new int[0];
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        owner = input.getStringOr("depot_owner", "");
        ownerName = input.getStringOr("depot_owner_name", "");
        channel = input.getIntOr("depot_channel", 0);
        placer.load(input);
        // A missing value reads as null, which matches no player's id in mayUse.
        placerId = input.read("placer", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("depot_owner", owner);
        output.putString("depot_owner_name", ownerName);
        output.putInt("depot_channel", channel);
        placer.save(output);
    }
}
