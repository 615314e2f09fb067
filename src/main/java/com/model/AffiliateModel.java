package com.model;

/**
 * An affiliate link of the user's.
 */
public class AffiliateModel {
}
