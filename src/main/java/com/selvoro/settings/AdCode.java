/*
 * Static, mutable ad configuration for the app: banner and interstitial IDs, a video ad server
 * address with domain and query parameters, per-network app keys and zone IDs, and targeting
 * category arrays.
 */
package com.selvoro.settings;

import com.selvoro.marketing.BrightRoll;

public class AdCode {

    public static String ADMOB_ID = "YOUR_ADMOB_BANNER_ID"; // banner
    public static String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID"; // interstitial
    public static String ADX_ID = "YOUR_ADX_ID";
    public static String ADX_INTERSTITIAL = "YOUR_ADX_INTERSTITIAL_ID"; // possible interstitial

    public static String VIDEOAD_PROVIDER_BLACKLIST = "";

    public static String YUME_ADSERVERURL = "http://plg2.yumenetworks.com/";
    public static String YUME_DOMAINID = "YOUR_YUME_DOMAIN_ID";
    public static String YUME_QSPARAMS = "pubchannel=talkingcat";

    /**
     * Integer settings for one video network, kept separately for root and tablet use; both start
     * at 0.
     */
    public static int BRIGHTROLL = 0; // BrightRoll (Root)
    public static int BRIGHTROLL_TABLET = 0; // BrightRoll (Tablet)

    /**
     * These three fields reference the imported class's kids category arrays directly, so they
     * share those array objects rather than holding copies.
     */
    public static String[] BRIGHTROLL_APPCATEGORIES = BrightRoll.KIDS_APPCATEGORIES;
    public static String[] BRIGHTROLL_SECTIONCATEGORIES = BrightRoll.KIDS_SECTIONCATEGORIES;
    public static String[] BRIGHTROLL_PAGECATEGORIES = BrightRoll.KIDS_PAGECATEGORIES;

    public static String VIEWSTER_PARTNER_ID = "YOUR_VIEWSTER_PARTNER_ID";
    public static String VIEWSTER_GENRE = "android_business";

    public static String ADCOLONY = "YOUR_ADCOLONY_APP_ID";
    public static String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    public static String VUNGLE = "YOUR_VUNGLE_APP_ID";

    public static String APPLIFIER = "YOUR_APPLIFIER_ID";

    public static String TREMOR = "YOUR_TREMOR_ID";

    public static String AMAZON = "YOUR_AMAZON_APP_KEY";
    public static String AMAZON_INTERSTITIAL = "YOUR_AMAZON_APP_KEY"; // must be the same app key

    public static String INMOBI = "YOUR_INMOBI_ID";

    public static String FLURRY = "YOUR_FLURRY_API_KEY";

}
