package com.brareno.ui.activity;

/**
 * PPPurchaseGoogleLocalPrice for portrait games; the manifest has it take the orientation of the game
 * behind it (a translucent screen may not fix its own on API 26).
 */
public class PPPurchaseGoogleLocalPrice_port extends PPPurchaseGoogleLocalPrice {
}
