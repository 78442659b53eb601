/*
 * Holds the credentials and destination used to send logs, with fastjson names for parsing a
 * server response. The no-arg constructor reads each field from preferences, and updateConfig
 * writes them back under the same keys, so the two must change together. isIllegalConfig decides
 * whether the stored copy can be used or a new one must be fetched.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;
import android.text.TextUtils;

import app.zennorio.logs.StringLogUtil;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Random;

public class CGSLSConfigObject implements Serializable {

    /**
     * Drives the random early expiry in isTokenExpired.
     */
    private Random mRandom = new Random();

    @JSONField(name = "token")
    public String token;

    @JSONField(name = "accessKeyId")
    public String accessKeyId;

    @JSONField(name = "accessKeySecret")
    public String accessKeySecret;

    @JSONField(name = "currentTime")
    public long currentTime;

    @JSONField(name = "expireTime")
    public long expireTime;

    @JSONField(name = "bizSig")
    public String bizSig;

    @JSONField(name = "logEndpoint")
    public String logEndpoint;

    @JSONField(name = "logProject")
    public String logProject;

    @JSONField(name = "logStore")
    public String logStore;

    public CGSLSConfigObject() {
        // Preference keys differ from field names: access_id holds accessKeyId and access_key
        // holds accessKeySecret.
        this.token = StorageTools.getPreference(ContextUtil.getContext(), "token");
        this.accessKeyId = StorageTools.getPreference(ContextUtil.getContext(), "access_id");
        this.accessKeySecret = StorageTools.getPreference(ContextUtil.getContext(), "access_key");
        this.logEndpoint = StorageTools.getPreference(ContextUtil.getContext(), "end_point");
        this.logProject = StorageTools.getPreference(ContextUtil.getContext(), "project");
        this.logStore = StorageTools.getPreference(ContextUtil.getContext(), "log_store");
        this.bizSig = StorageTools.getPreference(ContextUtil.getContext(), "biz_sig");

        String currentTimeStr = StorageTools.getPreference(ContextUtil.getContext(), "currentTime");
        LogUtil.e("TAG", "currentTimeStr : " + currentTimeStr);
        // A missing time stays 0, and with both at 0 isTokenExpired returns true; non-numeric text
        // makes parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(currentTimeStr)) {
            this.currentTime = Long.parseLong(currentTimeStr);
        }
        String expireTimeStr = StorageTools.getPreference(ContextUtil.getContext(), "expireTime");
        if (!TextUtils.isEmpty(expireTimeStr)) {
            this.expireTime = Long.parseLong(expireTimeStr);
        }
    }

    /**
     * Times are stored as decimal text so the constructor can parse them back; string fields go to
     * savePreference unchanged, null included.
     */
    public static void updateConfig(Context context, CGSLSConfigObject config) {
        StorageTools.savePreference(context, "token", config.token);
        StorageTools.savePreference(context, "access_id", config.accessKeyId);
        StorageTools.savePreference(context, "access_key", config.accessKeySecret);
        StorageTools.savePreference(context, "end_point", config.logEndpoint);
        StorageTools.savePreference(context, "project", config.logProject);
        StorageTools.savePreference(context, "log_store", config.logStore);
        StorageTools.savePreference(context, "biz_sig", config.bizSig);
        StorageTools.savePreference(context, "currentTime", Long.toString(config.currentTime));
        StorageTools.savePreference(context, "expireTime", Long.toString(config.expireTime));
    }

    /**
     * Any missing string or an expired token makes the config unusable, which sends init to the
     * server for a new one.
     */
    public boolean isIllegalConfig() {
        return TextUtils.isEmpty(logProject)
                || TextUtils.isEmpty(logStore)
                || TextUtils.isEmpty(accessKeyId)
                || TextUtils.isEmpty(accessKeySecret)
                || TextUtils.isEmpty(logEndpoint)
                || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(bizSig)
                || isTokenExpired();
    }

    /**
     * The difference is divided by 1000 into whole seconds, so less than one second left counts as
     * expired. Example: 150000 ms left gives leftTime 150, expired when nextDouble exceeds 0.5, so
     * about half the calls; repeated calls can disagree.
     */
    public boolean isTokenExpired(){
        long leftTime = ((expireTime - currentTime) / 1000);
        if (leftTime <= 0) {
            return true;
        } else if (leftTime <= 300) {
            // within the last 300 seconds, treat as expired with growing probability
            return mRandom.nextDouble() > (double)leftTime / 300;
        }
        return false;
    }

    @Override
    public String toString() {
        // token and secret are masked since this text goes to the log
        return StringLogUtil.newBuilderWith("CGSLSConfigObject{" +
                "token='").append(TextUtils.isEmpty(token) ? token : "***").append('\'' +
                ", accessKeyId='").append(accessKeyId).append('\'' +
                ", accessKeySecret='").append(TextUtils.isEmpty(accessKeySecret) ? accessKeySecret : "***").append('\'' +
                ", currentTime=").append(currentTime) +
                ", expireTime=" + expireTime +
                ", bizSig='" + bizSig + '\'' +
                ", logEndpoint='" + logEndpoint + '\'' +
                ", logProject='" + logProject + '\'' +
                ", logStore='" + logStore + '\'' +
                '}';
    }
}
