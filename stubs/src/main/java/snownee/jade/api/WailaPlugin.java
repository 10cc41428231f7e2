// Stand-in for the host: WailaPlugin, written from the mod's calls.
package snownee.jade.api;

public @interface WailaPlugin {
}
