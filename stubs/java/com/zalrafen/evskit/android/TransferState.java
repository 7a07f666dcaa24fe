// Stand-in for the EVS SDK's transfer states of a DataProvider.
package com.zalrafen.evskit.android;

public enum TransferState {
    Pending,
    Sent,
    Failed,
    Cancelled
}
