package com.belvatix.monitor;

import java.util.List;

/** A block entity that can add fill bars of its own to the panel {@link MonitorData} builds. */
public interface MonitorSource {
    /** Append any extra fill bars this machine has (beyond the base machine's energy/progress)
     * to {@code out}. */
    void addBars(List<MonitorPanel.Bar> out);
}
