// Stand-in for the Google Mobile Ads media content (play-services-ads-api is not served): what a
// native ad shows in its media view.
package com.google.android.gms.ads

interface MediaContent
