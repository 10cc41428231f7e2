// Stand-in for the host: a GPU buffer (no memory behind it).
package com.mojang.blaze3d.buffers;

public class GpuBuffer {
    public GpuBufferSlice slice() {
        return new GpuBufferSlice();
    }
}
