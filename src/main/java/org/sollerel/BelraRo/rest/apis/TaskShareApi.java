/*
 * Suspending calls that save a task and load one back by its task code, with the code of a saved
 * task parsed into TaskCode.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Body;
import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import org.sollerel.BelraRo.util.DontObfuscate;

import retrofit2.Response;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TaskShareApi {
    @POST("api/xctsk/save")
    Object saveTask(@Header("Author") String xmlSource, @Body RequestBody body, Continuation<? super Response<TaskShareApi.TaskCode>> continuation);

    @GET("api/xctsk/load/{taskCode}")
    Object loadTask(@Path("taskCode") String token, Continuation<? super Response<com.google.gson.JsonElement>> continuation);

    final class TaskCode implements DontObfuscate {
        private String taskCode;

        @Override
        public String toString() {
            return "TaskCode(taskCode=" + taskCode + ")";
        }

        public final String getTaskCode() {
            return this.taskCode;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (!(object instanceof TaskCode)) {
                return false;
            } else {
                TaskCode other = (TaskCode)object;
                // Intrinsics.areEqual compares null-safely, so two codes that are both null count
                // as equal.
                return Intrinsics.areEqual(this.taskCode, other.taskCode);
            }
        }

        @Override
        public int hashCode() {
            // Calls hashCode on taskCode directly, so it needs a non-null taskCode.
            return taskCode.hashCode();
        }
    }
}
