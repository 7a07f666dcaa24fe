package org.sollerel.BelraRo.live;

import kotlin.jvm.functions.Function1;

/** Results of the member operations whose answer has no body: the members list is loaded again. */
public enum GroupOpStatusHandler implements Function1<Object, LiveGroupUpdate> {
    ADD_MEMBER,
    SET_MEMBER_ADMIN;

    @Override
    public LiveGroupUpdate invoke(Object ignored) {
        return this == ADD_MEMBER ? ResultEmpty.instance : ResultIdle.instance;
    }
}
