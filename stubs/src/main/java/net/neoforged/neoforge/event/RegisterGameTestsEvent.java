// Stand-in for the host: posted on the mod bus so mods can add game test environments and tests.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final Map<Identifier, TestEnvironmentDefinition<?>> environments = new LinkedHashMap<>();
    private final Map<Identifier, FunctionGameTestInstance> tests = new LinkedHashMap<>();

    /**
     * The returned holder only wraps the definition; NeoForge registers the environment and
     * returns the registry's holder.
     */
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        environments.put(id, definition);
        return () -> definition;
    }

    public void registerTest(Identifier id, FunctionGameTestInstance test) {
        tests.put(id, test);
    }

    public Map<Identifier, FunctionGameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}
