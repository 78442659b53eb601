// Stand-in for the SLS android producer library (com.aliyun.sls.android.producer), which is not served,
// and for the log service it sends to: a log is refused while the config lacks endpoint, project or
// logstore (LOG_PRODUCER_PARAMETERS_INVALID) or credentials (LOG_PRODUCER_SEND_UNAUTHORIZED); an accepted
// log is appended as one JSON line (topic, tags, contents) to the config's persistent file. Every
// result also goes to the callback.
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public synchronized LogProducerResult addLog(Log log) {
        LogProducerResult result;
        byte[] line = null;
        if (TextUtils.isEmpty(config.endpoint) || TextUtils.isEmpty(config.project) || TextUtils.isEmpty(config.logstore)) {
            result = LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
        } else if (TextUtils.isEmpty(config.accessKeyId) || TextUtils.isEmpty(config.accessKeySecret)) {
            result = LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
        } else {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("__topic__", config.topic);
            record.put("__tags__", config.tags);
            record.putAll(log.getContent());
            line = (JSON.toJSONString(record) + "\n").getBytes(StandardCharsets.UTF_8);
            result = write(line);
        }
        if (callback != null) {
            callback.onCall(result.ordinal(), null, result == LogProducerResult.LOG_PRODUCER_OK ? null : result.name(),
                    line == null ? 0 : line.length, line == null ? 0 : line.length);
        }
        return result;
    }

    private LogProducerResult write(byte[] line) {
        if (TextUtils.isEmpty(config.persistentFilePath)) {
            return LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR;
        }
        try (FileOutputStream out = new FileOutputStream(config.persistentFilePath, true)) {
            out.write(line);
            if (config.persistentForceFlush == 1) {
                out.getFD().sync();
            }
            return LogProducerResult.LOG_PRODUCER_OK;
        } catch (IOException e) {
            return LogProducerResult.LOG_PRODUCER_WRITE_ERROR;
        }
    }
}
