/*
 * Stand-in for RuStore billing's product type (the SDK is not served here): only the price the
 * donate list orders by.
 */
package ru.rustore.sdk.billingclient.model.product

class Product(val price: Int?)
