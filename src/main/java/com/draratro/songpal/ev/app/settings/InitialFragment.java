/*
 * Fragment adding nothing beyond EvPluginBaseFragment's connection-aware lifecycle behavior.
 */
package com.draratro.songpal.ev.app.settings;

public class InitialFragment extends EvPluginBaseFragment {

    public InitialFragment() {
        super();
    }
}
