// Stand-in for the SLS android producer library (com.aliyun.sls.android.producer), which is not served:
// holds where logs go (endpoint, project, logstore), the credentials, the topic and tags, and the
// persistent file that LogProducerClient keeps accepted logs in. Tuning values are only stored.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    String endpoint;
    String project;
    String logstore;
    String accessKeyId;
    String accessKeySecret;
    String securityToken;
    String topic;
    final Map<String, String> tags = new LinkedHashMap<>();
    int persistent;
    String persistentFilePath;
    int persistentForceFlush;
    int persistentMaxFileCount;
    int persistentMaxFileSize;
    int persistentMaxLogCount;
    int packetLogBytes;
    int packetLogCount;
    int packetTimeout;
    int maxBufferLimit;
    int sendThreadCount;
    int connectTimeoutSec;
    int sendTimeoutSec;
    int destroyFlusherWaitSec;
    int destroySenderWaitSec;
    int compressType;
    int ntpTimeOffset;
    int maxLogDelayTime;
    int dropDelayLog;
    int dropUnauthorizedLog;

    public LogProducerConfig(Context context) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String persistentFilePath) {
        this.persistentFilePath = persistentFilePath;
    }

    public void setPersistentForceFlush(int persistentForceFlush) {
        this.persistentForceFlush = persistentForceFlush;
    }

    public void setPersistentMaxFileCount(int persistentMaxFileCount) {
        this.persistentMaxFileCount = persistentMaxFileCount;
    }

    public void setPersistentMaxFileSize(int persistentMaxFileSize) {
        this.persistentMaxFileSize = persistentMaxFileSize;
    }

    public void setPersistentMaxLogCount(int persistentMaxLogCount) {
        this.persistentMaxLogCount = persistentMaxLogCount;
    }

    public void setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
    }

    public void setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setMaxBufferLimit(int maxBufferLimit) {
        this.maxBufferLimit = maxBufferLimit;
    }

    public void setSendThreadCount(int sendThreadCount) {
        this.sendThreadCount = sendThreadCount;
    }

    public void setConnectTimeoutSec(int connectTimeoutSec) {
        this.connectTimeoutSec = connectTimeoutSec;
    }

    public void setSendTimeoutSec(int sendTimeoutSec) {
        this.sendTimeoutSec = sendTimeoutSec;
    }

    public void setDestroyFlusherWaitSec(int destroyFlusherWaitSec) {
        this.destroyFlusherWaitSec = destroyFlusherWaitSec;
    }

    public void setDestroySenderWaitSec(int destroySenderWaitSec) {
        this.destroySenderWaitSec = destroySenderWaitSec;
    }

    public void setCompressType(int compressType) {
        this.compressType = compressType;
    }

    public void setNtpTimeOffset(int ntpTimeOffset) {
        this.ntpTimeOffset = ntpTimeOffset;
    }

    public void setMaxLogDelayTime(int maxLogDelayTime) {
        this.maxLogDelayTime = maxLogDelayTime;
    }

    public void setDropDelayLog(int dropDelayLog) {
        this.dropDelayLog = dropDelayLog;
    }

    public void setDropUnauthorizedLog(int dropUnauthorizedLog) {
        this.dropUnauthorizedLog = dropUnauthorizedLog;
    }
}
