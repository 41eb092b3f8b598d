/*
 * Stand-in for the listener of the NetEase LDNetDiagnoService network-diagnosis library (see
 * LDNetDiagnoService): progress lines as they come, then the whole log at the end.
 */
package com.netease.LDNetDiagnoService;

public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
