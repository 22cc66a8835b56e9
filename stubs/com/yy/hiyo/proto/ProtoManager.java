/*
 * Stand-in for the connection to the message server (a game's server): it answers requests the way
 * that server does, from the push-ban state it holds per account (nobody banned until a test's own
 * setBanned call bans one), on a background thread as an answer from the network arrives.
 */
package com.yy.hiyo.proto;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.proto.callback.IProtoCallback;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import common.Header;

import ikxd.msg.BanInfoRes;
import ikxd.msg.IM;
import ikxd.msg.Uri;

public class ProtoManager {

    private static final String TAG = "ProtoManager";
    /**
     * The header code of an answer to a request kind the server does not handle.
     */
    private static final int CODE_UNKNOWN_URI = 1;

    private final Set<Long> mBannedUids = ConcurrentHashMap.newKeySet();

    private static class Holder {
        private static final ProtoManager INSTANCE = new ProtoManager();
    }

    public static ProtoManager getInstance() {
        return Holder.INSTANCE;
    }

    public Header getHeader(String sname) {
        return new Header(sname, 0);
    }

    /**
     * Sets whether pushes are banned for the account uid, as the server would hold it.
     */
    public void setBanned(long uid, boolean banned) {
        if (banned) {
            mBannedUids.add(uid);
        } else {
            mBannedUids.remove(uid);
        }
    }

    /**
     * Answers a ban-info request with the ban state of the signed-in account (IsBan 1 when banned,
     * else 0); any other request kind gets a header with a non-zero code.
     */
    public void send(IM request, IProtoCallback<IM> callback) {
        YYTaskExecutor.execute(() -> {
            boolean known = request.uri == Uri.kUriBanInfoReq;
            IM.Builder answer = new IM.Builder()
                    .header(new Header(request.header.sname, known ? 0 : CODE_UNKNOWN_URI));
            if (known) {
                long uid = AccountUtil.getUid();
                boolean banned = mBannedUids.contains(uid);
                answer.ban_info_res(new BanInfoRes(banned ? 1 : 0));
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "ban info of uid %s: banned %s", uid, banned);
                }
            }
            callback.onResponse(answer.build());
        });
    }
}
