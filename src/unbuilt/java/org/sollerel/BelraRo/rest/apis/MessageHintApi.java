package org.sollerel.BelraRo.rest.apis;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import org.sollerel.BelraRo.live.LiveFlightUser;

import retrofit2.Response;

import td.t_2;

public interface MessageHintApi {
    @td.f_2("messageHint")
    Object getMessageHints(@td.i_2("Authorization") String accessToken, @t_2("hint") String queryHint, Continuation<? super Response<ArrayList<LiveFlightUser>>> continuation);
}
