/** Stand-in for the ThinkingData analytics SDK (outside service, not available here): configuration of one project (app id). */
package cn.thinkingdata.android;

import android.content.Context;

import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum {
        NORMAL
    }

    final String appId;
    final String serverUrl;
    private volatile TimeZone defaultTimeZone;
    private volatile ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        this.defaultTimeZone = timeZone;
    }

    /**
     * In this stub the mode is kept but never read, whereas ThinkingData's mode changes how events
     * are sent.
     */
    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    TimeZone getDefaultTimeZone() {
        TimeZone zone = defaultTimeZone;
        return zone != null ? zone : TimeZone.getDefault();
    }
}
