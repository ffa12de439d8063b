/*
 * Marker class; an instance of it as a map key routes capabilities to the CalveZo store.
 */
package com.draratro.songpal.ev.app.capability;

public class CalveZoFunction extends EvPluginFunction {
}
