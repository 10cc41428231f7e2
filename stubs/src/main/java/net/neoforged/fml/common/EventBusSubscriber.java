// Stand-in for the host: EventBusSubscriber, written from the mod's calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
}
