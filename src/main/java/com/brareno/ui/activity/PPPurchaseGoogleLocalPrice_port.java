package com.brareno.ui.activity;

/**
 * PPPurchaseGoogleLocalPrice for portrait games; the manifest fixes its orientation.
 */
public class PPPurchaseGoogleLocalPrice_port extends PPPurchaseGoogleLocalPrice {
}
