// Stand-in for the host: IJeiRuntime, written from the mod's calls.
package mezz.jei.api.runtime;

public class IJeiRuntime {
}
