// Stand-in for the host: the setup a game test runs in.
package net.minecraft.gametest.framework;

import java.util.List;
import net.minecraft.core.Holder;

public interface TestEnvironmentDefinition<T> {
    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}
