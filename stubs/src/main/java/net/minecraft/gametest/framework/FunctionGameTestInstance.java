// Stand-in for the host: a game test that runs a registered test function.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public record FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
                                       TestData<Holder<TestEnvironmentDefinition<?>>> info) {
}
