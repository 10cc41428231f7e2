/*
 * Keeps up to sixteen fluids, one per slot, in parallel resource and amount arrays whose total is
 * limited by one shared capacity, and exposes them through the NeoForge resource-handler
 * interface. insert and extract call updateSnapshots before their first write, so the
 * SnapshotJournal copies both arrays and can restore them if the transaction aborts. Only a commit
 * of the outermost transaction runs the onChange callback. Free room is computed on demand as
 * capacity minus the summed amounts and is never stored. Contents also move in and out as Held
 * lists, or as numbered per-slot keys written by save and read back by load.
 */
package com.belvatix.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Fluid storage with 16 slots sharing one capacity: each slot may report the
 * whole free capacity as room for its own fluid.
 *
 * <p>All changes are transactional: a failed transfer rolls back to the exact
 * amounts it started with.
 */
public final class SiloStorage extends SnapshotJournal<SiloStorage.Contents>
        implements ResourceHandler<FluidResource> {

    /**
     * Also the length of both arrays, the number of Held entries setHeld keeps, and the number of
     * key indices save, load and discard use.
     */
    public static final int SLOTS = 16;

    /**
     * createSnapshot fills this with clones, so later in-place writes to the live amounts array
     * leave a saved snapshot unchanged.
     */
    record Contents(FluidResource[] fluids, long[] amounts) {}

    /**
     * Slot i holds fluids[i] with amounts[i] millibuckets; an empty slot is FluidResource.EMPTY
     * with 0, the state extract restores when a slot drains.
     */
    private FluidResource[] fluids = empty();
    private long[] amounts = new long[SLOTS];
    /**
     * setCapacity keeps this non-negative, but it may fall below total(); then free() reports 0
     * and inserts take nothing.
     */
    private long capacity; // millibuckets
    /**
     * When set, insert reports the overflow of a held fluid as accepted and drops it; save writes
     * it only when true.
     */
    private boolean voidExcess;

    /**
     * Runs after a root commit, setVoidExcess and setHeld, but load does not call it.
     */
    private final Runnable onChange;

    public SiloStorage(Runnable onChange) {
        this.onChange = onChange;
    }

    /**
     * Slots start as EMPTY rather than null, so the isEmpty and equals calls in the slot scans
     * never meet a null.
     */
    private static FluidResource[] empty() {
        FluidResource[] out = new FluidResource[SLOTS];
        Arrays.fill(out, FluidResource.EMPTY);
        return out;
    }

    public long capacity() {
        return capacity;
    }

    void setCapacity(long capacity) {
        this.capacity = Math.max(0, capacity);
    }

    public long total() {
        long sum = 0;
        for (long l : amounts) {
            sum += l;
        }
        return sum;
    }

    public long free() {
        // Clamped at 0: with capacity 5000 and 8000 held after the capacity was lowered, free is 0
        // rather than -3000.
        return Math.max(0, capacity - total());
    }

    public boolean voidExcess() {
        return voidExcess;
    }

    public void setVoidExcess(boolean voidExcess) {
        this.voidExcess = voidExcess;
        onChange.run();
    }

    /**
     * Matches the bare fluid with Fluid.isSame, so resources of one fluid with different
     * components are summed together, unlike slotOf, which compares whole resources with equals.
     */
    public long amountOf(Fluid fluid) {
        long sum = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (!fluids[i].isEmpty() && fluids[i].getFluid().isSame(fluid)) {
                sum += amounts[i];
            }
        }
        return sum;
    }

    public int kinds() {
        int n = 0;
        for (FluidResource fluid : fluids) {
            if (!fluid.isEmpty()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first slot whose resource equals the given one, or -1 when none does.
     */
    private int slotOf(FluidResource resource) {
        for (int i = 0; i < SLOTS; i++) {
            if (fluids[i].equals(resource)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int size() {
        return SLOTS;
    }

    @Override
    public FluidResource getResource(int index) {
        return fluids[index];
    }

    @Override
    public long getAmountAsLong(int index) {
        return amounts[index];
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        // An empty query asks about any new fluid, so every slot reports its own amount plus the
        // shared free room.
        if (resource.isEmpty()) {
            return amounts[index] + free();
        }
        // A fluid has exactly one slot, and a slot holds one fluid: only that
        // slot reports the free room for it.
        var held = slotOf(resource);
        // Example: capacity 10000, water 3000 in slot 0, lava 2000 in slot 1, free 5000. Water at
        // slot 0 gives 8000 and water at slot 1 gives 2000; a new fluid gives 5000 at empty slot 2
        // and 3000 at slot 0.
        boolean mayGo = held >= 0 ? held == index : fluids[index].isEmpty();
        return mayGo ? amounts[index] + free() : amounts[index];
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        // Any resource passes here; the one-slot-per-fluid rule is applied in insert and
        // getCapacityAsLong instead.
        return true;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        // A silo with no capacity takes nothing, even with void excess on.
        if (capacity <= 0) {
            return 0;
        }
        // One slot per fluid: refuse to mix two fluids into one container.
        int held = slotOf(resource);
        boolean mayGo = held >= 0 ? held == index : fluids[index].isEmpty();
        if (!mayGo) {
            return 0;
        }
        // The min never exceeds amount, so the cast back to int cannot overflow; with free 5000
        // and amount 7000, added is 5000.
        int added = (int) Math.min((long) amount, free());
        if (added > 0) {
            // Must run before the writes so the journal records the prior state for rollback.
            updateSnapshots(transaction);
            fluids[index] = resource;
            amounts[index] += added;
        }
        // With void excess on, a fluid the silo holds is accepted in full and
        // whatever does not fit is discarded.
        return voidExcess && (held >= 0 || added > 0) ? amount : added;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        // Only the exact resource in this slot can be taken; an EMPTY slot never matches, because
        // the precondition above rejects empty requests.
        if (!fluids[index].equals(resource)) {
            return 0;
        }
        // Limited to what the slot holds: asking 5000 from a slot of 3000 returns 3000 and empties
        // it.
        int taken = (int) Math.min((long) amount, amounts[index]);
        if (taken > 0) {
            updateSnapshots(transaction);
            amounts[index] -= taken;
            // A drained slot is reset to EMPTY so any fluid may take it again.
            if (amounts[index] == 0) {
                fluids[index] = FluidResource.EMPTY;
            }
        }
        return taken;
    }

    @Override
    protected Contents createSnapshot() {
        return new Contents(fluids.clone(), amounts.clone());
    }

    @Override
    protected void revertToSnapshot(Contents snapshot) {
        fluids = snapshot.fluids();
        amounts = snapshot.amounts();
    }

    @Override
    protected void onRootCommit(Contents originalState) {
        // Nested commits and rollbacks do not notify.
        onChange.run();
    }

    /** One held fluid and its amount. */
    public record Held(FluidResource fluid, long amount) {
        /**
         * The disk form has fluid and amount fields; STREAM_CODEC sends the same pair over the
         * network, the amount as a variable-length long.
         */
        public static final Codec<Held> CODEC = RecordCodecBuilder.create(i -> i.group(
                FluidResource.CODEC.fieldOf("fluid").forGetter(Held::fluid),
                Codec.LONG.fieldOf("amount").forGetter(Held::amount)).apply(i, Held::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Held> STREAM_CODEC = StreamCodec.composite(
                FluidResource.STREAM_CODEC, Held::fluid, ByteBufCodecs.VAR_LONG, Held::amount, Held::new);
    }

    /** The non-empty slots, as an immutable list. */
    public List<Held> held() {
        // Slot order is kept, and List.copyOf makes the result unmodifiable.
        List<Held> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            if (!fluids[i].isEmpty() && amounts[i] > 0) {
                out.add(new Held(fluids[i], amounts[i]));
            }
        }
        return List.copyOf(out);
    }

    /**
     * Replaces the whole contents; entries past the 16th distinct fluid are
     * dropped.
     */
    void setHeld(List<Held> held) {
        // Starting from cleared arrays means any slot the list does not fill ends up empty.
        fluids = empty();
        amounts = new long[SLOTS];
        int n = 0;
        for (var one : held) {
            // Such entries take no slot and do not count toward the sixteen.
            if (one.fluid().isEmpty() || one.amount() <= 0) {
                continue;
            }
            int slot = slotOf(one.fluid());
            if (slot >= 0) {
                // Repeated entries of one fluid merge into its slot.
                amounts[slot] = saturatedAdd(amounts[slot], one.amount());
            } else if (n < SLOTS) {
                fluids[n] = one.fluid();
                amounts[n] = one.amount();
                n++;
            }
        }
        // Notifies directly without calling updateSnapshots, so no transaction can roll this
        // replacement back.
        onChange.run();
    }

    private static long saturatedAdd(long a, long b) {
        // Both inputs are positive here, so overflow shows as a negative sum: Long.MAX_VALUE - 10
        // plus 20 wraps negative and is pinned to Long.MAX_VALUE.
        long sum = a + b;
        return sum < 0 ? Long.MAX_VALUE : sum;
    }

    private static final String KEY_FLUID = "fluid";
    private static final String KEY_RESOURCE = "resource";
    private static final String KEY_AMOUNT = "amount";

    /** Removes every per-slot key from the output. */
    static void discard(ValueOutput output) {
        // Covers all sixteen indices because save writes keys only for as many indices as there
        // are occupied slots.
        for (int n = 0; n < SLOTS; n++) {
            output.discard(KEY_FLUID + "_" + n);
            output.discard(KEY_RESOURCE + "_" + n);
            output.discard(KEY_AMOUNT + "_" + n);
        }
    }

    void save(ValueOutput output) {
        // n counts the entries written, so keys are packed from index 0 with no gaps even when
        // occupied slots are not adjacent; load stops at the first missing fluid key.
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (fluids[i].isEmpty() || amounts[i] <= 0) {
                continue;
            }
            output.putString(KEY_FLUID + "_" + n, BuiltInRegistries.FLUID.getKey(fluids[i].getFluid()).toString());
            if (!fluids[i].isComponentsPatchEmpty()) {
                // A resource with no components is just its fluid, so the
                // full resource is only stored when it carries components.
                output.store(KEY_RESOURCE + "_" + n, FluidResource.CODEC, fluids[i]);
            }
            output.putLong(KEY_AMOUNT + "_" + n, amounts[i]);
            n++;
        }
        // load reads a missing flag as false.
        if (voidExcess) {
            output.putBoolean("void_excess", true);
        }
    }

    void load(ValueInput input) {
        // Both arrays are reset first, so slots past the stored entries stay empty.
        fluids = empty();
        amounts = new long[SLOTS];
        for (int n = 0; n < SLOTS; n++) {
            Optional<String> name = input.getString(KEY_FLUID + "_" + n);
            if (name.isEmpty()) {
                break;
            }
            // An unparsable name is looked up under the default-namespace id empty, which the
            // check below then skips.
            var fluid = BuiltInRegistries.FLUID.getValue(
                    Identifier.tryParse(name.get()) == null
                            ? Identifier.withDefaultNamespace("empty")
                            : Identifier.tryParse(name.get()));
            // Unknown fluids and non-positive amounts are skipped.
            long amount = input.getLongOr(KEY_AMOUNT + "_" + n, 0);
            if (fluid == Fluids.EMPTY || amount <= 0) {
                continue;
            }
            // A stored resource for a different fluid is ignored; the slot
            // falls back to the plain fluid.
            var resource = input.read(KEY_RESOURCE + "_" + n, FluidResource.CODEC)
                    .filter(r -> r.getFluid() == fluid)
                    .orElse(null);
            // The stored index becomes the slot, so a skipped entry leaves that slot empty.
            fluids[n] = resource != null ? resource : FluidResource.of(fluid);
            amounts[n] = amount;
        }
        voidExcess = input.getBooleanOr("void_excess", false);
    }
}
