package com.nornerix.microbanking.model;

/**
 * A product's detail; only named as a list type by ProductNservicesAdapter.
 */
public class ProductDetail {
}
