// Stand-in for the host: SubmitCustomGeometryEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class SubmitCustomGeometryEvent {
}
