// Stand-in for the host: JeiPlugin, written from the mod's calls.
package mezz.jei.api;

public @interface JeiPlugin {
}
