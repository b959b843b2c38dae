/*
 * Decides from stored config strings whether ads show, and inserts placeholder ad rows into item
 * lists. Each switch reads one config key through isOn, and every switch turns off once
 * reward_paid is set. isIntervalPassed compares the time the app was away against a configured
 * number of seconds. mixInAds checks the native switch before it touches the list.
 */
package unnamed;

import com.selrevan.kaoyanword.model.BaseModel;

import java.util.List;

/**
 * The ad switches SplanActivity stores from the config; "1" is on.
 */
public class AdSwitch {

    /**
     * An ad row follows every AD_INTERVAL items.
     */
    private static final int AD_INTERVAL = 6;

    public static boolean isAdEnabled() {
        return isOn("enable_ad");
    }

    public static boolean isNativeAdOn() {
        return isOn("enable__ad");
    }

    public static boolean isBannerEnabled() {
        return isOn("enable_banner_ad");
    }

    /**
     * On when the config turns it on and no reward has been paid (RewardActivity).
     */
    private static boolean isOn(String key) {
        return PrefUtil.isTrue(PrefUtil.getString(key)) && !PrefUtil.isTrue(PrefUtil.getString("reward_paid"));
    }

    /**
     * Whether the app was away longer than switch_bacdground_displaytime, in seconds (0 when unset).
     */
    public static boolean isIntervalPassed(long now, long backgroundTime) {
        long seconds = 0;
        try {
            seconds = Long.parseLong(PrefUtil.getString("switch_bacdground_displaytime"));
        } catch (NumberFormatException e) {
            // unset or not a number
        }
        // Milliseconds are compared with seconds. With "30" stored, a gap of 31000 ms passes and
        // exactly 30000 does not. With nothing stored, any positive gap passes.
        return now - backgroundTime > seconds * 1000;
    }

    /**
     * With native ads on, puts an ad row after every AD_INTERVAL items of the list.
     */
    @SuppressWarnings("unchecked")
    public static void mixInAds(List list) {
        if (list == null || !isNativeAdOn()) {
            return;
        }
        // Each insert shifts the later items, so the step is AD_INTERVAL + 1. With 14 items, an ad
        // goes in at 6 (size 15), then at 13 (size 16), and 20 ends the loop. An ad is only
        // inserted where an item follows it, so 12 items get just one.
        for (int i = AD_INTERVAL; i < list.size(); i += AD_INTERVAL + 1) {
            BaseModel ad = new BaseModel();
            ad.setItemType(BaseModel.TYPE_AD);
            list.add(i, ad);
        }
    }
}
