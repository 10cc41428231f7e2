// Stand-in for the host: the fluid handler the host gives every bucket item: a full bucket empties into an empty bucket,
// an empty bucket fills with one bucket of a fluid that has a bucket.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class BucketResourceHandler implements ResourceHandler<FluidResource> {
    private final ItemAccess access;

    public BucketResourceHandler(ItemAccess access) {
        this.access = access;
    }

    /** Registers the handler for every bucket item (the host does this before the mods' registrations). */
    public static void register(RegisterCapabilitiesEvent event) {
        for (Item item : BuiltInRegistries.ITEM)
            if (item instanceof BucketItem) event.registerItem(Capabilities.Fluid.ITEM, (stack, access) -> new BucketResourceHandler(access), item);
    }

    private static Item bucketFor(Fluid fluid) {
        if (fluid == Fluids.EMPTY) return Items.BUCKET;
        for (Item item : BuiltInRegistries.ITEM)
            if (item instanceof BucketItem bucket && bucket.getContent() == fluid) return item;
        return null;
    }

    private Fluid content() {
        return access.getResource().getItem() instanceof BucketItem bucket ? bucket.getContent() : Fluids.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return FluidResource.of(content());
    }

    @Override
    public long getAmountAsLong(int index) {
        return content() == Fluids.EMPTY ? 0 : FluidType.BUCKET_VOLUME;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return FluidType.BUCKET_VOLUME;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return !resource.isEmpty() && bucketFor(resource.getFluid()) != null;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (content() != Fluids.EMPTY || resource.isEmpty() || amount < FluidType.BUCKET_VOLUME) return 0;
        Item full = bucketFor(resource.getFluid());
        if (full == null) return 0;
        return access.exchange(ItemResource.of(full), 1, transaction) == 1 ? FluidType.BUCKET_VOLUME : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (content() == Fluids.EMPTY || !resource.is(content()) || amount < FluidType.BUCKET_VOLUME) return 0;
        return access.exchange(ItemResource.of(Items.BUCKET), 1, transaction) == 1 ? FluidType.BUCKET_VOLUME : 0;
    }
}
