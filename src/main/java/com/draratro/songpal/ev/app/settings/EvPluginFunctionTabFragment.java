/*
 * Tab fragment inheriting all connection-aware lifecycle handling from EvPluginBaseFragment.
 */
package com.draratro.songpal.ev.app.settings;

public class EvPluginFunctionTabFragment extends EvPluginBaseFragment {

    public EvPluginFunctionTabFragment() {
        super();
    }
}
