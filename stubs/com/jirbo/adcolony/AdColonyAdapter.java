// Stand-in for the AdColony mediation adapter for Google Mobile Ads (not served here); it only
// names the adapter an AdRequest's network extras are for.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
