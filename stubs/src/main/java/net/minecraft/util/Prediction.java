// Stand-in for the host: whether an action is predicted on the client or only done by the server.
package net.minecraft.util;

public enum Prediction {
    PREDICTED, SERVER_ONLY
}
