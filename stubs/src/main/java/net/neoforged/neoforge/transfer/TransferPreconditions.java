// Stand-in for the host: argument checks shared by resource handlers.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;

public final class TransferPreconditions {
    public static void checkNonNegative(int amount) {
        if (amount < 0) throw new IllegalArgumentException("Amount may not be negative: " + amount);
    }

    public static void checkNonEmpty(Resource resource) {
        if (resource.isEmpty()) throw new IllegalArgumentException("Resource may not be empty");
    }

    public static void checkNonEmptyNonNegative(Resource resource, int amount) {
        checkNonEmpty(resource);
        checkNonNegative(amount);
    }

    private TransferPreconditions() {}
}
