// Stand-in for the host: AttachmentType, written from the mod's calls.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
