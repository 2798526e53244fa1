// Stand-in for the AdMob SDK's AdRequest: an empty request; no ad service is reached.
package com.google.ads;

public class AdRequest {
}
