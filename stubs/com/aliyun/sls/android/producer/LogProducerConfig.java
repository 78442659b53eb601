// Stand-in for the SLS android producer library (com.aliyun.sls.android.producer), which is not served:
// holds where logs go (endpoint, project, logstore), the access key id and secret, the topic and tags, and the
// persistent file that LogProducerClient keeps accepted logs in. Tuning values are taken and ignored.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the destination, key id and secret, topic, tags, persistent file path and force-flush flag
 * in package fields for the client. The security token and setPersistent's value are also dropped
 * here, while the library hands each setting to its native producer.
 */
public class LogProducerConfig {
    String endpoint;
    String project;
    String logstore;
    String accessKeyId;
    String accessKeySecret;
    String topic;
    final Map<String, String> tags = new LinkedHashMap<>();
    String persistentFilePath;
    int persistentForceFlush;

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
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void setPersistent(int persistent) {
    }

    public void setPersistentFilePath(String persistentFilePath) {
        this.persistentFilePath = persistentFilePath;
    }

    public void setPersistentForceFlush(int persistentForceFlush) {
        this.persistentForceFlush = persistentForceFlush;
    }

    public void setPersistentMaxFileCount(int persistentMaxFileCount) {
    }

    public void setPersistentMaxFileSize(int persistentMaxFileSize) {
    }

    public void setPersistentMaxLogCount(int persistentMaxLogCount) {
    }

    public void setPacketLogBytes(int packetLogBytes) {
    }

    public void setPacketLogCount(int packetLogCount) {
    }

    public void setPacketTimeout(int packetTimeout) {
    }

    public void setMaxBufferLimit(int maxBufferLimit) {
    }

    public void setSendThreadCount(int sendThreadCount) {
    }

    public void setConnectTimeoutSec(int connectTimeoutSec) {
    }

    public void setSendTimeoutSec(int sendTimeoutSec) {
    }

    public void setDestroyFlusherWaitSec(int destroyFlusherWaitSec) {
    }

    public void setDestroySenderWaitSec(int destroySenderWaitSec) {
    }

    public void setCompressType(int compressType) {
    }

    public void setNtpTimeOffset(int ntpTimeOffset) {
    }

    public void setMaxLogDelayTime(int maxLogDelayTime) {
    }

    public void setDropDelayLog(int dropDelayLog) {
    }

    public void setDropUnauthorizedLog(int dropUnauthorizedLog) {
    }
}
