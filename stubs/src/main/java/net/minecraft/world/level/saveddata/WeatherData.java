// Stand-in for the host: a level's weather and how long it lasts.
package net.minecraft.world.level.saveddata;

public class WeatherData extends SavedData {
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    public int getClearWeatherTime() {
        return clearWeatherTime;
    }

    public void setClearWeatherTime(int time) {
        this.clearWeatherTime = time;
    }

    public int getRainTime() {
        return rainTime;
    }

    public void setRainTime(int time) {
        this.rainTime = time;
    }

    public int getThunderTime() {
        return thunderTime;
    }

    public void setThunderTime(int time) {
        this.thunderTime = time;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }
}
