/*
 * Consumer callback that casts each incoming element to the type selected by kind and passes it to
 * j on the channel it was built with. Kind 0 expects an Integer, kind 1 a GlassesReport, and any
 * other kind a List.
 */
package org.sollerel.BelraRo.activelook;

import callback.Consumer;
import glassinfo.GlassesReport;

import java.util.List;

import kotlinx.coroutines.h_2;
import kotlinx.coroutines.i_2;

public final class ChannelForwardConsumer implements Consumer {
    public final int kind;
    public final h_2 channel;

    @Override
    public final void accept(Object element) {
        int kind = this.kind;
        h_2 channel = this.channel;
        // kind only selects the element type; every value is passed on to the waiting coroutine
        switch (kind) {
            case 0:
                    Integer element0 = (Integer) element;
                         ((i_2) channel).j(element0);break;
            case 1:
                    GlassesReport element1 = (GlassesReport) element;
                         ((i_2) channel).j(element1);break;
            default:
                    List element2 = (List) element;
                         ((i_2) channel).j(element2);break;
        }
    }

    public ChannelForwardConsumer(i_2 channel, int kind) {
         this.kind = kind;
         this.channel = channel;
    }
}
