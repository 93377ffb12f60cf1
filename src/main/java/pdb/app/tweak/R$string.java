/*
 * Holds string resource ids for the tweak screen: an activity title, section headers and entry
 * titles. Like the other id holders here, it has only static constants and no instances.
 */
package pdb.app.tweak;

public final class R$string {
    public static final int title_activity_tweaks = 2132019087;
    public static final int tweak_api_title = 2132019251;
    public static final int tweak_cms_title = 2132019252;
    public static final int tweak_header_Share_domain = 2132019253;
    public static final int tweak_header_api_domain = 2132019254;
    public static final int tweak_header_features = 2132019255;
    public static final int tweak_share_title = 2132019256;

    private R$string() {
    }
}
