/*
 * Asks VipConfigManager on each call: domestic means not international, and nothing is cached
 * here.
 */
package region;

import com.lordavia.commonui.VipConfigManager;

/**
 * Whether this build is the domestic one.
 */
public class RegionConfig {
    private static final RegionConfig instance = new RegionConfig();

    public static RegionConfig getInstance() {
        return instance;
    }

    public boolean isDomestic() {
        return !VipConfigManager.getInstance().isInternational();
    }
}
