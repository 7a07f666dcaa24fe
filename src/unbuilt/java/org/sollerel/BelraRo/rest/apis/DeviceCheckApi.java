package org.sollerel.BelraRo.rest.apis;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

import td.t_2;

public interface DeviceCheckApi {
    @td.k_2({"User-agent: belraro"})
    @td.f_2("/check")
    Object checkDevice(@t_2("device") String deviceModel, @t_2("android_id") String androidId, Continuation<? super Response<Void>> continuation);
}
