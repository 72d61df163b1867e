// Stand-in for the Facebook mediation adapter com.google.ads.mediation.facebook.FacebookAdapter (not
// served): only named as the key of its network extras in an ad request.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
