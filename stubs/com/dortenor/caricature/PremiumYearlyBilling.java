// Stand-in for the app's in-app billing helper PremiumYearlyBilling (its billing library is not served here):
// nothing is ever bought, so purchase results are ignored and the user stays unpaid.
package com.dortenor.caricature;

import android.content.Intent;

public class PremiumYearlyBilling {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
