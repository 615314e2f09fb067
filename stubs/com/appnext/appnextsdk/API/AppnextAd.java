package com.appnext.appnextsdk.API;

/**
 * Stand-in for an Appnext native ad, an ad service that is not rebuilt here; the app only holds
 * one (ContestModel).
 */
public class AppnextAd {
}
