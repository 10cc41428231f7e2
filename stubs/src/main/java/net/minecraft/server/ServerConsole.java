// Stand-in for the host: the dedicated server's console: the host's own commands, then the mods' Brigadier commands.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.ClientConsole;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.TriState;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class ServerConsole {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final boolean client;

    public ServerConsole(MinecraftServer server, ServerPlayer player, CommandDispatcher<CommandSourceStack> dispatcher, boolean client) {
        this.server = server;
        this.player = player;
        this.dispatcher = dispatcher;
        this.client = client;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs one console line; returns false on stop. Errors print and the console goes on. */
    public boolean run(String line) {
        line = line.strip();
        if (line.startsWith("/")) line = line.substring(1);
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "stop" -> {
                    return false;
                }
                case "setblock" -> setblock(a);
                case "give" -> give(a);
                case "item" -> itemReplace(a);
                case "use" -> use(a);
                case "release" -> release();
                case "break" -> breakBlock(a);
                case "swap" -> swapHands();
                case "select" -> select(a);
                case "drop" -> drop(a);
                case "inventory" -> inventory();
                case "tick" -> tick(a);
                case "data" -> dataGet(a);
                case "time" -> time(a);
                case "weather" -> weather(a);
                case "place" -> place(a);
                case "screen" -> screen();
                case "tp", "teleport" -> teleport(a, 1, level());
                case "execute" -> execute(a);
                case "summon" -> summon(a);
                case "attack" -> attack(a);
                case "interact" -> interact(a);
                case "test" -> test(a);
                case "key", "close", "click", "drag", "slot", "scroll", "type", "hover", "widgets", "look", "config", "jei" -> clientInput(a, line);
                case "join" -> join(a);
                default -> {
                    dispatcher.execute(line, source());
                }
            }
        } catch (CommandSyntaxException | IllegalArgumentException e) {
            System.out.println("Error: " + e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("Error: " + e);
            for (StackTraceElement at : e.getStackTrace()) {
                if (at.getClassName().startsWith(ServerConsole.class.getName())) break;
                System.out.println("    at " + at);
            }
        }
        return true;
    }

    private CommandSourceStack source() {
        return new CommandSourceStack(server, player.level(), player.position(), player, player.permissions());
    }

    private ServerLevel level() {
        return player.level();
    }

    private static void need(String[] a, int count, String usage) {
        if (a.length < count) throw new IllegalArgumentException("usage: " + usage);
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(integer(a[from]), integer(a[from + 1]), integer(a[from + 2]));
    }

    private static <T> T lookup(Registry<T> registry, String id, String what) {
        Identifier parsed = Identifier.tryParse(id);
        if (parsed == null || !registry.containsKey(parsed)) throw new IllegalArgumentException("Unknown " + what + ": " + id);
        return registry.getValue(parsed);
    }

    /** Parses "ns:id[prop=value,...]" into a block state. */
    static BlockState parseState(String text) {
        int open = text.indexOf('[');
        Block block = lookup(BuiltInRegistries.BLOCK, open < 0 ? text : text.substring(0, open), "block");
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            if (!text.endsWith("]")) throw new IllegalArgumentException("Unclosed properties in " + text);
            String props = text.substring(open + 1, text.length() - 1);
            for (String pair : props.isEmpty() ? new String[0] : props.split(",")) {
                String[] kv = pair.split("=", 2);
                Property<?> property = state.getProperties().stream().filter(p -> p.getName().equals(kv[0].strip())).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Block " + text.substring(0, open) + " has no property " + kv[0]));
                state = with(state, property, kv.length > 1 ? kv[1].strip() : "");
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        T parsed = property.getValue(value)
                .orElseThrow(() -> new IllegalArgumentException("Invalid value " + value + " for property " + property.getName()));
        return state.setValue(property, parsed);
    }

    private void setblock(String[] a) {
        need(a, 5, "setblock X Y Z ID[props]");
        BlockPos pos = pos(a, 1);
        BlockState state = parseState(a[4]);
        level().setBlock(pos, state, 3);
        System.out.println("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " to " + level().getBlockState(pos));
    }

    /** "ID[COMPONENT=VALUE,...]": the item with data components, as the game's give reads them (a value as SNBT). */
    private ItemStack stack(String id, String count) {
        int open = id.indexOf('[');
        Item item = lookup(BuiltInRegistries.ITEM, open < 0 ? id : id.substring(0, open), "item");
        ItemStack stack = new ItemStack(item, count == null ? 1 : integer(count));
        if (open < 0) return stack;
        com.google.gson.JsonObject components = new com.google.gson.JsonObject();
        String list = id.substring(open + 1, id.lastIndexOf(']'));
        for (int start = 0, depth = 0, i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') depth--;
            else if (c == ',' && depth == 0 && i > start) {
                String[] kv = list.substring(start, i).split("=", 2);
                components.add(kv[0], com.google.gson.JsonParser.parseString(kv[1]));
                start = i + 1;
            }
        }
        stack.applyComponents(net.minecraft.core.component.DataComponentPatch.CODEC
                .parse(com.mojang.serialization.JsonOps.INSTANCE, components).getOrThrow(IllegalArgumentException::new));
        return stack;
    }

    private void give(String[] a) {
        need(a, 2, "give ID [COUNT]");
        ItemStack stack = stack(a[1], a.length > 2 ? a[2] : null);
        String shown = stack.getCount() + " [" + a[1] + "]";
        Item item = stack.getItem();
        Inventory inventory = player.getInventory();
        int[] had = new int[inventory.getNonEquipmentItems().size()];
        for (int slot = 0; slot < had.length; slot++) had[slot] = inventory.getItem(slot).is(item) ? inventory.getItem(slot).getCount() : 0;
        boolean air = stack.isEmpty();
        if (!inventory.add(stack)) System.out.println("Inventory full; " + stack.getCount() + " left over");
        // Where the given item landed: a slot of it that grew (air: an empty slot).
        java.util.function.IntPredicate landed = slot -> air ? inventory.getItem(slot).isEmpty()
                : inventory.getItem(slot).is(item) && inventory.getItem(slot).getCount() > had[slot];
        // Like picking the item on the hotbar: the given item becomes the held one.
        for (int slot = 0; slot < 9 && !landed.test(inventory.getSelectedSlot()); slot++)
            if (landed.test(slot)) inventory.setSelectedSlot(slot);
        // Not on the hotbar (it is full): like picking it, it swaps with the held slot.
        for (int slot = 9; slot < had.length && !landed.test(inventory.getSelectedSlot()); slot++) {
            if (landed.test(slot)) {
                int held = player.getInventory().getSelectedSlot();
                ItemStack was = player.getInventory().getItem(held);
                player.getInventory().setItem(held, player.getInventory().getItem(slot));
                player.getInventory().setItem(slot, was);
                break;
            }
        }
        System.out.println("Gave " + shown + " to " + player.getGameProfile().name() + "; held: " + describe(player.getMainHandItem()));
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private void itemReplace(String[] a) {
        if (a.length > 2 && a[2].equals("entity")) {
            itemReplaceEntity(a);
            return;
        }
        need(a, 9, "item replace block X Y Z container.N with ID [COUNT]");
        if (!a[1].equals("replace") || !a[2].equals("block") || !a[6].startsWith("container.") || !a[7].equals("with"))
            throw new IllegalArgumentException("usage: item replace block X Y Z container.N with ID [COUNT]");
        BlockPos pos = pos(a, 3);
        int slot = integer(a[6].substring("container.".length()));
        ItemStack stack = stack(a[8], a.length > 9 ? a[9] : null);
        BlockEntity be = level().getBlockEntity(pos);
        if (be instanceof Container container) {
            if (slot < 0 || slot >= container.getContainerSize()) throw new IllegalArgumentException("No slot " + slot + " in " + a[3] + " " + a[4] + " " + a[5]);
            container.setItem(slot, stack);
            container.setChanged();
            System.out.println("Replaced slot " + slot + " with " + describe(stack));
            return;
        }
        ResourceHandler<ItemResource> handler = level().getCapability(Capabilities.Item.BLOCK, pos, null);
        if (handler == null) throw new IllegalArgumentException("Target block is not a container");
        if (slot < 0 || slot >= handler.size()) throw new IllegalArgumentException("No slot " + slot + " in the block's item handler");
        try (Transaction tx = Transaction.openRoot()) {
            ItemResource old = handler.getResource(slot);
            int oldAmount = handler.getAmountAsInt(slot);
            if (oldAmount > 0) handler.extract(slot, old, oldAmount, tx);
            int moved = handler.insert(slot, ItemResource.of(stack), stack.getCount(), tx);
            tx.commit();
            System.out.println("Replaced slot " + slot + " with " + moved + " " + a[8] + (moved < stack.getCount() ? " (the slot took only " + moved + ")" : ""));
        }
    }

    private ItemStack blockSlot(BlockPos pos, int slot) {
        if (level().getBlockEntity(pos) instanceof Container container)
            return slot >= 0 && slot < container.getContainerSize() ? container.getItem(slot).copy() : ItemStack.EMPTY;
        ResourceHandler<ItemResource> handler = level().getCapability(Capabilities.Item.BLOCK, pos, null);
        if (handler == null) throw new IllegalArgumentException("Source block is not a container");
        return slot >= 0 && slot < handler.size() ? handler.getResource(slot).toStack(handler.getAmountAsInt(slot)) : ItemStack.EMPTY;
    }

    /** The player's own slots by their command names: hotbar.0-8, inventory.0-26, armor.feet|legs|chest|head, weapon.offhand|mainhand. */
    private int slot(String name) {
        int dot = name.indexOf('.');
        String kind = dot < 0 ? name : name.substring(0, dot), which = dot < 0 ? "" : name.substring(dot + 1);
        int slot = switch (kind) {
            case "hotbar" -> which.matches("[0-8]") ? integer(which) : -1;
            case "inventory" -> which.matches("\\d+") && integer(which) < 27 ? 9 + integer(which) : -1;
            case "armor" -> switch (which) {
                case "feet" -> 36;
                case "legs" -> 37;
                case "chest" -> 38;
                case "head" -> 39;
                default -> -1;
            };
            case "weapon" -> which.equals("offhand") ? 40 : which.equals("mainhand") || which.isEmpty() ? player.getInventory().getSelectedSlot() : -1;
            default -> -1;
        };
        if (slot < 0) throw new IllegalArgumentException("Unknown slot: " + name);
        return slot;
    }

    private static String slotName(int slot) {
        if (slot < 9) return "hotbar." + slot;
        if (slot < 36) return "inventory." + (slot - 9);
        return slot == 40 ? "weapon.offhand" : "armor." + new String[] {"feet", "legs", "chest", "head"}[slot - 36];
    }

    /** Puts an item in one of the player's slots: a new one ({@code with}), or a copy of a block's slot ({@code from block}). */
    private void itemReplaceEntity(String[] a) {
        String usage = "usage: item replace entity @s SLOT with ID [COUNT] | from block X Y Z container.N";
        need(a, 7, usage);
        if (!a[1].equals("replace") || !a[3].equals("@s") && !a[3].equals(player.getGameProfile().name())) throw new IllegalArgumentException(usage);
        int slot = slot(a[4]);
        ItemStack stack;
        if (a[5].equals("with")) stack = stack(a[6], a.length > 7 ? a[7] : null);
        else if (a[5].equals("from") && a.length > 10 && a[6].equals("block") && a[10].startsWith("container."))
            stack = blockSlot(pos(a, 7), integer(a[10].substring("container.".length())));
        else throw new IllegalArgumentException(usage);
        player.getInventory().setItem(slot, stack);
        System.out.println("Replaced " + slotName(slot) + " of " + player.getGameProfile().name() + " with " + describe(stack));
    }

    /** The swap-hands key: the held item and the off hand's trade places. */
    private void swapHands() {
        ItemStack off = player.getOffhandItem();
        player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, off);
        System.out.println("Swapped hands; held: " + describe(player.getMainHandItem()) + ", off hand: " + describe(player.getOffhandItem()));
    }

    /** Picks a hotbar slot (0-8), as the number keys do; an empty slot leaves the hand empty. */
    private void select(String[] a) {
        need(a, 2, "select SLOT (0-8)");
        int slot = integer(a[1]);
        if (slot < 0 || slot >= Inventory.getSelectionSize()) throw new IllegalArgumentException("usage: select SLOT (0-8)");
        if (player.isUsingItem()) player.releaseUsingItem();
        player.getInventory().setSelectedSlot(slot);
        System.out.println("Selected hotbar." + slot + "; held: " + describe(player.getMainHandItem()));
    }

    /** The drop key: one of the held item, or the whole stack with {@code all}, thrown in front of the player. */
    private void drop(String[] a) {
        boolean all = a.length > 1 && a[1].equals("all");
        int held = player.getInventory().getSelectedSlot();
        ItemStack thrown = player.getInventory().removeItem(held, all ? player.getMainHandItem().getCount() : 1);
        if (thrown.isEmpty()) throw new IllegalArgumentException("Nothing held to drop");
        player.drop(thrown, false);
        System.out.println("Dropped " + describe(thrown) + "; held now: " + describe(player.getMainHandItem()));
    }

    /** Lists every filled slot of the player with its count and data (the stack's saved form). */
    private void inventory() {
        Inventory inventory = player.getInventory();
        System.out.println(player.getGameProfile().name() + " holds hotbar." + inventory.getSelectedSlot()
                + (player.isUsingItem() ? " (using it)" : "") + "; inventory:");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) System.out.println("  " + slotName(slot) + ": "
                    + ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).result().map(Object::toString).orElseGet(() -> describe(stack)));
        }
    }

    /**
     * The player breaks a block as the game does (its break path, with the held tool), standing at the face's side
     * and looking at it; sneaking if asked.
     */
    private void breakBlock(String[] a) {
        need(a, 4, "break X Y Z [FACE] [sneak]");
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 && !a[4].equals("sneak") ? Direction.byName(a[4].toLowerCase(java.util.Locale.ROOT)) : Direction.UP;
        if (face == null) throw new IllegalArgumentException("Unknown face: " + a[4]);
        boolean sneak = a[a.length - 1].equals("sneak");
        String held = describe(player.getMainHandItem());
        BlockState state = level().getBlockState(pos);
        Vec3 eye = Vec3.atCenterOf(pos.relative(face));
        player.setPos(eye.x, eye.y - player.getEyeHeight(), eye.z);
        Direction look = face.getOpposite();
        player.setXRot(-90 * look.getStepY());
        if (look.getAxis().isHorizontal()) player.setYRot(look.toYRot());
        player.setShiftKeyDown(sneak);
        AABB near = new AABB(pos).inflate(16);
        java.util.Set<ItemEntity> before = new java.util.HashSet<>(level().getEntitiesOfClass(ItemEntity.class, near));
        boolean removed;
        try {
            removed = player.gameMode.destroyBlock(pos);
        } finally {
            player.setShiftKeyDown(false);
        }
        System.out.println((removed ? "Broke " : "Did not break ") + state + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                + " with " + held + (sneak ? " (sneaking)" : "") + "; now " + level().getBlockState(pos) + "; held now: " + describe(player.getMainHandItem()));
        StringBuilder drops = new StringBuilder();
        for (ItemEntity drop : level().getEntitiesOfClass(ItemEntity.class, near))
            if (!before.contains(drop)) drops.append(drops.isEmpty() ? "" : ", ").append(describe(drop.getItem()));
        System.out.println("Drops: " + (drops.isEmpty() ? "none" : drops));
    }

    /** Lets go of a held use (a bow's draw, a spear's charge): the item's releaseUsing with the ticks left. */
    private void release() {
        if (!player.isUsingItem()) throw new IllegalArgumentException("The player is not using an item");
        String used = describe(player.getUseItem());
        int ticks = (int) player.getTicksUsingItem(0);
        player.releaseUsingItem();
        if (client && Minecraft.getInstance().player != null) Minecraft.getInstance().player.releaseUsingItem();
        System.out.println("Released " + used + " after " + ticks + " ticks; held now: " + describe(player.getMainHandItem()));
    }

    /**
     * The player right-clicks the face of a block with the held item (or, with no position, in the air): the main hand
     * first, then the off hand, as the game does; first on the client (if started), then on the server.
     */
    private void use(String[] a) {
        if (a.length == 1 || a.length == 2 && a[1].equals("sneak")) {
            useAir(a.length > 1);
            return;
        }
        need(a, 5, "use X Y Z FACE [sneak] | use [sneak]");
        BlockPos pos = pos(a, 1);
        Direction face = Direction.byName(a[4].toLowerCase(java.util.Locale.ROOT));
        if (face == null) throw new IllegalArgumentException("Unknown face: " + a[4]);
        boolean sneak = a.length > 5 && a[5].equals("sneak");
        String held = describe(player.getMainHandItem());
        onClient(local -> useHands(local, local.level(), pos, face, sneak));
        InteractionResult result = useHands(player, level(), pos, face, sneak);
        System.out.println("Used " + held + " on " + level().getBlockState(pos) + " at " + pos.getX() + ", " + pos.getY() + ", "
                + pos.getZ() + " (" + face.getName() + (sneak ? ", sneaking" : "") + "): " + result + "; held now: "
                + describe(player.getMainHandItem()));
        if (player.containerMenu != player.inventoryMenu && player.containerMenu.getType() != null)
            System.out.println("Opened menu " + BuiltInRegistries.MENU.getKey(player.containerMenu.getType()));
        // The client's crosshair rests on the used face.
        if (client) Minecraft.getInstance().hitResult = ClientConsole.hitOn(pos, face);
        if (client) Minecraft.getInstance().tick();
    }

    /** The client's side of a use first (if started), with the server player's hands: as the game's client does. */
    private void onClient(Consumer<Player> use) {
        if (!client || Minecraft.getInstance().player == null) return;
        Player local = Minecraft.getInstance().player;
        try {
            local.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
            local.setItemInHand(InteractionHand.MAIN_HAND, player.getMainHandItem().copy());
            local.setItemInHand(InteractionHand.OFF_HAND, player.getOffhandItem().copy());
            use.accept(local);
        } catch (RuntimeException e) {
            System.out.println("Error on the client side of use: " + e);
        }
    }

    /** The right-click in the air: each hand's item in turn (main hand first) gets the right-click event and its use. */
    private void useAir(boolean sneak) {
        String held = describe(player.getMainHandItem()), off = describe(player.getOffhandItem());
        onClient(local -> useItem(local, local.level(), sneak));
        InteractionResult result = useItem(player, level(), sneak);
        System.out.println("Used " + held + (off.equals("nothing") ? "" : " (off hand: " + off + ")") + " in the air"
                + (sneak ? " (sneaking)" : "") + ": " + result + "; held now: " + describe(player.getMainHandItem())
                + (player.isUsingItem() ? "; using " + describe(player.getUseItem()) + " (" + player.getUsedItemHand() + ")" : ""));
        if (client) Minecraft.getInstance().tick();
    }

    private static InteractionResult useItem(Player player, Level level, boolean sneak) {
        player.setShiftKeyDown(sneak);
        try {
            InteractionResult result = InteractionResult.PASS;
            for (InteractionHand hand : InteractionHand.values()) {
                if (player.getItemInHand(hand).isEmpty() || player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) continue;
                PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
                result = event.isCanceled() ? event.getCancellationResult() : player.getItemInHand(hand).getItem().use(level, player, hand);
                if (result.consumesAction() || result == InteractionResult.FAIL) break;
            }
            return result;
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    /** Each hand in turn (main hand first) until one acts, as the game's right-click does. */
    private static InteractionResult useHands(Player player, Level level, BlockPos pos, Direction face, boolean sneak) {
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            result = useAt(player, level, pos, face, sneak, hand);
            if (result.consumesAction() || result == InteractionResult.FAIL) break;
        }
        // A block that asked for the empty hand and got nothing more passes.
        return result == InteractionResult.TRY_WITH_EMPTY_HAND ? InteractionResult.PASS : result;
    }

    /** The host's use path: the right-click event, the item's onItemUseFirst, the block's use hooks, then the item's useOn and use. */
    private static InteractionResult useAt(Player player, Level level, BlockPos pos, Direction face, boolean sneak, InteractionHand hand) {
        BlockPos stand = pos.relative(face);
        player.setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        player.setShiftKeyDown(sneak);
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        ItemStack held = player.getItemInHand(hand);
        InteractionResult result = InteractionResult.PASS;
        try {
            PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
            if (event.isCanceled()) return event.getCancellationResult();
            // The held item is asked first, before the block (the loader's hook), unless a listener denied the item.
            if (!held.isEmpty() && event.getUseItem() != TriState.FALSE) {
                result = held.getItem().onItemUseFirst(held, new UseOnContext(player, hand, hit));
                if (result != InteractionResult.PASS) return result;
            }
            BlockState state = level.getBlockState(pos);
            boolean skipBlock = sneak && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
            // A listener may force the block's use even while sneaking with an item (TRUE).
            if (event.getUseBlock() == TriState.TRUE || event.getUseBlock() != TriState.FALSE && !skipBlock) {
                result = state.useItemOn(held, level, player, hand, hit);
                if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND)
                    result = state.useWithoutItem(level, player, hit);
            }
            // An item on cooldown does nothing; the block's use above still ran.
            if (!result.consumesAction() && !held.isEmpty() && event.getUseItem() != TriState.FALSE
                    && !player.getCooldowns().isOnCooldown(held)) {
                result = held.getItem().useOn(new UseOnContext(player, hand, hit));
                if (!result.consumesAction()) {
                    PlayerInteractEvent.RightClickItem click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
                    result = click.isCanceled() ? click.getCancellationResult() : held.getItem().use(level, player, hand);
                }
            }
            return result;
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    private void tick(String[] a) {
        need(a, 3, "tick step N");
        if (!a[1].equals("step")) throw new IllegalArgumentException("usage: tick step N");
        int n = integer(a[2]);
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client) Minecraft.getInstance().tick();
        }
        System.out.println("Stepped " + n + " ticks (game time " + level().getGameTime() + ")");
    }

    private void dataGet(String[] a) {
        if (a.length > 2 && a[2].equals("entity")) {
            dataGetEntity(a);
            return;
        }
        need(a, 6, "data get block X Y Z");
        if (!a[1].equals("get") || !a[2].equals("block")) throw new IllegalArgumentException("usage: data get block X Y Z");
        BlockPos pos = pos(a, 3);
        BlockEntity be = level().getBlockEntity(pos);
        if (be == null) throw new IllegalArgumentException("The target block is not a block entity");
        System.out.println(pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " has the following block data: "
                + be.saveWithoutMetadata(server.registryAccess()));
    }

    private void time(String[] a) {
        need(a, 3, "time set N|day|noon|night|midnight");
        if (!a[1].equals("set")) throw new IllegalArgumentException("usage: time set N");
        long time = switch (a[2]) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> integer(a[2]);
        };
        for (ServerLevel l : server.getAllLevels()) l.setDayTime(time);
        System.out.println("Set the time to " + time);
    }

    private void weather(String[] a) {
        need(a, 2, "weather clear|rain|thunder");
        switch (a[1]) {
            case "clear" -> level().setWeatherParameters(6000, 0, false, false);
            case "rain" -> level().setWeatherParameters(0, 6000, true, false);
            case "thunder" -> level().setWeatherParameters(0, 6000, true, true);
            default -> throw new IllegalArgumentException("usage: weather clear|rain|thunder");
        }
        System.out.println("Set the weather to " + a[1]);
    }

    private void place(String[] a) {
        need(a, 6, "place feature|structure ID X Y Z");
        BlockPos pos = pos(a, 3);
        ServerLevel level = level();
        Identifier id = Identifier.tryParse(a[2]);
        if (id == null) throw new IllegalArgumentException("Bad id: " + a[2]);
        if (a[1].equals("feature")) {
            Registry<Feature> configured = server.registryAccess().lookupOrThrow(Registries.FEATURE);
            Registry<PlacedFeature> placed = server.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
            Feature feature = configured.getOptional(id).orElseGet(() -> placed.getOptional(id).map(p -> p.feature().value()).orElse(null));
            if (feature == null) throw new IllegalArgumentException("Unknown feature: " + a[2]);
            boolean ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), pos);
            System.out.println(ok ? "Placed feature " + id + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                    : "Failed to place feature " + id);
        } else if (a[1].equals("structure")) {
            Structure structure = server.registryAccess().lookupOrThrow(Registries.STRUCTURE).getOptional(id)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown structure: " + a[2]));
            ChunkPos chunk = ChunkPos.containing(pos);
            Structure.GenerationContext context = new Structure.GenerationContext(server.registryAccess(), level.getChunkSource().getGenerator(),
                    (qx, qy, qz) -> level.getBiome(new BlockPos(qx << 2, qy << 2, qz << 2)), level.getChunkSource().randomState(),
                    level.getSeed(), chunk, level);
            Structure.GenerationStub stub = structure.findValidGenerationPoint(context).orElse(null);
            if (stub == null) throw new IllegalArgumentException("Structure " + id + " found no place near " + a[3] + " " + a[5]);
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.generator().accept(builder);
            PiecesContainer pieces = builder.build();
            BoundingBox box = StructurePiece.createBoundingBox(pieces.pieces().stream());
            for (StructurePiece piece : pieces.pieces())
                piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(), box, chunk, stub.position());
            System.out.println("Placed structure " + id + " (" + pieces.pieces().size() + " pieces) at " + stub.position().getX() + ", "
                    + stub.position().getY() + ", " + stub.position().getZ());
        } else {
            throw new IllegalArgumentException("usage: place feature|structure ID X Y Z");
        }
    }

    private void screen() {
        if (!client) throw new IllegalArgumentException("screen needs the client part (start with --client)");
        Minecraft mc = Minecraft.getInstance();
        var graphics = mc.gui.draw(0, 0);
        System.out.println("Screen: " + (mc.gui.screen() == null ? "none (HUD)" : mc.gui.screen().getClass().getSimpleName()));
        for (String text : graphics.texts) System.out.println("  " + text);
        if (!graphics.items.isEmpty()) System.out.println("  (and " + graphics.items.size() + " item stacks)");
    }

    /** A coordinate as the game takes it: a number, or ~ / ~N relative to where the player stands. */
    private static double coordinate(String s, double from) {
        try {
            return s.startsWith("~") ? from + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a coordinate: " + s);
        }
    }

    /** tp [@s] X Y Z: moves the player (into the given level); landing on a block steps on it. */
    private void teleport(String[] a, int from, ServerLevel to) {
        int at = from < a.length && a[from].equals("@s") ? from + 1 : from;
        need(a, at + 3, "tp [@s] X Y Z");
        double x = coordinate(a[at], player.getX()), y = coordinate(a[at + 1], player.getY()), z = coordinate(a[at + 2], player.getZ());
        ServerLevel was = level();
        player.stopRiding();
        player.teleportTo(to, x, y, z, java.util.Set.of(), player.getYRot(), player.getXRot(), true);
        if (to != was) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, was.dimension(), to.dimension()));
        System.out.println("Teleported " + player.getGameProfile().name() + " to " + x + ", " + y + ", " + z
                + (to != was ? " in " + to.dimension().identifier() : ""));
        // Landing on a block steps on it: the block just under the feet.
        BlockPos under = BlockPos.containing(x, y - 0.2, z);
        BlockState ground = to.getBlockState(under);
        if (!ground.isAir()) ground.getBlock().stepOn(to, under, ground, player);
    }

    /** execute in DIM run tp [@s] X Y Z: the teleport into another dimension. */
    private void execute(String[] a) {
        need(a, 6, "execute in DIM run tp [@s] X Y Z");
        if (!a[1].equals("in") || !a[3].equals("run") || !(a[4].equals("tp") || a[4].equals("teleport")))
            throw new IllegalArgumentException("usage: execute in DIM run tp [@s] X Y Z");
        Identifier id = Identifier.tryParse(a[2]);
        ServerLevel to = id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (to == null) throw new IllegalArgumentException("Unknown dimension: " + a[2]);
        teleport(a, 5, to);
    }

    /** What the game keeps about the player, as data get entity @s prints it; of another entity (ID|N), its saved data. */
    private void dataGetEntity(String[] a) {
        need(a, 4, "data get entity @s|ID|N");
        if (!a[3].equals("@s")) {
            Entity entity = target(a[3]);
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
            entity.saveWithoutId(output);
            System.out.println(describe(entity) + " at " + entity.getX() + ", " + entity.getY() + ", " + entity.getZ()
                    + " has the following entity data: " + output.buildResult());
            return;
        }
        CompoundTag data = new CompoundTag();
        ListTag pos = new ListTag();
        for (double d : new double[] {player.getX(), player.getY(), player.getZ()}) pos.add(NbtOps.INSTANCE.createDouble(d));
        data.put("Pos", pos);
        data.putString("Dimension", level().dimension().identifier().toString());
        data.putDouble("Health", player.getHealth());
        data.putInt("foodLevel", player.getFoodData().getFoodLevel());
        data.putInt("Air", player.getAirSupply());
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            CompoundTag one = new CompoundTag();
            one.putString("id", effect.getEffect().unwrapKey().map(k -> k.identifier().toString())
                    .orElseGet(() -> String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()))));
            one.putInt("amplifier", effect.getAmplifier());
            one.putInt("duration", effect.getDuration());
            effects.add(one);
        }
        data.put("active_effects", effects);
        ListTag inventory = new ListTag();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag one = new CompoundTag();
            one.putInt("Slot", slot);
            one.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            one.putInt("count", stack.getCount());
            inventory.add(one);
        }
        data.put("Inventory", inventory);
        CompoundTag attachments = new CompoundTag();
        player.getAttachments().forEach((type, value) -> attachment(attachments, type, value));
        data.put("neoforge:attachments", attachments);
        data.put("NeoForgeData", player.getPersistentData());
        System.out.println(player.getGameProfile().name() + " has the following entity data: " + data);
    }

    @SuppressWarnings("unchecked")
    private static <T> void attachment(CompoundTag into, AttachmentType<T> type, Object value) {
        Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
        if (type.serializer() == null || id == null) return;
        type.serializer().codec().encodeStart(NbtOps.INSTANCE, (T) value).result().ifPresent(tag -> into.put(id.toString(), tag));
    }

    /** summon ID X Y Z: the entity is made and added to the player's level. */
    private void summon(String[] a) {
        need(a, 5, "summon ID X Y Z");
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, a[1], "entity");
        Entity entity = type.create(level(), EntitySpawnReason.COMMAND);
        if (entity == null) throw new IllegalArgumentException("Unable to summon entity " + a[1]);
        entity.setPos(coordinate(a[2], player.getX()), coordinate(a[3], player.getY()), coordinate(a[4], player.getZ()));
        if (!level().addFreshEntity(entity)) throw new IllegalArgumentException("Unable to summon entity " + a[1]);
        System.out.println("Summoned new " + a[1] + " (entity " + entity.getId() + ") at " + entity.getX() + ", " + entity.getY() + ", " + entity.getZ());
    }

    /** The entity a click is aimed at: the nearest of the given type (an id, or an entity number) in the player's level. */
    private Entity target(String which) {
        Entity found = null;
        Identifier type = Identifier.tryParse(which);
        for (Entity e : level().getAllEntities()) {
            if (e == player || e.isRemoved()) continue;
            boolean match = which.matches("\\d+") ? e.getId() == integer(which)
                    : java.util.Objects.equals(type, BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
            if (match && (found == null || e.distanceToSqr(player) < found.distanceToSqr(player))) found = e;
        }
        if (found == null) throw new IllegalArgumentException("No entity " + which + " found");
        return found;
    }

    private static String describe(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " (entity " + entity.getId() + ")";
    }

    /** attack ID|N: the player left-clicks the entity with the held item. */
    private void attack(String[] a) {
        need(a, 2, "attack ID|N");
        Entity target = target(a[1]);
        ItemStack held = player.getMainHandItem();
        // The player's own attack damage and what the held item adds in the main hand.
        double damage = player.getAttribute(Attributes.ATTACK_DAMAGE).getValue();
        ItemAttributeModifiers modifiers = held.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers != null) for (ItemAttributeModifiers.Entry e : modifiers.modifiers())
            if (e.attribute().equals(Attributes.ATTACK_DAMAGE) && e.slot() == EquipmentSlotGroup.MAINHAND
                    && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) damage += e.modifier().amount();
        boolean hurt = target.hurtServer(level(), level().damageSources().source(DamageTypes.PLAYER_ATTACK, player), (float) damage);
        Weapon weapon = held.get(DataComponents.WEAPON);
        if (hurt && target instanceof LivingEntity) {
            player.setLastHurtMob(target);
            if (weapon != null) held.hurtAndBreak(weapon.itemDamagePerAttack(), player, EquipmentSlot.MAINHAND);
        }
        System.out.println("Attacked " + describe(target) + " with " + describe(held) + " for " + (float) damage + ": "
                + (hurt ? "hit" : "no effect") + (target.isAlive() ? "" : ", it is gone")
                + (target instanceof LivingEntity living && living.isAlive() ? "; its health: " + living.getHealth() : ""));
    }

    /** interact ID|N [sneak]: the player right-clicks the entity: the entity's own use, then the held item's. */
    private void interact(String[] a) {
        need(a, 2, "interact ID|N [sneak]");
        Entity target = target(a[1]);
        boolean sneak = a.length > 2 && a[2].equals("sneak");
        player.setShiftKeyDown(sneak);
        InteractionResult result;
        try {
            result = target.interact(player, InteractionHand.MAIN_HAND, target.position());
            if (!result.consumesAction() && !player.getMainHandItem().isEmpty())
                result = player.getMainHandItem().getItem().use(level(), player, InteractionHand.MAIN_HAND);
        } finally {
            player.setShiftKeyDown(false);
        }
        System.out.println("Interacted with " + describe(target) + (sneak ? " (sneaking)" : "") + ": " + result
                + (player.getVehicle() != null ? "; riding " + describe(player.getVehicle()) : ""));
        if (player.containerMenu != player.inventoryMenu && player.containerMenu.getType() != null)
            System.out.println("Opened menu " + BuiltInRegistries.MENU.getKey(player.containerMenu.getType()));
    }

    /** test runall | test run ID: the game's test command runs the mods' registered test functions at the player's feet. */
    private void test(String[] a) {
        need(a, 2, "test runall | test run ID");
        Map<Identifier, FunctionGameTestInstance> all = ModLoader.gameTests().getTests();
        List<Identifier> chosen;
        if (a[1].equals("runall")) {
            chosen = List.copyOf(all.keySet());
        } else if (a[1].equals("run") && a.length > 2) {
            Identifier id = Identifier.tryParse(a[2]);
            if (id == null || !all.containsKey(id)) throw new IllegalArgumentException("Unknown test: " + a[2]);
            chosen = List.of(id);
        } else {
            throw new IllegalArgumentException("usage: test runall | test run ID");
        }
        int passed = 0;
        for (Identifier id : chosen) if (runTest(id, all.get(id))) passed++;
        System.out.println(passed + " of " + chosen.size() + " tests passed");
    }

    /** One test: its function runs after the setup ticks, then the world ticks until the test succeeds, fails or runs out of time. */
    private boolean runTest(Identifier id, FunctionGameTestInstance test) {
        Consumer<GameTestHelper> function = BuiltInRegistries.TEST_FUNCTION.getValue(test.function().identifier());
        ServerLevel level = server.getLevel(test.info().dimension());
        String failure = null;
        int ticks = 0;
        if (function == null || level == null) {
            failure = "no test function " + test.function().identifier() + " or no level " + test.info().dimension().identifier();
        } else {
            GameTestHelper helper = new GameTestHelper(level, player.blockPosition());
            try {
                for (; ticks < test.info().setupTicks(); ticks++) server.tickServer();
                function.accept(helper);
                for (; !helper.tick() && ticks < test.info().maxTicks(); ticks++) server.tickServer();
                if (!helper.hasSucceeded()) failure = "did not succeed within " + test.info().maxTicks() + " ticks";
            } catch (RuntimeException | LinkageError e) {
                failure = e instanceof GameTestAssertException ? e.getMessage() : e.toString();
            }
        }
        System.out.println("Test " + id + (failure == null ? " passed (" + ticks + " ticks)" : " failed: " + failure));
        return failure == null;
    }

    /** The player's keys, mouse and aim on the client. */
    private void clientInput(String[] a, String line) {
        if (!client) throw new IllegalArgumentException(a[0] + " needs the client part (start with --client)");
        ClientConsole.run(a, line);
    }

    /** The player leaves and joins again, on the in-process (local) connection or as a remote player. */
    private void join(String[] a) {
        need(a, 2, "join local|remote");
        if (!a[1].equals("local") && !a[1].equals("remote")) throw new IllegalArgumentException("usage: join local|remote");
        Minecraft mc = client ? Minecraft.getInstance() : null;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (mc != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
        // A remote player's connection is not a memory one: the payloads to it go through their stream codecs and are logged.
        player.connection = new ServerGamePacketListenerImpl(
                new ServerGamePacketListenerImpl.Connection(a[1].equals("local")));
        System.out.println(player.getGameProfile().name() + " joins as a " + a[1] + " player");
        // The client takes the login before the payloads the server sends when the player has joined.
        if (mc != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.gameMode, mc.player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(player), player));
        if (mc != null) NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(server.getRecipeManager().recipeMap()));
    }
}
