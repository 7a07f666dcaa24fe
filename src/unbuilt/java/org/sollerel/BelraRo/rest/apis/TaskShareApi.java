package org.sollerel.BelraRo.rest.apis;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

import okhttp3.l0_2;

import org.sollerel.BelraRo.util.DontObfuscate;

import retrofit2.Response;

import td.o_2;
import td.s_2;

public interface TaskShareApi {
    @o_2("api/xctsk/save")
    Object saveTask(@td.i_2("Author") String xmlSource, @td.a_2 l0_2 body, Continuation<? super Response<TaskShareApi.TaskCode>> continuation);

    @td.f_2("api/xctsk/load/{taskCode}")
    Object loadTask(@s_2("taskCode") String token, Continuation<? super Response<com.google.gson.l_2>> continuation);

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
                return Intrinsics.areEqual(this.taskCode, other.taskCode);
            }
        }

        @Override
        public int hashCode() {
            return taskCode.hashCode();
        }
    }
}
