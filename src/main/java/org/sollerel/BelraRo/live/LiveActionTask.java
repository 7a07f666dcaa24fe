/*
 * Runs one live-tracking group request off the main thread and delivers the outcome to the UI.
 * onPreExecute reports loading as true. doInBackground builds a Retrofit client, picks the REST
 * call that matches the type of the first action and runs it synchronously through executeCall.
 * onPostExecute reports loading as false and then passes the resulting LiveGroupUpdate to the
 * result callback. Failed HTTP responses and IO errors become ErrorEvent values that carry the
 * original action, rather than exceptions.
 */
package org.sollerel.BelraRo.live;

import android.os.AsyncTask;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LiveActionTask extends AsyncTask<LiveAction, Object, LiveGroupUpdate> {

    /**
     * Invoked with true before the request and with false after it, both on the main thread as
     * AsyncTask guarantees for these callbacks.
     */
    public final Function1 loadingState;
    /**
     * Receives the LiveGroupUpdate produced by doInBackground, after loading has been switched
     * off.
     */
    public final Function1 resultCallback;


    public LiveActionTask(Function1 loading, Function1 result) {
        super();
        this.loadingState = loading;
        this.resultCallback = result;
    }

    /**
     * Runs the call synchronously on the current thread and turns the response into an update. A
     * response outside 2xx yields an ErrorEvent with the error body text, or "Failed: <code>" when
     * that body is empty; an empty 404, for example, gives "Failed: 404". A successful body is
     * passed to deferred, whose return value becomes the update. An IOException becomes an
     * ErrorEvent holding the exception's string.
     */
    public static LiveGroupUpdate executeCall(LiveAction action, Call<?> call, Function1 deferred) {
        try {
            Response<?> response = call.execute();
            if (!response.isSuccessful()) {
                ResponseBody error = response.errorBody();
                // Unsuccessful responses must carry an error body, since a null one fails this
                // check.
                Intrinsics.checkNotNull(error);
                String errorMessage = error.string();
                Intrinsics.checkNotNullExpressionValue(errorMessage, "errorMessage");
                return new ErrorEvent(!errorMessage.isEmpty() ? errorMessage : String.format("Failed: %d", response.code()), action);
            }
            Object status = response.body();
            return (LiveGroupUpdate) deferred.invoke(status);
        } catch (IOException e) {
            String eventMessage = e.toString();
            return new ErrorEvent(eventMessage, action);
        }
    }

    @Override
    public final LiveGroupUpdate doInBackground(LiveAction[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Retrofit.Builder builder = new Retrofit.Builder();
        // A new client is built for every task from the configured server URL, with Gson
        // converting request and response bodies.
        builder.baseUrl(AppConfig.liveServerUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        LivetrackApi api = (LivetrackApi) builder.build().create(LivetrackApi.class);
        // Every request carries the stored live token as a Bearer authorization header.
        String auth = "Bearer " + AppConfig.liveToken.get();
        // Only the first action is executed, and any further parameters are never read.
        LiveAction action = params[0];
        Call<?> call;
        if (action instanceof DeleteGroupAction) {
            call = (Call<?>) api.deleteGroup(auth, ((DeleteGroupAction) action).uuid);
            Intrinsics.checkNotNullExpressionValue(call, "api.deleteGroup(auth, action.uuid)");
            return executeCall(action, call, (Function1) new ActionFlarmMapper(action));
        } else if (action instanceof LeaveGroup) {
            // Leaving a group is sent as a member removal for the configured live user.
            call = (Call<?>) api.removeGroupMember(auth, ((LeaveGroup) action).uuid, AppConfig.liveUser.get());
            Intrinsics.checkNotNullExpressionValue(call, "api.removeGroupMember(auth, action.uuid, username)");
            return executeCall(action, call, (Function1) new ActionInfoMapper(action));
        } else if (action instanceof CreateGroupAction) {
            LivetrackApi.GroupConf gconf = new LivetrackApi.GroupConf();
            gconf.name = ((CreateGroupAction) action).name;
            call = (Call<?>) api.createGroup(auth, gconf);
            Intrinsics.checkNotNullExpressionValue(call, "api.createGroup(auth, gconf)");
            return executeCall(action, call, (Function1) GroupInfoHandler.INSTANCE);
        } else if (action instanceof LiveInitRequest) {
            call = (Call<?>) api.listGroups(auth);
            Intrinsics.checkNotNullExpressionValue(call, "api.listGroups(auth)");
            return executeCall(action, call, (Function1) FlarmListWrapper.INSTANCE);
        } else if (action instanceof MembersRequest) {
            call = (Call<?>) api.getGroupMembers(auth, ((MembersRequest) action).uuid);
            Intrinsics.checkNotNullExpressionValue(call, "api.listMembers(auth, action.uuid)");
            return executeCall(action, call, (Function1) GroupListWrapper.INSTANCE);
        } else if (action instanceof AddMemberAction) {
            LivetrackApi.GroupMemberConf groupMemberConf = new LivetrackApi.GroupMemberConf();
            // A member added here is always added without admin rights.
            groupMemberConf.admin = false;
            AddMemberAction addMember = (AddMemberAction) action;
            call = (Call<?>) api.updateGroupMember(auth, addMember.uuid, addMember.username, groupMemberConf);
            Intrinsics.checkNotNullExpressionValue(call, "api.updateMember(auth, a\u2026d, action.username, conf)");
            return executeCall(action, call, (Function1) GroupOpStatusHandler.ADD_MEMBER);
        } else if (action instanceof RemoveMemberAction) {
            RemoveMemberAction removeMember = (RemoveMemberAction) action;
            call = (Call<?>) api.removeGroupMember(auth, removeMember.uuid, removeMember.username);
            Intrinsics.checkNotNullExpressionValue(call, "api.deleteMember(auth, a\u2026on.uuid, action.username)");
            return executeCall(action, call, (Function1) new ActionInvokeMapper(action));
        } else if (action instanceof LiveSetMemberAdmin) {
            LivetrackApi.GroupMemberConf groupMemberConf = new LivetrackApi.GroupMemberConf();
            LiveSetMemberAdmin setAdmin = (LiveSetMemberAdmin) action;
            groupMemberConf.admin = setAdmin.admin;
            call = (Call<?>) api.updateGroupMember(auth, setAdmin.uuid, setAdmin.username, groupMemberConf);
            Intrinsics.checkNotNullExpressionValue(call, "api.updateMember(auth, a\u2026ion.username, memberConf)");
            return executeCall(action, call, (Function1) GroupOpStatusHandler.SET_MEMBER_ADMIN);
        } else {
            if (!(action instanceof LiveToggleGroup)) {
                // An action type with no branch here ends the task with this exception instead of
                // a result.
                throw new NoWhenBranchMatchedException();
            }
            LiveToggleGroup toggle = (LiveToggleGroup) action;
            boolean enabled = toggle.enabled;
            UUID uuid = toggle.uuid;
            // Enable and disable use separate endpoints, picked by the toggle's flag.
            if (enabled) {
                call = (Call<?>) api.enableGroup(auth, uuid);
                Intrinsics.checkNotNullExpressionValue(call, "api.enableGroup(auth, action.uuid)");
                return executeCall(action, call, (Function1) new ActionPairMapper(action));
            } else {
                call = (Call<?>) api.disableGroup(auth, uuid);
                Intrinsics.checkNotNullExpressionValue(call, "api.disableGroup(auth, action.uuid)");
                return executeCall(action, call, (Function1) new ActionResultMapper(action));
            }
        }
    }

    @Override
    public final void onPostExecute(LiveGroupUpdate result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Loading is switched off before the result is handed to the callback.
        this.loadingState.invoke(false);
        this.resultCallback.invoke(result);

    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.loadingState.invoke(true);
    }
}
