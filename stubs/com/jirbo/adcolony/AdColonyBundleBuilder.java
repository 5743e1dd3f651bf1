// Stand-in for the AdColony mediation adapter's AdColonyBundleBuilder (not served here): the
// popup settings are no-ops and the extras bundle is empty.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {

    public static void setShowPrePopup(boolean showPrePopup) {
    }

    public static void setShowPostPopup(boolean showPostPopup) {
    }

    public static Bundle build() {
        return new Bundle();
    }
}
