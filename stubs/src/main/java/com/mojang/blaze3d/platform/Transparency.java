// Stand-in for the host: how a texture's pixels cover what is behind them.
package com.mojang.blaze3d.platform;

public enum Transparency {
    NONE, TRANSPARENT, TRANSLUCENT
}
