// Stand-in for the EVS SDK's technician add-on ("EVS_ADDON_TECH"), registered only by the SDK's
// service tools: never present here.
package com.zalrafen.evskit.android;

public class TechAddon {
}
