// Stand-in for the host: a base that keeps data attachments in a map (entities, chunks and levels can extend it).
package net.neoforged.neoforge.attachment;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T setData(AttachmentType<T> type, T data) {
        // This stub stores a null value like any other, whereas NeoForge's setData rejects null
        // with an exception.
        return (T) attachments.put(type, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    public Map<AttachmentType<?>, Object> getAttachments() {
        return Collections.unmodifiableMap(attachments);
    }
}
