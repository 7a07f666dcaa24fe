package org.sollerel.BelraRo.rest.apis;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import okhttp3.q0_2;

import org.sollerel.BelraRo.airspace.webservice.AirwebFileInfo;

import retrofit2.Response;

public interface AirwebFileApi {
    @td.f_2("api/v5/files")
    Object listFiles(Continuation<? super Response<ArrayList<AirwebFileInfo>>> continuation);

    @td.f_2("api/v5/check")
    Object checkService(Continuation<? super Response<q0_2>> continuation);
}
