/*
 * Tells the grid whether one item or several may be picked.
 */
package com.valdalor.imagepickers.data;

public enum ImagePickType {
    SINGLE,
    MULTI
}
