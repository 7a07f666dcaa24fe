// Stand-in for the EVS SDK's task priorities.
package com.zalrafen.evskit.android;

public enum Priority {
    Low, Normal, High, Critical
}
