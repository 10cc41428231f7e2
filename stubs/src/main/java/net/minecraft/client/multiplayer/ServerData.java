// Stand-in for the host: a remote server's entry.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    private final boolean lan;

    public ServerData(String name, String ip, boolean lan) {
        this.name = name;
        this.ip = ip;
        this.lan = lan;
    }

    public boolean isLan() {
        return lan;
    }
}
