/*
 * Wraps the manifest's CHANNEL value so screens can test which channel this build belongs to. init
 * must run before getInstance, which returns null until then; MyApp.onCreate calls it first.
 * resolveChannel supplies the value to the base class, and the is checks compare against that base
 * class's getChannel by exact, case-sensitive match.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lordavia.analyze.BaseChannelConfig;

/**
 * The store channel this build is published on, read from the manifest's CHANNEL meta-data.
 */
public class ChannelConfig extends BaseChannelConfig {
    private static ChannelConfig instance;
    private final Context context;

    private ChannelConfig(Context context) {
        super(context);
        this.context = context;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds an
        // activity.
        instance = new ChannelConfig(context.getApplicationContext());
    }

    public static ChannelConfig getInstance() {
        return instance;
    }

    @Override
    protected String resolveChannel() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A build without meta-data, or without CHANNEL, gets the empty string, so every
            // is(...) check answers false instead of throwing.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * channel is the receiver of equals, so it must not be null; a null current channel just gives
     * false.
     */
    public boolean is(String channel) {
        return channel.equals(getChannel());
    }

    public boolean isSpecialChannel() {
        return is("special");
    }

    public boolean isLimitedChannel() {
        return is("limited");
    }
}
